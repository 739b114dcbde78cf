/*
 * Hosts the event's pages in a navigation host with a drawer menu and decides which page opens
 * first. A plain launch picks the login or logout page from the event's login rule and the stored
 * preferences. A launch or new intent that carries a URI is taken as the IdP redirect and handed
 * to the store as START_IDP_LOGIN. The store, the event state and the preferences are read from
 * F's container in field initializers, which run before onCreate, so DradaviaEvents.onCreate must
 * already have run.
 */
package com.dradavia.personifyevents.presentation.eventDetails

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.dradavia.personifyevents.R
import com.dradavia.personifyevents.api.idpLogin.IdpLoginDetails
import com.dradavia.personifyevents.business.eventDetails.EventDetailsState
import com.dradavia.personifyevents.business.eventDetails.idpLogin.IdpLoginAction
import com.dradavia.personifyevents.utils.F
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference
import com.dradavia.personifyevents.utils.redux.ActionDispatcher
import com.dradavia.personifyevents.utils.redux.Store
import com.google.android.material.navigation.NavigationView
import org.kodein.di.generic.instance

class EventDetailsActivity : AppCompatActivity() {

    private val store: Store = F.serviceLocator!!.instance()
    /**
     * The plain Reducer registered for this state returns the same object for every action, so
     * this reference stays current.
     */
    private val eventDetailsState = store.reducers[EventDetailsState::class]!!.obtainState() as EventDetailsState
    private val sharedPreference: IDradaviaSharedPreference = F.serviceLocator!!.instance()

    lateinit var navController: NavController
    lateinit var navView: NavigationView
    lateinit var toolbar: Toolbar
    lateinit var searchIcon: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)
        toolbar = findViewById(R.id.toolbar)
        searchIcon = findViewById(R.id.searchIcon)
        navView = findViewById(R.id.navView)
        navController = (supportFragmentManager.findFragmentById(R.id.navHost) as NavHostFragment).navController
        // Each menu item's ID is used directly as a navigation destination ID; returning true
        // marks the item as selected.
        navView.setNavigationItemSelectedListener { item ->
            navController.navigate(item.itemId)
            true
        }
        // Any URI on the launching intent is treated as the IdP redirect; otherwise the default
        // page is chosen.
        if (intent.data != null) finishIdpLogin(intent) else setDefaultPage()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only intents that carry a URI are handled; otherwise the current page stays.
        if (intent.data != null) finishIdpLogin(intent)
    }

    /**
     * The IdP's redirect, a2zmobile<eventId>://login#access_token=...: the logout page shows the
     * user once the login side effect has obtained it.
     */
    private fun finishIdpLogin(intent: Intent) {
        // emit posts to the main looper, so the login starts after this method returns, which is
        // after the navigation below.
        ActionDispatcher.emit(
            IdpLoginAction.START_IDP_LOGIN,
            IdpLoginDetails(eventDetailsState.eventId, intent.data.toString())
        )
        // Navigates at once, whether or not the login later succeeds.
        navController.navigate(R.id.a_event_details_logout)
    }

    fun hideNavHeader() {
        // Hides only the first header view; GONE also frees the space it took.
        navView.getHeaderView(0).visibility = View.GONE
    }

    /**
     * The login page while the event requires a login that nobody has made, else the logout page.
     */
    fun setDefaultPage() {
        // A login is recorded as a preference keyed by the event ID as text, for example "1001";
        // only the key's presence counts, not its value.
        val isLoggedInEvent = sharedPreference.contains(eventDetailsState.eventId.toString())
        // With requireLogin true and no key "1001", the login page opens; in every other case the
        // logout page opens.
        if (eventDetailsState.requireLogin && !isLoggedInEvent) {
            navController.navigate(R.id.a_event_details_idp_login)
        } else {
            navController.navigate(R.id.a_event_details_logout)
        }
    }
}
