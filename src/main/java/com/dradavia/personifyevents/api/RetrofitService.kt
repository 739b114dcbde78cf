/*
 * Declares the endpoints of three HTTP services in one Retrofit interface and builds a client for
 * each. Each companion factory pairs one base URL with one body converter: XML for the ads call,
 * plain strings for analytics, JSON for the IdP user info. A client built for one base URL sends
 * every path to that host, so callers must pick the factory that matches the method they call. The
 * base URLs are mutable and read on each create call, so changing one, as the tests do, affects
 * only clients built afterwards.
 */
package com.dradavia.personifyevents.api

import com.dradavia.personifyevents.api.ad.model.A2ZXMLRoot
import com.dradavia.personifyevents.api.idpLogin.IdpUserDetail
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The A2Z, analytics and IdP services. Their base URLs are settings, each ending in "/".
 */
interface RetrofitService {
    @GET("getadvertisements/{eventId}")
    fun getAdvertisements(@Path("eventId") eventId: Int): Call<A2ZXMLRoot>

    @GET("GetUserID")
    fun getUserID(@Query("deviceId") deviceId: String?): Call<String?>

    @GET("GetSessionID")
    fun getSessionID(
        @Query("userId") userId: String,
        @Query("dbGuid") dbGuid: String,
        @Query("deviceName") deviceName: String,
        @Query("eventId") eventId: String,
        @Query("sentFrom") sentFrom: String,
        @Query("pushToken") pushToken: String,
        @Query("appId") appId: String
    ): Call<String?>

    /**
     * The fields go as a form body, not as a query string, and none of them may be null.
     */
    @FormUrlEncoded
    @POST("TrackEvent")
    fun trackEvent(
        @Field("currentPage") currentPage: String,
        @Field("referrer") referrer: String,
        @Field("userId") userId: String,
        @Field("sessionId") sessionId: String,
        @Field("dbGuid") dbGuid: String,
        @Field("eventId") eventId: String,
        @Field("activityCategory") activityCategory: String,
        @Field("activity") activity: String,
        @Field("value") value: String,
        @Field("dateTaken") dateTaken: String,
        @Field("valueString") valueString: String,
        @Field("sentFrom") sentFrom: String
    ): Call<String?>

    /**
     * The caller passes the whole header value, for example "Bearer " followed by the access
     * token.
     */
    @GET("connect/userinfo")
    fun getIdpUserInfo(@Header("Authorization") authorization: String): Call<IdpUserDetail>

    companion object {
        // Retrofit rejects a base URL without a trailing slash, so any replacement must keep it.
        var a2zServiceUrl = "https://s31.expo-vendor.example/a2zExpoService/a2zExpoService.svc/"
        var analyticsUrl = "https://analytics.expo-vendor.example/AnalyticsService.svc/"
        var idpUrl = "https://prod.auth-provider.example/"

        // SimpleXmlConverterFactory is deprecated in Retrofit, which is why the warning is
        // suppressed.
        @Suppress("DEPRECATION")
        fun create(): RetrofitService = create(a2zServiceUrl, SimpleXmlConverterFactory.create())

        fun createForAnalytics(): RetrofitService = create(analyticsUrl, ScalarsConverterFactory.create())

        fun createForIdp(): RetrofitService = create(idpUrl, GsonConverterFactory.create())

        // Builds a new Retrofit instance on every call and caches nothing, so each factory call
        // reads the base URL current at that moment.
        private fun create(baseUrl: String, converter: Converter.Factory): RetrofitService =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(converter)
                .build().create(RetrofitService::class.java)
    }
}
