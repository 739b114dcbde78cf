/*
 * Tests the IdP login of EventDetailsActivity under Robolectric: the login destination opening the
 * authorize URL, startup with login required, and a full redirect, failure and logout cycle
 * against IdpServer. The tests read and set state directly on the redux Store's EventDetailsState
 * and IdpLoginState. Results of background work arrive as tasks posted to the main looper, so
 * waitFor keeps draining that looper until a condition holds.
 */
package com.dradavia.personifyevents

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dradavia.personifyevents.api.RetrofitService
import com.dradavia.personifyevents.api.idpLogin.IdpUserDetail
import com.dradavia.personifyevents.business.eventDetails.EventDetailsState
import com.dradavia.personifyevents.business.eventDetails.idpLogin.IdpLoginState
import com.dradavia.personifyevents.database.eventData.settings.EventSettingType
import com.dradavia.personifyevents.error.ApiError
import com.dradavia.personifyevents.presentation.eventDetails.EventDetailsActivity
import com.dradavia.personifyevents.utils.F
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference
import com.dradavia.personifyevents.utils.redux.Store
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.IdpServer

/** Runs the main looper until the background work that posts to it has made [done] true. */
fun waitFor(done: () -> Boolean) {
    // Gives the background work 10 seconds in total before the wait gives up.
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        // Posted tasks run only when the shadow main looper is idled, so each pass drains them
        // before done is checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // done is checked before the deadline, so a condition that turns true on the last pass
        // still passes. After the deadline, check throws IllegalStateException("timed out").
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // Sleeping lets background threads make progress between drains.
        Thread.sleep(20)
    }
}

/** What the IdP stand-in's authorize page sends the browser back to the app with. */
fun authorizeRedirect(idp: IdpServer): String {
    val authorize = idp.server.url("/connect/authorize?client_id=YOUR_CLIENT_ID&redirect_uri=a2zmobile1001://login")
    // Redirects are turned off, so the 302 comes back as it is. Its Location is
    // redirect_uri#access_token=<token>&token_type=Bearer, which the test then delivers to the
    // activity as a deep link.
    return OkHttpClient.Builder().followRedirects(false).build()
        .newCall(Request.Builder().url(authorize).build()).execute().header("Location")!!
}

@RunWith(RobolectricTestRunner::class)
class IdpLoginTest {
    private val store: Store = F.serviceLocator!!.instance()
    /**
     * Taken once per test; tests write fields of these states before building the activity,
     * relying on obtainState handing back the state the app reads.
     */
    private val eventDetailsState = store.reducers[EventDetailsState::class]!!.obtainState() as EventDetailsState
    private val idpLoginState = store.reducers[IdpLoginState::class]!!.obtainState() as IdpLoginState
    private val preference: IDradaviaSharedPreference = F.serviceLocator!!.instance()

    @Test
    fun loginPageOpensTheIdpAndPopsItself() {
        // This value must reappear as the tenantId query parameter of the authorize URL.
        eventDetailsState.settings[EventSettingType.DbGuid] = "guid-7"
        val activity = Robolectric.buildActivity(EventDetailsActivity::class.java).setup().get()

        activity.navController.navigate(R.id.a_event_details_idp_login)
        // Runs the navigation work queued on the main looper, so the browser intent is started
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle()

        // nextStartedActivity removes the intent it returns, so the second navigation below is
        // checked on its own intent.
        val uri = shadowOf(activity).nextStartedActivity.data!!
        assertEquals("https://prod.auth-provider.example/connect/authorize", uri.toString().substringBefore('?'))
        assertEquals("YOUR_CLIENT_ID", uri.getQueryParameter("client_id"))
        assertEquals("a2zmobile1001://login", uri.getQueryParameter("redirect_uri"))
        assertEquals("guid-7", uri.getQueryParameter("tenantId"))
        assertEquals("code token id_token", uri.getQueryParameter("response_type"))
        assertEquals("login", uri.getQueryParameter("prompt"))
        // The login destination has popped itself, leaving the logout page current.
        assertEquals(R.id.a_event_details_logout, activity.navController.currentDestination?.id)

        activity.navController.navigate(R.id.a_event_details_idp_login)
        shadowOf(Looper.getMainLooper()).idle()
        val again = shadowOf(activity).nextStartedActivity.data!!
        // Both values differ between two launches, so nonce and PKCE challenge are made fresh for
        // each login.
        assertNotEquals(uri.getQueryParameter("nonce"), again.getQueryParameter("nonce"))
        assertNotEquals(uri.getQueryParameter("code_challenge"), again.getQueryParameter("code_challenge"))
    }

    @Test
    fun requiredLoginHidesTheToolbarAndFinishes() {
        // Set before the activity is built, so startup itself hides the toolbar, finishes the
        // activity and opens the browser.
        eventDetailsState.requireLogin = true
        val activity = Robolectric.buildActivity(EventDetailsActivity::class.java).setup().get()

        assertEquals(View.GONE, activity.toolbar.visibility)
        assertTrue(activity.isFinishing)
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    // IdpLoginSideEffect keeps the container's collaborators of the first app that uses it, so
    // everything that runs through it stays in this one test.
    @Test
    fun redirectLogsInAndLogoutClearsIt() {
        val idp = IdpServer("Ada Lovelace", "ada@example.com")
        // Must be set before the activity starts, so that user-info calls go to this stub.
        RetrofitService.idpUrl = idp.server.url("/").toString()
        val controller = Robolectric.buildActivity(EventDetailsActivity::class.java).setup()
        val activity = controller.get()
        // The signed-in IdP user is stored under the event id as a string, as the later assertions
        // check.
        val eventKey = eventDetailsState.eventId.toString()

        // The stub never issued "forged", so its userinfo endpoint answers 401. The wait also
        // needs the ApiError with code 401 to be logged under "DradaviaEvents".
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("a2zmobile1001://login#access_token=forged")))
        waitFor { idpLoginState.error != null && ShadowLog.getLogsForTag("DradaviaEvents").any { (it.throwable as? ApiError)?.statusCode == 401 } }
        assertEquals("There was an error while processing your request, please try again later.", idpLoginState.error)
        assertNull(idpLoginState.idpUser)
        assertFalse(preference.contains(eventKey))

        // A real redirect carrying a token the stub issued, so the userinfo call succeeds for Ada.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(authorizeRedirect(idp))))
        waitFor { idpLoginState.idpUser != null }
        assertEquals(IdpUserDetail("Ada Lovelace", "ada@example.com"), idpLoginState.idpUser)
        assertEquals(idpLoginState.idpUser, preference.getSavedObjectFromPreference(eventKey, IdpUserDetail::class.java))
        assertEquals("Ada Lovelace", activity.findViewById<TextView>(R.id.userName).text.toString())

        // Set before logout so that, after logging out, login is required again: the menu is
        // emptied and the login destination becomes current.
        eventDetailsState.requireLogin = true
        activity.findViewById<View>(R.id.logoutButton).performClick()
        waitFor { idpLoginState.idpUser == null }
        assertFalse(preference.contains(eventKey))
        assertEquals(0, activity.navView.menu.size())
        assertEquals(R.id.a_event_details_idp_login, activity.navController.currentDestination?.id)
        idp.server.shutdown()
    }
}
