/*
 * Robolectric tests of how the app starts and of the shared objects its Kodein container hands
 * out. The first test builds EventDetailsActivity and checks its menu and first destination. The
 * other two take the preference wrapper, Gson, Users and the tagged Retrofit from F.serviceLocator
 * through instance(). The !! means the locator must already be set when a test body runs, or it
 * throws.
 */
package com.dradavia.personifyevents

import com.dradavia.personifyevents.api.analytics.model.Event
import com.dradavia.personifyevents.business.network.services.Service
import com.dradavia.personifyevents.presentation.eventDetails.EventDetailsActivity
import com.dradavia.personifyevents.utils.F
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference
import com.dradavia.personifyevents.utils.Users
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsOnTheDefaultPageWithTheMenuOfPages() {
        // setup() drives the activity through create, start and resume, so the menu and nav graph
        // exist before get() returns it.
        val activity = Robolectric.buildActivity(EventDetailsActivity::class.java).setup().get()

        val menu = activity.navView.menu
        // Titles are read in index order, so this also fixes the order: "Log in" must be item 0
        // and "Log out" item 1.
        assertEquals(listOf("Log in", "Log out"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        assertEquals(R.id.a_event_details_logout, activity.navController.currentDestination?.id)
    }

    @Test
    fun storedSettingsRoundTrip() {
        val preference: IDradaviaSharedPreference = F.serviceLocator!!.instance()
        preference.setSharedPref("url", "https://portal.example/")
        preference.setIntSharedPref("id", 42)
        preference.saveObjectToSharedPreference("event", Event("home", "", "nav", "open", "1", "x"))
        preference.setList("list", arrayListOf("a", "b"))

        assertEquals("https://portal.example/", preference.getSharedPref("url"))
        assertEquals(42, preference.getIntSharedPref("id"))
        assertEquals(Event("home", "", "nav", "open", "1", "x"), preference.getSavedObjectFromPreference("event", Event::class.java))
        assertEquals(listOf("a", "b"), preference.getList("list"))
        // Missing keys give fixed defaults rather than errors: an empty list, an empty string, 0
        // and null for an object.
        assertEquals(emptyList<String>(), preference.getList("missing"))
        assertEquals("", preference.getSharedPref("missing"))
        assertEquals(0, preference.getIntSharedPref("missing"))
        assertNull(preference.getSavedObjectFromPreference("missing", Event::class.java))
    }

    @Test
    fun containerGivesSnakeCaseGsonAndUsers() {
        val gson: Gson = F.serviceLocator!!.instance()
        // The Kotlin property currentPage must come out as current_page, so this fails if the
        // container's Gson is built without a lower-case-with-underscores naming policy.
        assertEquals("{\"current_page\":\"home\"}", gson.toJson(Page("home")))
        assertEquals(Page("fair"), gson.fromJson("{\"current_page\":\"fair\"}", Page::class.java))
        assertNotNull(F.serviceLocator!!.instance<Users>())
        // The Retrofit bound under the tag "eventsBaseUrl" must point at Service.DEFAULT_BASE_URL.
        assertEquals(Service.DEFAULT_BASE_URL, F.serviceLocator!!.instance<Retrofit>(tag = "eventsBaseUrl").baseUrl().toString())
    }

    /**
     * A data class, so the assertion on fromJson compares field values rather than identity.
     */
    private data class Page(val currentPage: String)
}
