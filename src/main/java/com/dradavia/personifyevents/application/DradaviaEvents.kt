/*
 * Builds the app-wide dependency container when the process starts and publishes it through F. One
 * OkHttpClient, network monitor, preference store, Redux store and fetcher per interface are bound
 * as singletons, each created lazily on its first lookup. Fetchers that need collaborators resolve
 * them from the same container, so every consumer shares the same instances. Code that reads
 * F.serviceLocator or DradaviaEvents.instance depends on onCreate having run, and Android runs it
 * before any activity starts.
 */
package com.dradavia.personifyevents.application

import android.app.Application
import com.dradavia.personifyevents.api.ad.AdFetcher
import com.dradavia.personifyevents.api.ad.IAdFetcher
import com.dradavia.personifyevents.api.analytics.AnalyticsFetcher
import com.dradavia.personifyevents.api.analytics.IAnalyticsFetcher
import com.dradavia.personifyevents.api.community.auth.CommAuthFetcher
import com.dradavia.personifyevents.api.community.auth.ICommAuthFetcher
import com.dradavia.personifyevents.api.community.user.CommUserFetcher
import com.dradavia.personifyevents.api.community.user.ICommUserFetcher
import com.dradavia.personifyevents.api.community.userFav.deleteUserFav.CommUserFavDeleter
import com.dradavia.personifyevents.api.community.userFav.deleteUserFav.ICommUserFavDeleter
import com.dradavia.personifyevents.api.community.userFav.getUserFav.CommUserFavFetcher
import com.dradavia.personifyevents.api.community.userFav.getUserFav.ICommUserFavFetcher
import com.dradavia.personifyevents.api.community.userFav.sendUserFav.IPostCommUserFavService
import com.dradavia.personifyevents.api.community.userFav.sendUserFav.PostCommUserFavService
import com.dradavia.personifyevents.api.idpLogin.IIdpLoginFetcher
import com.dradavia.personifyevents.api.idpLogin.IdpLoginFetcher
import com.dradavia.personifyevents.business.SideEffects
import com.dradavia.personifyevents.business.eventDetails.EventDetailsState
import com.dradavia.personifyevents.business.eventDetails.idpLogin.IdpLoginReducer
import com.dradavia.personifyevents.business.eventDetails.idpLogin.IdpLoginState
import com.dradavia.personifyevents.utils.ApiModuleBindings
import com.dradavia.personifyevents.utils.DradaviaSharedPreference
import com.dradavia.personifyevents.utils.F
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference
import com.dradavia.personifyevents.utils.INetworkMonitor
import com.dradavia.personifyevents.utils.NetworkMonitor
import com.dradavia.personifyevents.utils.redux.Reducer
import com.dradavia.personifyevents.utils.redux.Store
import okhttp3.OkHttpClient
import org.kodein.di.Kodein
import org.kodein.di.direct
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton

class DradaviaEvents : Application() {

    override fun onCreate() {
        super.onCreate()
        // Published first; the tests reach the application's context through this field.
        instance = this
        // direct turns the container into one that resolves synchronously, which is the type F
        // stores.
        F.serviceLocator = Kodein {
            ApiModuleBindings(this)
            bind<OkHttpClient>() with singleton { OkHttpClient() }
            bind<INetworkMonitor>() with singleton { NetworkMonitor(this@DradaviaEvents) }
            bind<IDradaviaSharedPreference>() with singleton { DradaviaSharedPreference() }
            // Only two reducers are registered: an action meant for any other state reaches no
            // reducer, but it still reaches SideEffects.
            bind<Store>() with singleton {
                Store(
                    mapOf(
                        EventDetailsState::class to Reducer(EventDetailsState()),
                        IdpLoginState::class to IdpLoginReducer(IdpLoginState())
                    ),
                    SideEffects
                )
            }
            // instance() with no type argument resolves by the type of the constructor parameter,
            // from this same container.
            bind<IAdFetcher>() with singleton { AdFetcher(instance()) }
            bind<IAnalyticsFetcher>() with singleton { AnalyticsFetcher(this@DradaviaEvents, instance()) }
            // Each community fetcher gets two instances from the container, matched by the types
            // of its constructor parameters.
            bind<ICommAuthFetcher>() with singleton { CommAuthFetcher(instance(), instance()) }
            bind<ICommUserFetcher>() with singleton { CommUserFetcher(instance(), instance()) }
            bind<ICommUserFavFetcher>() with singleton { CommUserFavFetcher(instance(), instance()) }
            bind<IPostCommUserFavService>() with singleton { PostCommUserFavService(instance(), instance()) }
            bind<ICommUserFavDeleter>() with singleton { CommUserFavDeleter(instance(), instance()) }
            // Needs nothing from the container, because it builds its own Retrofit client on each
            // call.
            bind<IIdpLoginFetcher>() with singleton { IdpLoginFetcher() }
        }.direct
    }

    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: DradaviaEvents
    }
}
