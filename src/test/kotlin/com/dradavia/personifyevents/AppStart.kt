/*
 * Drives the app end to end under Robolectric against a local IdP stub and prints what a user
 * would see. It points the IdP base URL at the stub, starts the event activity and prints the
 * first screen. It then sends the stub's redirect as a new intent, waits until the login state
 * holds a user, and prints the page, menu and visible texts again.
 */
package com.dradavia.personifyevents

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dradavia.personifyevents.api.RetrofitService
import com.dradavia.personifyevents.business.eventDetails.idpLogin.IdpLoginState
import com.dradavia.personifyevents.presentation.eventDetails.EventDetailsActivity
import com.dradavia.personifyevents.utils.F
import com.dradavia.personifyevents.utils.redux.Store
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.IdpServer

/**
 * The README's start command (mvn -q test -Dtest=AppStart): starts the app under Robolectric with
 * the IdP stand-in, prints its first screen, logs in through the stand-in's redirect and prints
 * the screen again.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val idp = IdpServer("Ada Lovelace", "ada@example.com")
        // Set before any login starts, so the login's client reaches the stub.
        RetrofitService.idpUrl = idp.server.url("/").toString()
        val controller = Robolectric.buildActivity(EventDetailsActivity::class.java).setup()
        print("First screen", controller.get())

        val redirect = authorizeRedirect(idp)
        println("IdP redirect: $redirect")
        // Delivered through onNewIntent, which emits START_IDP_LOGIN for the redirect URI.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
        val store: Store = F.serviceLocator!!.instance()
        // The login runs asynchronously on the main looper, so the test waits for the IdP state to
        // hold a user before printing.
        waitFor { (store.reducers[IdpLoginState::class]!!.obtainState() as IdpLoginState).idpUser != null }
        print("After the IdP login", controller.get())
        idp.server.shutdown()
    }

    private fun print(title: String, activity: EventDetailsActivity) {
        val menu = activity.navView.menu
        println("== $title")
        println("Page: ${activity.navController.currentDestination?.label}")
        // Lists every menu item title, separated by joinToString's default ", ".
        println("Menu: ${(0 until menu.size()).joinToString { menu.getItem(it).title.toString() }}")
        println("Texts: ${texts(activity.window.decorView).joinToString(" | ")}")
    }

    /**
     * Collects nonempty TextView texts depth-first and skips any view that is not VISIBLE, along
     * with its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
