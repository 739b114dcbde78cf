/*
 * Obtains a community access token through a JWT bearer grant and stores it for later requests.
 * fetchToken suspends on the asynchronous getToken call, whose JSON body carries an HS256-signed
 * JWT with the portal host as audience. A successful response is stamped with the receipt time and
 * saved by persistToken as JSON under authAccessTokenKey, where ServiceInterceptor reads it. It is
 * then wrapped in SuccessAuthResult. Any HTTP error or transport failure becomes a FailAuthResult
 * carrying an ApiError.
 */
package com.dradavia.personifyevents.api.community.auth

import com.dradavia.personifyevents.api.ApiHelper
import com.dradavia.personifyevents.api.community.ICommApiServices
import com.dradavia.personifyevents.api.community.auth.model.CommAuthToken
import com.dradavia.personifyevents.error.ApiError
import com.dradavia.personifyevents.utils.DradaviaSharedPreferenceKeys
import com.dradavia.personifyevents.utils.INetworkMonitor
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference
import com.wildapricot.appformembers.Utils.Extensions.toJson

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

import java.net.URI
import java.util.Date

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommAuthFetcher(private val networkMonitor : INetworkMonitor, private val sharedPreference : IDradaviaSharedPreference) : ICommAuthFetcher {

    override suspend fun fetchToken(): AuthResult {
        return fetchTokenFromApi()
    }

    private suspend fun fetchTokenFromApi(): AuthResult {

        // suspendCoroutine resumes the caller once, from whichever callback OkHttp invokes. The
        // service is rebuilt on each fetch, so it picks up the current portal URL.
        return suspendCoroutine { continuation ->
            val service: ICommApiServices = ICommApiServices.create(sharedPreference)
            val call = service.getToken(getRequestBody())
            call.enqueue(object : Callback<CommAuthToken?> {
                override fun onResponse(
                    call: Call<CommAuthToken?>,
                    response: Response<CommAuthToken?>
                ) {
                    if (response.isSuccessful) {
                        // expiresAt is set to the current time in milliseconds. A successful
                        // response with no body skips persisting and keeps any earlier stored
                        // token, yet still yields a success holding a default CommAuthToken.
                        val authToken = response.body()?.copy(expiresAt = Date().time)
                        persistToken(authToken)
                        continuation.resume(SuccessAuthResult((authToken?: CommAuthToken())))
                    } else {

                        // A non-2xx answer lands here with its status code and message, including
                        // a 401 that TokenAuthenticator declines to retry.
                        continuation.resume(
                            FailAuthResult(
                                object : ApiError(
                                    description = response.message(),
                                    feedback = "Unable to obtain token",
                                    url = call.request().url.toUri().path,
                                    responseCode = response.code(),
                                    responseHeaders = ApiHelper.convertHeadersToMap(call.request().headers),
                                ) {}
                            )
                        )
                    }
                }

                override fun onFailure(call: Call<CommAuthToken?>, t: Throwable) {
                    // Reached when no response arrives at all, so this error carries no response
                    // code.
                    continuation.resume(
                        FailAuthResult(
                            object : ApiError(
                                description = t.message.toString(),
                                feedback = "Internet Connection Error",
                                responseHeaders = ApiHelper.convertHeadersToMap(call.request().headers),
                                url = call.request().url.toUri().path
                            ) {}
                        )
                    )
                }
            })
        }
    }

    private fun getRequestBody() : String {


        val host = when (sharedPreference.contains(DradaviaSharedPreferenceKeys.EVENT_PORTAL_URL)) {
            // URI throws URISyntaxException for a malformed portal URL. The audience is only the
            // host, without scheme, port or path.
            true -> URI(sharedPreference.getSharedPref(DradaviaSharedPreferenceKeys.EVENT_PORTAL_URL)).host
            false -> ""
        }

        // Issued-at is in seconds, with a 120-second lifetime: now 1000 gives exp 1120.
        val now = Date().time / 1000
            val exp = now + 120

            val headerClaims: Map<String, Any> = mapOf("alg" to "HS256", "typ" to "JWT")
            val claims: Map<String, Any> = mapOf(
                "iss" to "YOUR_CLIENT_ID",
                "exp" to exp, "iat" to now, "sub" to "1", "aud" to host, "scope" to "mobile"
            )

            // Signed assertion for the JWT bearer grant
            val jwt = Jwts.builder().setHeader(headerClaims).setClaims(claims)
                .signWith(SignatureAlgorithm.HS256, ("YOUR_SIGNING_KEY").toByteArray())
                .compact()
            // Repeats the JWT claims beside the assertion, with exp and iat as strings here but as
            // numbers inside the JWT.
            val requestBody = mapOf(
                "grant_type" to "urn:ietf:params:oauth:grant-type:jwt-bearer",
                "iss" to "YOUR_CLIENT_ID",
                "sub" to "1",
                "exp" to exp.toString(),
                "scope" to "mobile",
                "aud" to host,
                "iat" to now.toString(),
                "assertion" to jwt
            )

            return requestBody.toJson()
    }

    override fun persistToken(token: CommAuthToken?) {
        // A null token leaves whatever was stored before untouched.
        if (token == null) return

        sharedPreference.setSharedPref(authAccessTokenKey, token.toJson())


    }

    data class SuccessAuthResult(val authToken : CommAuthToken) : AuthResult()
    data class FailAuthResult(val authError : ApiError) : AuthResult()
    /**
     * Abstract rather than sealed, so a when over results needs an else branch, as in
     * TokenAuthenticator.
     */
    abstract class AuthResult
    companion object {
        const val authAccessTokenKey = "AUTH_ACCESS_TOKEN_KEY"
    }
}
