// A small working replacement for the community portal: services/4.0/token checks the JWT bearer
// grant (HS256 assertion signed with the key it is given, issued by its client id, not expired) and
// issues a token; every other call needs a token it issued and has not expired, or gets 401. Users
// are found by e-mail; favourite booths are kept per user.
package stubs

import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class CommunityPortalServer(private val clientId: String, private val signingKey: String) : Dispatcher() {
    private val gson = Gson()
    private val tokenExpiries = ConcurrentHashMap<String, Long>()
    private val userIdsByEmail = ConcurrentHashMap<String, Int>()
    private val favourites = ConcurrentHashMap<Int, MutableSet<Int>>()
    val server = MockWebServer().also { it.dispatcher = this }

    fun addUser(userId: Int, email: String) {
        userIdsByEmail[email] = userId
    }

    fun expireTokens() {
        tokenExpiries.replaceAll { _, _ -> 0L }
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath.substringAfter("/services/4.0/")
        if (path == "token" && request.method == "POST") return grant(request.body.readUtf8())
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        if ((token?.let { tokenExpiries[it] } ?: 0L) < System.currentTimeMillis()) return MockResponse().setResponseCode(401)

        val favourite = Regex("favorites/userId/(\\d+)/boothId/(\\d+)").matchEntire(path)
        return when {
            path == "users" -> json(userIdsByEmail.filterKeys { it == url.queryParameter("emailAddress") }.values.map { mapOf("userId" to it) })
            path == "favorites" -> {
                val userId = url.queryParameter("userId")?.toInt() ?: return MockResponse().setResponseCode(400)
                json(favouritesOf(userId).sorted().map { mapOf("userId" to userId, "boothId" to it) })
            }
            path.startsWith("favorites/boothId/") && request.method == "POST" -> {
                val boothId = path.substringAfterLast('/').toInt()
                val userId = (gson.fromJson(request.body.readUtf8(), Map::class.java)["userId"] as Double).toInt()
                favouritesOf(userId).add(boothId)
                json(mapOf("userId" to userId, "boothId" to boothId))
            }
            favourite != null && request.method == "DELETE" -> {
                val (userId, boothId) = favourite.destructured
                if (favouritesOf(userId.toInt()).remove(boothId.toInt())) MockResponse().setResponseCode(204)
                else MockResponse().setResponseCode(404)
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun favouritesOf(userId: Int) = favourites.getOrPut(userId) { ConcurrentHashMap.newKeySet() }

    // The grant arrives as a JSON string that holds the JSON object, as the app's Gson converter
    // writes a String body.
    private fun grant(body: String): MockResponse {
        val fields = gson.fromJson(gson.fromJson(body, String::class.java), Map::class.java)
        val valid = fields["grant_type"] == "urn:ietf:params:oauth:grant-type:jwt-bearer" && fields["iss"] == clientId &&
            runCatching {
                Jwts.parser().setSigningKey(signingKey.toByteArray()).parseClaimsJws(fields["assertion"] as String).body.issuer == clientId
            }.getOrDefault(false)
        if (!valid) return MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_grant\"}")
        val token = UUID.randomUUID().toString()
        tokenExpiries[token] = System.currentTimeMillis() + 3_600_000
        return json(mapOf("access_token" to token, "token_type" to "Bearer", "expires_in" to 3600))
    }

    private fun json(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
}
