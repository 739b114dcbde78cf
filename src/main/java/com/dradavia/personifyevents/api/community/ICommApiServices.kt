/*
 * Declares the Retrofit endpoints for community favorites, tokens and user lookup, and builds the
 * client that serves them. create takes the base URL from the stored portal URL. Its OkHttp client
 * runs ServiceInterceptor on every request to set JSON and bearer headers, and TokenAuthenticator
 * fetches a new token when a response is 401. Each method returns an unexecuted Call, so nothing
 * is sent until the caller runs or enqueues it.
 */
package com.dradavia.personifyevents.api.community

import com.dradavia.personifyevents.api.community.auth.model.CommAuthToken
import com.dradavia.personifyevents.api.community.user.CommUser
import com.dradavia.personifyevents.api.community.userFav.getUserFav.CommUserFavItem
import com.dradavia.personifyevents.api.community.userFav.sendUserFav.model.CommUserFavResponse
import com.dradavia.personifyevents.api.community.userFav.sendUserFav.model.RequestBody
import com.dradavia.personifyevents.utils.DradaviaSharedPreferenceKeys
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ICommApiServices {
    /**
     * itemType defaults to Organizations_Organization, so a caller passing only the user id gets
     * favorites of that type.
     */
    @GET("services/4.0/favorites")
    fun getUserFav(@Query ("userId") id: Int, @Query( value= "itemType")  itemType: String = "Organizations_Organization") : Call<List<CommUserFavItem>>

    @POST("services/4.0/favorites/boothId/{boothId}")
    fun postFav(@Body body : RequestBody, @Path("boothId") id : Int) : Call<CommUserFavResponse>

    @DELETE("services/4.0/favorites/userId/{userId}/boothId/{boothId}")
    fun deleteFav(@Path("userId") userId : Int, @Path("boothId") boothId : Int) : Call<Void>

    /**
     * The token call uses the same client as the others. ServiceInterceptor leaves the bearer
     * header off this path, and TokenAuthenticator does not retry it on 401, so a token fetch
     * cannot recurse into itself.
     */
    @POST("services/4.0/token")
    fun getToken(@Body body: String) : Call<CommAuthToken>

    @GET("services/4.0/users")
    fun getUser(@Query ("emailAddress") email : String) : Call<List<CommUser>>

    companion object {
        fun create(preference: IDradaviaSharedPreference): ICommApiServices {
            // Retrofit requires this base URL to end with a slash, and the relative endpoint paths
            // above resolve under it.
            val baseUrl = if ( preference.contains(DradaviaSharedPreferenceKeys.EVENT_PORTAL_URL)) preference.getSharedPref(DradaviaSharedPreferenceKeys.EVENT_PORTAL_URL) else ""
            val serviceInterceptor = ServiceInterceptor(preference)
            // Reads may take up to 60 seconds, while connecting and writing are each capped at 20.
            // The authenticator is consulted only on 401 responses.
            val client: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(serviceInterceptor)
                .authenticator(TokenAuthenticator())
                .build()
            return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .client(client)
                .build().create(ICommApiServices::class.java)
        }
    }}
