/*
 * Sends one community favorite for a booth to the API and suspends until Retrofit reports the
 * outcome. postFav hands off to the private method, which builds a request body from the user ID
 * and passes the booth ID as a separate argument. It then enqueues the call and resumes the
 * coroutine from whichever callback fires. Any 2xx becomes SuccessAuthResult, while error statuses
 * and transport failures become FailAuthResult with an ApiError.
 */
package com.dradavia.personifyevents.api.community.userFav.sendUserFav

import com.dradavia.personifyevents.api.ApiHelper
import com.dradavia.personifyevents.api.community.ICommApiServices
import com.dradavia.personifyevents.api.community.userFav.sendUserFav.model.CommUserFavResponse
import com.dradavia.personifyevents.api.community.userFav.sendUserFav.model.RequestBody
import com.dradavia.personifyevents.business.eventDetails.exhibitors.model.CommFavSync
import com.dradavia.personifyevents.error.ApiError
import com.dradavia.personifyevents.utils.INetworkMonitor
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Response

class PostCommUserFavService(
    private val networkMonitor: INetworkMonitor,
    private val sharedPreference: IDradaviaSharedPreference
) : IPostCommUserFavService {

    override suspend fun postFav(commFavSync: CommFavSync): UserResult {
        return postFavToApi(commFavSync)

    }

    private suspend fun postFavToApi(commFavSync: CommFavSync): UserResult {
        // A null userId or boothId is sent as 0 rather than rejected; for example, a CommFavSync
        // whose boothId is null posts to booth 0.
        val call =
            ICommApiServices.create(sharedPreference).postFav(RequestBody(commFavSync.userId ?: 0),commFavSync.boothId ?: 0)
        return suspendCoroutine { continuation ->
            call.enqueue(object : retrofit2.Callback<CommUserFavResponse> {
                override fun onResponse(
                    call: Call<CommUserFavResponse>,
                    response: Response<CommUserFavResponse>
                ) {
                    if (response.isSuccessful) {
                        // Unlike the favorites fetch, a missing body is passed through as null,
                        // which is why commUserFavResponse is nullable.
                        val commUserFavInfo = response.body()
                        continuation.resume(SuccessAuthResult(commUserFavInfo))
                    } else {
                        // Error statuses keep the HTTP code and reason phrase from the response
                        // plus the request path and headers, so callers can log or branch on
                        // statusCode.
                        continuation.resume(
                            FailAuthResult(
                                apiError = ApiError(
                                    source = this,
                                    message = response.message(),
                                    errorMessage = "Unable to post User fav",
                                    path = call.request().url.toUri().path,
                                    statusCode = response.code(),
                                    headers = ApiHelper.convertHeadersToMap(call.request().headers)
                                )
                            )
                        )
                    }
                }

                // Network or conversion failures carry no status code; the throwable's message, or
                // "null" when it has none, becomes the ApiError message.
                override fun onFailure(call: Call<CommUserFavResponse>, t: Throwable) {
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
        val commUserFavResponse: CommUserFavResponse?
    ) : UserResult()

    data class FailAuthResult(
        val apiError: ApiError
    ) : UserResult()


}
