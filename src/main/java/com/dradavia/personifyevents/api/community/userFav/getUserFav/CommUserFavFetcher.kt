/*
 * Loads a user's community favorites by wrapping Retrofit's callback-based enqueue in a suspending
 * call, so callers get a single UserResult instead of callbacks. fetchUserFavorites hands off to
 * the private fetch. That method builds the call from ICommApiServices with the shared preference
 * store, suspends, and resumes from whichever Retrofit callback fires. A successful HTTP response
 * becomes SuccessAuthResult. Non-2xx responses and transport failures both become FailAuthResult,
 * carrying an ApiError built from the request's path and headers.
 */
package com.dradavia.personifyevents.api.community.userFav.getUserFav

import com.dradavia.personifyevents.api.ApiHelper
import com.dradavia.personifyevents.api.community.ICommApiServices
import com.dradavia.personifyevents.error.ApiError
import com.dradavia.personifyevents.utils.INetworkMonitor
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Response

class CommUserFavFetcher(
    private val networkMonitor: INetworkMonitor,
    private val sharedPreference: IDradaviaSharedPreference
) : ICommUserFavFetcher {

    override suspend fun fetchUserFavorites(userID: Int): UserResult {
       return fetchUserFavoritesFromApi(userID)

    }

    private suspend fun fetchUserFavoritesFromApi(userID: Int): UserResult {
        val call =
            ICommApiServices.create(sharedPreference).getUserFav(userID)
        // The coroutine stays suspended until Retrofit calls onResponse or onFailure; each branch
        // resumes once, so the caller gets one result per request.
        return suspendCoroutine { continuation ->
            call.enqueue(object : retrofit2.Callback<List<CommUserFavItem>> {
                override fun onResponse(
                    call: Call<List<CommUserFavItem>>,
                    response: Response<List<CommUserFavItem>>
                ) {
                    if (response.isSuccessful) {
                        // A successful response with no body yields an empty list rather than a
                        // failure, so callers cannot tell a user with no favorites from a missing
                        // body.
                        val userFavsList = response.body() ?: emptyList()
                        continuation.resume(SuccessAuthResult(userfavs = userFavsList))
                    } else {
                        continuation.resume(
                            FailAuthResult(
                                apiError = ApiError(
                                    source = this,
                                    message = response.message(),
                                    errorMessage = "Unable to obtain User fav",
                                    path = call.request().url.toUri().path,
                                    statusCode = response.code(),
                                    headers = ApiHelper.convertHeadersToMap(call.request().headers)
                                )
                            )
                        )
                    }
                }

                // Covers transport-level failures, where no HTTP status exists, so statusCode is
                // left at ApiError's default; a null throwable message becomes the string "null".
                override fun onFailure(call: Call<List<CommUserFavItem>>, t: Throwable) {
                    continuation.resume(
                        FailAuthResult(
                            apiError = ApiError(
                                source = this,
                                message = t.message.toString(),
                                errorMessage = "Internet Connection Error",
                                path = call.request().url.toUri().path,
                                headers = ApiHelper.convertHeadersToMap(call.request().headers)
                            )
                        )
                    )
                }
            })
        }
    }


    sealed class UserResult
    data class SuccessAuthResult(
        val userfavs: List<CommUserFavItem>
    ) : UserResult()

    data class FailAuthResult(
        val apiError: ApiError
    ) : UserResult()


}
