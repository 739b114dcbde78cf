package com.dradavia.personifyevents.utils

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import org.kodein.di.Kodein
import org.kodein.di.bindings.NoArgSimpleBindingKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A provider, so this is re-evaluated on every String lookup rather than cached.
 */
private val ApiModuleLambda1: NoArgSimpleBindingKodein<Any?>.() -> String = { com.dradavia.personifyevents.business.network.services.Service.DEFAULT_BASE_URL }

private val ApiModuleLambda2: NoArgSimpleBindingKodein<Any?>.() -> String = { "application/vnd.app.v2+hal" }

private val ApiModuleLambda3: NoArgSimpleBindingKodein<Any?>.() -> String = { "https://content-manager-prod.viafoura.com/v1/" }

/**
 * LOWER_CASE_WITH_UNDERSCORES maps a Kotlin field such as eventId to the JSON key event_id, in
 * both directions.
 */
private val ApiModuleLambda4: NoArgSimpleBindingKodein<Any?>.() -> Gson = {
    Gson().newBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
}

private val ApiModuleLambda5: NoArgSimpleBindingKodein<Any?>.() -> ContentApi = {
    ContentApi()
}

private val ApiModuleLambda6: NoArgSimpleBindingKodein<Any?>.() -> EventsApi = {
    EventsApi()
}

private val ApiModuleLambda7: NoArgSimpleBindingKodein<Any?>.() -> LoginApi = {
    LoginApi()
}

private val ApiModuleLambda8: NoArgSimpleBindingKodein<Any?>.() -> PresenterContentApi = {
    PresenterContentApi()
}

private val ApiModuleLambda9: NoArgSimpleBindingKodein<Any?>.() -> ReportingService = {
    ReportingService()
}

/**
 * Gson and the HTTP client are looked up lazily when the first Retrofit is created, so their
 * binding order in invoke does not matter.
 */
private val ApiModuleLambda10: NoArgSimpleBindingKodein<Any?>.() -> Retrofit = {
    Retrofit.Builder()
            .baseUrl(instance<String>(tag = "eventsBaseUrl"))
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .client(instance()).build()
}

private val ApiModuleLambda11: NoArgSimpleBindingKodein<Any?>.() -> Retrofit = {
    Retrofit.Builder()
            .baseUrl(instance<String>(tag = "reportingBaseUrl"))
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .client(instance()).build()
}

private val ApiModuleLambda12: NoArgSimpleBindingKodein<Any?>.() -> Retrofit = {
    Retrofit.Builder()
            .baseUrl(instance<String>(tag = "commentsBaseUrl"))
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .client(instance())
            .build()
}

private val ApiModuleLambda13: NoArgSimpleBindingKodein<Any?>.() -> Retrofit = {
    Retrofit.Builder()
            .baseUrl(instance<String>(tag = "linkyBaseUrl"))
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .client(instance()).build()
}

private val ApiModuleLambda14: NoArgSimpleBindingKodein<Any?>.() -> Retrofit = {
    Retrofit.Builder()
            .baseUrl(instance<String>(tag = "vcontentBaseUrl"))
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .client(instance()).build()
}

/**
 * Retrofit requires a base URL ending in '/'; relative endpoint paths resolve against the final
 * segment.
 */
private val ApiModuleLambda15: NoArgSimpleBindingKodein<Any?>.() -> Retrofit = {
    Retrofit.Builder()
            .baseUrl("https://appdata.viafoura.io/v3/changeme/sorted_users/byvotes/")
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .client(instance()).build()
}

/**
 * Users is created from the Retrofit tagged usersBaseUrl, so its base URL and converter come from
 * that instance.
 */
private val ApiModuleLambda16: NoArgSimpleBindingKodein<Any?>.() -> Users = {
    instance<Retrofit>(tag = "usersBaseUrl").create(Users::class.java) as Users
}

object ApiModuleBindings : (Kodein.Builder) -> Unit {
    // Three provider bindings, the base URLs tagged, followed by thirteen synchronized singletons;
    // each Retrofit is tagged after its base URL
    override fun invoke(builder: Kodein.Builder): Unit = builder.run {
        bind<String>(tag = "eventsBaseUrl") with provider(ApiModuleLambda1)
        bind<String>() with provider(ApiModuleLambda2)
        bind<String>(tag = "vcontentBaseUrl") with provider(ApiModuleLambda3)
        // A singleton, built on first retrieval and then shared by every Retrofit that asks for a
        // Gson.
        bind<Gson>() with singleton(creator = ApiModuleLambda4)
        bind<ContentApi>() with singleton(creator = ApiModuleLambda5)
        bind<EventsApi>() with singleton(creator = ApiModuleLambda6)
        bind<LoginApi>() with singleton(creator = ApiModuleLambda7)
        bind<PresenterContentApi>() with singleton(creator = ApiModuleLambda8)
        bind<ReportingService>() with singleton(creator = ApiModuleLambda9)
        bind<Retrofit>(tag = "eventsBaseUrl") with singleton(creator = ApiModuleLambda10)
        bind<Retrofit>(tag = "reportingBaseUrl") with singleton(creator = ApiModuleLambda11)
        bind<Retrofit>(tag = "commentsBaseUrl") with singleton(creator = ApiModuleLambda12)
        bind<Retrofit>(tag = "linkyBaseUrl") with singleton(creator = ApiModuleLambda13)
        bind<Retrofit>(tag = "vcontentBaseUrl") with singleton(creator = ApiModuleLambda14)
        bind<Retrofit>(tag = "usersBaseUrl") with singleton(creator = ApiModuleLambda15)
        bind<Users>() with singleton(creator = ApiModuleLambda16)
    }
}
