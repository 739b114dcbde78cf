/*
 * Fetches an event's ad settings through a Retrofit call and turns the parsed XML into an
 * AdSettings holding a rotate time and a list of banners. fetchAdSettings checks connectivity
 * first and returns null when offline, so callers must handle null separately from a failure. When
 * online, the private suspend function wraps the callback-based enqueue in suspendCoroutine and
 * resumes the caller once with either outcome. Results are returned rather than thrown:
 * SuccessAuthResult carries the settings, and FailAuthResult carries an ApiError for both
 * transport failures and non-success HTTP responses.
 */
package com.dradavia.personifyevents.api.ad

import com.dradavia.personifyevents.api.RetrofitService
import com.dradavia.personifyevents.api.ad.model.A2ZXMLRoot
import com.dradavia.personifyevents.api.ad.model.AdBanner
import com.dradavia.personifyevents.api.ad.model.AdSettings
import com.dradavia.personifyevents.error.ApiError
import com.dradavia.personifyevents.utils.INetworkMonitor
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AdFetcher(private val networkMonitor: INetworkMonitor) : IAdFetcher {

    override suspend fun fetchAdSettings(eventId: Int): AdResult? {
        if (networkMonitor.isConnected()) {
            return fetchAdSettingsFromApi(eventId)
        }
        return null
    }

    /**
     * The coroutine stays suspended until one of the two callbacks resumes it, and each branch
     * below resumes exactly once, because a second resume would throw IllegalStateException.
     */
    private suspend fun fetchAdSettingsFromApi(eventId: Int): AdResult = suspendCoroutine { continuation ->
        val call = RetrofitService.create().getAdvertisements(eventId)
        call.enqueue(object : Callback<A2ZXMLRoot> {
            override fun onFailure(call: Call<A2ZXMLRoot>, err: Throwable) {
                val errorMessage = "Unable to obtain Ads"
                // Transport failures have no HTTP status, so 0 is passed.
                val apiError = ApiError(this, err.message.toString(), errorMessage, call.request().url.toUri().path, 0)
                val result = FailAuthResult(apiError)
                continuation.resume(result)
            }

            override fun onResponse(call: Call<A2ZXMLRoot>, response: Response<A2ZXMLRoot>) {
                if (response.isSuccessful) {
                    val rootXml = response.body()
                    // A missing body or missing event data is still treated as success, giving an
                    // empty banner list and a null rotate time.
                    val eventDataXml = rootXml?.eventData

                    val adBanners = mutableListOf<AdBanner>()
                    // Any null link in this chain skips the loop entirely, and each ad entry that
                    // is present adds one AdBanner in XML order.
                    eventDataXml
                            ?.adList
                            ?.ad
                            ?.map { ad ->
                                adBanners.add(
                                        AdBanner(
                                                ad.bannerID,
                                                ad.defaultURL,
                                                ad.boothID,
                                                ad.adURL
                                        )
                                )
                            }

                    val adSettings = AdSettings(
                            eventDataXml?.adRotateTime?.toInt(),
                            adBanners
                    )

                    continuation.resume(SuccessAuthResult(adSettings))
                } else {
                    val errorMessage = "Unable to obtain Ads"
                    // Here the HTTP status message becomes the error detail, and only the path
                    // part of the request URL is recorded.
                    val apiError = ApiError(this, response.message(), errorMessage, call.request().url.toUri().path, 0)
                    continuation.resume(FailAuthResult(apiError))
                }
            }
        })
    }

    data class SuccessAuthResult(val adSettings: AdSettings?) : AdResult()
    data class FailAuthResult(val apiError: ApiError) : AdResult()

    /**
     * Callers tell the outcomes apart by checking which subclass they received.
     */
    abstract class AdResult
}
