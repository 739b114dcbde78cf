// Stand-in for the identity provider, a sign-in service that is not rebuilt here: connect/authorize
// issues a token for the one user it is given and redirects to redirect_uri with the token in the
// fragment; connect/userinfo answers that user for the tokens it issued, 401 for any other.
package stubs

import com.google.gson.Gson
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class IdpServer(private val name: String, private val email: String) : Dispatcher() {
    private val tokens = ConcurrentHashMap.newKeySet<String>()
    val server = MockWebServer().also { it.dispatcher = this }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        return when (url.encodedPath) {
            "/connect/authorize" -> {
                val redirectUri = url.queryParameter("redirect_uri") ?: return MockResponse().setResponseCode(400)
                val token = UUID.randomUUID().toString()
                tokens.add(token)
                MockResponse().setResponseCode(302)
                    .setHeader("Location", "$redirectUri#access_token=$token&token_type=Bearer")
            }
            "/connect/userinfo" -> {
                val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
                if (token !in tokens) MockResponse().setResponseCode(401)
                else MockResponse().setBody(Gson().toJson(mapOf("name" to name, "email" to email)))
            }
            else -> MockResponse().setResponseCode(404)
        }
    }
}
