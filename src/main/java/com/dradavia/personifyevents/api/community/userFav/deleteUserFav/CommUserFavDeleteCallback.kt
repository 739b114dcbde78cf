/*
 * Turns the outcome of an asynchronous delete request into one resume of the coroutine suspended
 * in CommUserFavDeleter. A 2xx reply resumes with SuccessAuthResult(true). Any other reply, or a
 * transport failure, resumes with FailAuthResult, whose ApiError carries the request path and
 * headers.
 */
package com.dradavia.personifyevents.api.community.userFav.deleteUserFav

import com.dradavia.personifyevents.api.ApiHelper
import com.dradavia.personifyevents.error.ApiError
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CommUserFavDeleteCallback(private val continuation: Continuation<CommUserFavDeleter.UserResult>) : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        // Any 2xx status counts as deleted, and the Void body is never read.
        if (response.isSuccessful) {
            continuation.resume(CommUserFavDeleter.SuccessAuthResult(true))
        } else {
            val error = ApiError(
                this@CommUserFavDeleteCallback,
                response.message(),
                "Unable to delete User fav",
                call.request().url.toUri().path,
                response.code(),
                ApiHelper.convertHeadersToMap(call.request().headers)
            )
            continuation.resume(CommUserFavDeleter.FailAuthResult(error))
        }
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        // A transport failure has no HTTP status, so the code slot is null, unlike the non-2xx
        // branch.
        val error = ApiError(
            this@CommUserFavDeleteCallback,
            t.message.toString(),
            "Internet Connection Error",
            call.request().url.toUri().path,
            null,
            ApiHelper.convertHeadersToMap(call.request().headers)
        )
        continuation.resume(CommUserFavDeleter.FailAuthResult(error))
    }
}
