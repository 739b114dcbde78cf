/*
 * Runs the real ad and analytics fetchers from the app's container against local stub servers
 * under Robolectric. Each test points a RetrofitService base URL at its stub before the first
 * fetch. It then checks the parsed success result, a failure for an unknown event or session, and
 * a null result once the emulated network is gone. Robolectric creates the DradaviaEvents
 * application before each test, so the container and instance are already set.
 */
package com.dradavia.personifyevents

import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings
import com.dradavia.personifyevents.api.RetrofitService
import com.dradavia.personifyevents.api.ad.AdFetcher
import com.dradavia.personifyevents.api.ad.IAdFetcher
import com.dradavia.personifyevents.api.ad.model.AdBanner
import com.dradavia.personifyevents.api.ad.model.AdSettings
import com.dradavia.personifyevents.api.analytics.AnalyticsFetcher
import com.dradavia.personifyevents.api.analytics.IAnalyticsFetcher
import com.dradavia.personifyevents.api.analytics.model.Event
import com.dradavia.personifyevents.application.DradaviaEvents
import com.dradavia.personifyevents.utils.F
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.AdServer
import stubs.AnalyticsServer

@RunWith(RobolectricTestRunner::class)
class AdsAndAnalyticsTest {

    /**
     * Clearing the active network makes NetworkMonitor report that there is no connection.
     */
    private fun goOffline() {
        val connectivityManager = DradaviaEvents.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
    }

    @Test
    fun fetchesAnEventsAds() = runBlocking {
        val ads = AdServer()
        ads.putAds(1001, 8, AdServer.Ad("b1", "https://d.example/1", "12", "https://a.example/1"),
            AdServer.Ad("b2", "https://d.example/2", "13", "https://a.example/2?x=1&y=2"))
        // url("/") ends in a slash, as Retrofit requires of a base URL.
        RetrofitService.a2zServiceUrl = ads.server.url("/").toString()
        val fetcher: IAdFetcher = F.serviceLocator!!.instance()

        // The rotate time 8 arrives as XML text and must come back as the Int 8; the ampersand in
        // the second URL must survive the XML round trip.
        val expected = AdSettings(8, listOf(AdBanner("b1", "https://d.example/1", "12", "https://a.example/1"),
            AdBanner("b2", "https://d.example/2", "13", "https://a.example/2?x=1&y=2")))
        assertEquals(AdFetcher.SuccessAuthResult(expected), fetcher.fetchAdSettings(1001))
        // No ads were registered for event 2002, so the result is a failure rather than settings.
        assertTrue(fetcher.fetchAdSettings(2002) is AdFetcher.FailAuthResult)

        goOffline()
        // Offline, the fetcher returns null without sending a request.
        assertNull(fetcher.fetchAdSettings(1001))
        // Only the two earlier fetches reached the stub, which confirms the offline call sent
        // nothing.
        assertEquals(2, ads.server.requestCount)
        ads.server.shutdown()
    }

    @Test
    fun tracksAnEventInASession() = runBlocking {
        val analytics = AnalyticsServer()
        RetrofitService.analyticsUrl = analytics.server.url("/").toString()
        // Fixes the secure Android ID, so the device looks the same on every call.
        Settings.Secure.putString(DradaviaEvents.instance.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val fetcher: IAnalyticsFetcher = F.serviceLocator!!.instance()

        val userId = (fetcher.getUserId() as AnalyticsFetcher.SuccessAuthResult).responseString!!
        // A second call must return the same user ID for the same device.
        assertEquals(AnalyticsFetcher.SuccessAuthResult(userId), fetcher.getUserId())
        val sessionId = (fetcher.getSessionId(userId, "guid-7") as AnalyticsFetcher.SuccessAuthResult).responseString!!
        val event = Event("Booths", "Home", "Exhibitors", "Open", "12", "Acme")
        assertEquals(AnalyticsFetcher.SuccessAuthResult("OK"), fetcher.trackEvent(userId, sessionId, "guid-7", event, "1001"))
        // single() also asserts that exactly one event reached the stub.
        val tracked = analytics.trackedEvents.single()
        // The referrer "Home" is not checked here; eventId comes from the method argument, not
        // from the Event.
        assertEquals(listOf("Booths", "Exhibitors", "Open", "12", "Acme", "1001"),
            listOf("currentPage", "activityCategory", "activity", "value", "valueString", "eventId").map { tracked[it] })
        // Only the form of dateTaken is checked, yyyy-MM-dd HH:mm:ss, not the actual time.
        assertTrue(tracked["dateTaken"]!!.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")))

        // An unknown session ID yields a failure result rather than null.
        assertTrue(fetcher.trackEvent(userId, "session-404", "guid-7", event, "1001") is AnalyticsFetcher.FailAuthResult)
        goOffline()
        // Offline, even the first call of the flow gives null.
        assertNull(fetcher.getUserId())
        analytics.server.shutdown()
    }
}
