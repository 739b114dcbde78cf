/*
 * Rewrites the headers of each outgoing community request. Every request gets a JSON Content-Type,
 * and requests outside the token path also get a bearer header built from the token JSON that
 * CommAuthFetcher stored in shared preferences.
 */
package com.dradavia.personifyevents.api.community

import com.google.gson.Gson
import com.dradavia.personifyevents.api.community.auth.CommAuthFetcher.Companion.authAccessTokenKey
import com.dradavia.personifyevents.api.community.auth.model.CommAuthToken
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ServiceInterceptor(private val sharedPreference: IDradaviaSharedPreference) : Interceptor {
    private val tokenEndpoint = "services/4.0/token"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // headers() replaces the request's whole header set, so only the headers built below reach
        // the server.
        return chain.proceed(
            request.newBuilder()
                .headers(request.buildRequestHeaders())
                .build()
        )
    }

    private fun Request.buildRequestHeaders(): Headers {
        val endpointPath = this.url.toUri().path
        val headerBuilder = Headers.Builder()
        val token = sharedPreference.getSharedPref(authAccessTokenKey)
        val commAuthToken = Gson().fromJson(token, CommAuthToken::class.java)
        return when {
            // Matching uses contains, so any path containing the token segment skips the bearer
            // header. The stored token is parsed before this check, but its access_token is read
            // only when the stored string is non-empty.
            !endpointPath.contains(tokenEndpoint) && token.isNotEmpty() -> headerBuilder
                .add("Content-Type", "application/json")
                .build()
                .newBuilder()
                .add("Authorization", "Bearer ${commAuthToken.access_token}")
                .build()
            else -> headerBuilder
                .add("Content-Type", "application/json")
                .build()
        }
    }
}
