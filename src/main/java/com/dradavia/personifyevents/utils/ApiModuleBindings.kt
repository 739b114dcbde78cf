/*
 * Registers the network layer in a Kodein container: base URL strings, one shared Gson, several
 * API objects, and one Retrofit per backend, each Retrofit found by a String tag. Every Retrofit
 * creator pulls its base URL by tag, the untagged Gson for its converter and an HTTP client from
 * the container, so all of them parse JSON with the same snake case rules. Singleton creators run
 * lazily at first retrieval, not when bound. The Users API is then generated from the Retrofit
 * tagged usersBaseUrl.
 */
package com.dradavia.personifyevents.utils

import com.dradavia.personifyevents.business.network.services.Service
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

private val eventsBaseUrl: NoArgSimpleBindingKodein<Any?>.() -> String = { Service.DEFAULT_BASE_URL }

/**
 * Bound without a tag, so an untagged instance<String>() lookup against these bindings resolves to
 * this value.
 */
private val halMediaType: NoArgSimpleBindingKodein<Any?>.() -> String = { "application/vnd.app.v2+hal" }

private val vcontentBaseUrl: NoArgSimpleBindingKodein<Any?>.() -> String = { "https://content-manager-prod.viafoura.com/v1/" }

/**
 * Maps property names to underscored JSON keys in both directions, so userId is read and written
 * as user_id; every Retrofit converter below gets this one instance.
 */
private val snakeCaseGson: NoArgSimpleBindingKodein<Any?>.() -> Gson = {
    Gson().newBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
}

/**
 * Built with no arguments; the singleton binding keeps one instance per container.
 */
private val contentApi: NoArgSimpleBindingKodein<Any?>.() -> ContentApi = {
    ContentApi()
}

private val eventsApi: NoArgSimpleBindingKodein<Any?>.() -> EventsApi = {
    EventsApi()
}

private val loginApi: NoArgSimpleBindingKodein<Any?>.() -> LoginApi = {
    LoginApi()
}

private val presenterContentApi: NoArgSimpleBindingKodein<Any?>.() -> PresenterContentApi = {
    PresenterContentApi()
}

private val reportingService: NoArgSimpleBindingKodein<Any?>.() -> ReportingService = {
    ReportingService()
}

/**
 * The tag must match a String binding in the same container, and that String is looked up only
 * when this singleton is first built.
 */
private val eventsRetrofit: NoArgSimpleBindingKodein<Any?>.() -> Retrofit = {
    Retrofit.Builder()
            .baseUrl(instance<String>(tag = "eventsBaseUrl"))
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .client(instance()).build()
}

private val reportingRetrofit: NoArgSimpleBindingKodein<Any?>.() -> Retrofit = {
    Retrofit.Builder()
            .baseUrl(instance<String>(tag = "reportingBaseUrl"))
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .client(instance()).build()
}

private val commentsRetrofit: NoArgSimpleBindingKodein<Any?>.() -> Retrofit = {
    Retrofit.Builder()
            .baseUrl(instance<String>(tag = "commentsBaseUrl"))
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .client(instance())
            .build()
}

private val linkyRetrofit: NoArgSimpleBindingKodein<Any?>.() -> Retrofit = {
    Retrofit.Builder()
            .baseUrl(instance<String>(tag = "linkyBaseUrl"))
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .client(instance()).build()
}

private val vcontentRetrofit: NoArgSimpleBindingKodein<Any?>.() -> Retrofit = {
    Retrofit.Builder()
            .baseUrl(instance<String>(tag = "vcontentBaseUrl"))
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .client(instance()).build()
}

/**
 * The base URL is a literal here, so the usersBaseUrl tag only names this Retrofit and is never
 * resolved as a String.
 */
private val usersRetrofit: NoArgSimpleBindingKodein<Any?>.() -> Retrofit = {
    Retrofit.Builder()
            .baseUrl("https://appdata.viafoura.io/v3/changeme/sorted_users/byvotes/")
            .addConverterFactory(GsonConverterFactory.create(instance()))
            .client(instance()).build()
}

/**
 * Users is created from the Retrofit tagged usersBaseUrl, so its base URL and converter come from
 * that instance.
 */
private val users: NoArgSimpleBindingKodein<Any?>.() -> Users = {
    instance<Retrofit>(tag = "usersBaseUrl").create(Users::class.java)
}

/**
 * Works wherever a Kodein builder function is expected; invoking it adds every binding below to
 * the given builder.
 */
object ApiModuleBindings : (Kodein.Builder) -> Unit {
    // Three provider bindings, the base URLs tagged, followed by thirteen synchronized singletons;
    // each Retrofit is tagged after its base URL
    override fun invoke(builder: Kodein.Builder): Unit = builder.run {
        bind<String>(tag = "eventsBaseUrl") with provider(eventsBaseUrl)
        bind<String>() with provider(halMediaType)
        bind<String>(tag = "vcontentBaseUrl") with provider(vcontentBaseUrl)
        bind<Gson>() with singleton(creator = snakeCaseGson)
        bind<ContentApi>() with singleton(creator = contentApi)
        bind<EventsApi>() with singleton(creator = eventsApi)
        bind<LoginApi>() with singleton(creator = loginApi)
        bind<PresenterContentApi>() with singleton(creator = presenterContentApi)
        bind<ReportingService>() with singleton(creator = reportingService)
        // A Retrofit can share its tag with a base URL String because Kodein keys each binding by
        // type and tag together.
        bind<Retrofit>(tag = "eventsBaseUrl") with singleton(creator = eventsRetrofit)
        bind<Retrofit>(tag = "reportingBaseUrl") with singleton(creator = reportingRetrofit)
        bind<Retrofit>(tag = "commentsBaseUrl") with singleton(creator = commentsRetrofit)
        bind<Retrofit>(tag = "linkyBaseUrl") with singleton(creator = linkyRetrofit)
        bind<Retrofit>(tag = "vcontentBaseUrl") with singleton(creator = vcontentRetrofit)
        bind<Retrofit>(tag = "usersBaseUrl") with singleton(creator = usersRetrofit)
        bind<Users>() with singleton(creator = users)
    }
}
