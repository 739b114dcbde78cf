/*
 * Gets a user id and a session id from an analytics service and posts analytics events to it,
 * turning each callback-based Retrofit call into a suspend function. Each public override first
 * checks connectivity through the network monitor and returns null when offline, without making a
 * request. Otherwise it hands off to a helper that enqueues the call and suspends until a callback
 * resumes it. The helper resumes with a SuccessAuthResult holding the response body, or with a
 * FailAuthResult wrapping an ApiError. The only state the calls share is the Retrofit service
 * built once per instance.
 */
package com.dradavia.personifyevents.api.analytics

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.dradavia.personifyevents.api.RetrofitService
import com.dradavia.personifyevents.api.analytics.model.Event
import com.dradavia.personifyevents.constants.AppConstants
import com.dradavia.personifyevents.error.ApiError
import com.dradavia.personifyevents.utils.INetworkMonitor
import com.wildapricot.appformembers.Utils.Extensions.toAnalyticsDateFormat
import java.util.Date
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AnalyticsFetcher(private val appContext: Context, private val networkMonitor: INetworkMonitor) :
    IAnalyticsFetcher {
    /**
     * Built once when the fetcher is created and reused by all three requests.
     */
    private val service = RetrofitService.createForAnalytics()

    /**
     * Callers get a SuccessAuthResult or a FailAuthResult from these subclasses, or null from the
     * public methods when offline, which is a separate outcome from both.
     */
    sealed class AnalyticsResult

    /**
     * Nullable because a successful response can still carry no body.
     */
    data class SuccessAuthResult(val responseString: String?) : AnalyticsResult()
    data class FailAuthResult(val apiError: ApiError) : AnalyticsResult()

    /**
     * A null return means no request was sent because the device is offline; an API failure comes
     * back as FailAuthResult.
     */
    override suspend fun getUserId(): AnalyticsResult? {
        return if (networkMonitor.isConnected()) getUserIdFromApi() else null
    }

    /**
     * Public, so calling it directly skips the connectivity check.
     */
    suspend fun getUserIdFromApi(): AnalyticsResult = suspendCoroutine { continuation ->
        val deviceId = Settings.Secure.getString(appContext.contentResolver, Settings.Secure.ANDROID_ID)
        val call = service.getUserID(deviceId)
        // Retrofit invokes exactly one of these callbacks per enqueued call, so the continuation
        // is resumed once. A second resume would throw IllegalStateException.
        call.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                if (response.isSuccessful) {
                    continuation.resume(SuccessAuthResult(response.body()))
                } else {
                    // The request's URL path is recorded so the error shows which endpoint failed.
                    val error = ApiError(this, response.message(), "Unable to get User Id", call.request().url.toUri().path, 0)
                    continuation.resume(FailAuthResult(error))
                }

            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                // If the throwable has no message, toString on the null yields the text "null".
                val error = ApiError(this, t.message.toString(), "Unable to get User Id", call.request().url.toUri().path, 0)
                continuation.resume(FailAuthResult(error))
            }
        })
    }

    override suspend fun getSessionId(userId: String, dbGuid: String): AnalyticsResult? {
        return if (networkMonitor.isConnected()) getSessionIdFromApi(userId, dbGuid) else null
    }

    suspend fun getSessionIdFromApi(userId: String, dbGuid: String): AnalyticsResult =
        suspendCoroutine { continuation ->
            val deviceName = Build.DEVICE + ";" + "Android" + ";" + Build.VERSION.RELEASE
            // Read from AppConstants at call time, so whatever value it holds then is sent.
            val eventId = AppConstants.eventId.toString()
            val call = service.getSessionID(
                userId,
                dbGuid,
                deviceName,
                eventId,
                "3",
                "",
                "com.example.eventapp"
            )
            call.enqueue(object : Callback<String?> {
                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    if (response.isSuccessful) {
                        continuation.resume(SuccessAuthResult(response.body()))
                    } else {
                        val error = ApiError(
                            this,
                            response.message(),
                            "Unable to get User Id",
                            call.request().url.toUri().path,
                            0
                        )
                        continuation.resume(FailAuthResult(error))
                    }

                }

                override fun onFailure(call: Call<String?>, t: Throwable) {
                    val error = ApiError(
                        this,
                        t.message.toString(),
                        "Unable to get User Id",
                        call.request().url.toUri().path,
                        0
                    )
                    continuation.resume(FailAuthResult(error))
                }
            })
        }

    /**
     * Here the event id comes in as a parameter and is passed through unchanged, rather than being
     * read from AppConstants.
     */
    override suspend fun trackEvent(userId: String, sessionId: String, dbGuid: String, analyticEvent: Event, eventId: String): AnalyticsResult? {
       return if (networkMonitor.isConnected()) postEvent(userId, sessionId, dbGuid, analyticEvent, eventId) else null
    }


    private suspend fun postEvent(userId: String, sessionId: String, dbGuid: String, analyticEvent: Event, eventId: String): AnalyticsResult =
        suspendCoroutine { continuation ->

            val currentPage = analyticEvent.currentPage
            val referrer = analyticEvent.referrer
            val activityCategory = analyticEvent.activityCategory
            val activity = analyticEvent.activity
            val value = analyticEvent.value
            val valueString = analyticEvent.valueString
            // The timestamp is taken when the request is built, using the toAnalyticsDateFormat
            // extension.
            val dateTaken = Date().toAnalyticsDateFormat()
            val sentFrom = "3"

            val call = service.trackEvent(currentPage,
                referrer,
                userId,
                sessionId,
                dbGuid,
                eventId,
                activityCategory,
                activity,
                value,
                dateTaken,
                valueString,
                sentFrom)
            call.enqueue(object : Callback<String?> {
                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    if (response.isSuccessful) {
                        // Calling toString on a null body gives the text "null", so this success
                        // result never holds null, unlike the other two requests.
                        val responseString = response.body().toString()
                        continuation.resume(SuccessAuthResult(responseString))
                    } else {
                        // The path is left empty here, while the user and session errors record
                        // the request URL path.
                        val error = ApiError(this, response.message(), "Unable to Track event!!", "", 0)
                        continuation.resume(FailAuthResult(error))
                    }
                }

                override fun onFailure(call: Call<String?>, t: Throwable) {
                    val error = ApiError(this, t.message.toString(), "Unable to Track event!!", "", 0)
                    continuation.resume(FailAuthResult(error))
                }
            })
        }
}
