// Stand-in for the A2Z ad service (an ad service, not rebuilt): getadvertisements/{eventId} serves
// as XML the ads put in for that event, 404 for an event it has none for.
package stubs

import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class AdServer : Dispatcher() {
    data class Ad(val bannerID: String, val defaultURL: String, val boothID: String, val adURL: String)

    private val ads = ConcurrentHashMap<Int, Pair<Int, List<Ad>>>()
    val server = MockWebServer().also { it.dispatcher = this }

    fun putAds(eventId: Int, rotateSeconds: Int, vararg banners: Ad) {
        ads[eventId] = rotateSeconds to banners.toList()
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val eventId = request.requestUrl!!.pathSegments.let { if (it.size == 2 && it[0] == "getadvertisements") it[1].toIntOrNull() else null }
        val (rotate, banners) = ads[eventId] ?: return MockResponse().setResponseCode(404)
        val adList = banners.joinToString("") { ad ->
            "<ad><bannerID>${ad.bannerID.xml()}</bannerID><defaultURL>${ad.defaultURL.xml()}</defaultURL>" +
                "<boothID>${ad.boothID.xml()}</boothID><adURL>${ad.adURL.xml()}</adURL></ad>"
        }
        return MockResponse().setHeader("Content-Type", "application/xml")
            .setBody("<A2ZXML><eventData><adRotateTime>$rotate</adRotateTime><adList>$adList</adList></eventData></A2ZXML>")
    }

    private fun String.xml() = replace("&", "&amp;").replace("<", "&lt;")
}
