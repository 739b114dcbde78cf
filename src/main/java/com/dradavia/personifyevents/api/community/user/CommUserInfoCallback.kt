package com.dradavia.personifyevents.api.community.user

import com.dradavia.personifyevents.api.ApiHelper
import com.dradavia.personifyevents.error.ApiError
import com.dradavia.personifyevents.utils.DradaviaSharedPreferenceKeys
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bridges the Retrofit callback to the suspended fetch. It writes the cache through the fetcher's
 * shared preference, which that class exposes as internal.
 */
internal class CommUserInfoCallback(private val continuation: Continuation<CommUserFetcher.UserResult>, private val fetcher: CommUserFetcher) : Callback<List<CommUser>> {
    override fun onResponse(call: Call<List<CommUser>>, response: Response<List<CommUser>>) {
        if (response.isSuccessful) {
            // A 2xx reply without a body finds no user, as an empty list does.
            (response.body() ?: emptyList()).let { users ->

                users.firstOrNull()?.let { user ->
                    val userId = user.userId
                    // The id is cached before resuming. Any fetchUser call after this one returns
                    // from the cache and makes no request.
                    fetcher.sharedPreference.setIntSharedPref(DradaviaSharedPreferenceKeys.COMM_USER_ID, userId)
                }
                // The whole response list is returned, though only the first user's id is
                // cached; an e-mail the portal does not know gives an empty list.
                continuation.resume(CommUserFetcher.SuccessAuthResult(users))
            }
        } else {
            val error = ApiError(
                this@CommUserInfoCallback,
                response.message(),
                "Unable to obtain User",
                call.request().url.toUri().path,
                response.code(),
                ApiHelper.convertHeadersToMap(call.request().headers)
            )
            continuation.resume(CommUserFetcher.FailAuthResult(error))
        }
    }

    /**
     * No HTTP response exists here, so the status code is passed as null.
     */
    override fun onFailure(call: Call<List<CommUser>>, t: Throwable) {
        val error = ApiError(
            this@CommUserInfoCallback,
            t.message.toString(),
            "Internet Connection Error",
            call.request().url.toUri().path,
            null,
            ApiHelper.convertHeadersToMap(call.request().headers)
        )
        continuation.resume(CommUserFetcher.FailAuthResult(error))
    }
}
