// A small working replacement for the analytics service: a stable user id per device id, a new
// session id for a known user on every call, and a record of the events tracked in a known session.
package stubs

import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class AnalyticsServer : Dispatcher() {
    private val userIds = ConcurrentHashMap<String, String>()
    private val sessionUsers = ConcurrentHashMap<String, String>()
    val trackedEvents = CopyOnWriteArrayList<Map<String, String>>()
    val server = MockWebServer().also { it.dispatcher = this }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        return when (url.encodedPath) {
            "/GetUserID" -> {
                val deviceId = url.queryParameter("deviceId") ?: return MockResponse().setResponseCode(400)
                MockResponse().setBody(userIds.getOrPut(deviceId) { "user-${userIds.size + 1}" })
            }
            "/GetSessionID" -> {
                val userId = url.queryParameter("userId")
                if (userId !in userIds.values) return MockResponse().setResponseCode(404)
                val sessionId = "session-${sessionUsers.size + 1}"
                sessionUsers[sessionId] = userId!!
                MockResponse().setBody(sessionId)
            }
            "/TrackEvent" -> {
                val fields = request.body.readUtf8().split("&").filter { it.isNotEmpty() }.associate { field ->
                    val (name, value) = field.split("=", limit = 2).map { URLDecoder.decode(it, "UTF-8") }
                    name to value
                }
                val sessionUser = sessionUsers[fields["sessionId"]]
                if (sessionUser == null || sessionUser != fields["userId"]) return MockResponse().setResponseCode(400)
                trackedEvents.add(fields)
                MockResponse().setBody("OK")
            }
            else -> MockResponse().setResponseCode(404)
        }
    }
}
