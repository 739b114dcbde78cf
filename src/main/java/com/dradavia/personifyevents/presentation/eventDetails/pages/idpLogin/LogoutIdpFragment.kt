/*
 * Shows the signed-in user's name and a logout button coloured with the event's customization. A
 * tap emits LOGOUT_USER with the event id. The page listens to both states between onStart and
 * onStop. When an IDP_USER change finds no user, it resets navigation and goes to the default
 * page. Every updateView call reapplies the colours, the click listener and the name, whatever key
 * triggered it.
 */
package com.dradavia.personifyevents.presentation.eventDetails.pages.idpLogin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.dradavia.personifyevents.R
import com.dradavia.personifyevents.business.eventDetails.EventDetailsState
import com.dradavia.personifyevents.business.eventDetails.idpLogin.IdpLoginAction
import com.dradavia.personifyevents.business.eventDetails.idpLogin.IdpLoginState
import com.dradavia.personifyevents.business.eventDetails.idpLogin.IdpLoginStateKey
import com.dradavia.personifyevents.business.eventDetails.navigation.NavigationAction
import com.dradavia.personifyevents.presentation.eventDetails.EventDetailsBaseFragment
import com.dradavia.personifyevents.utils.F
import com.dradavia.personifyevents.utils.redux.ActionDispatcher
import com.dradavia.personifyevents.utils.redux.IStateKey
import com.dradavia.personifyevents.utils.redux.Store
import org.kodein.di.generic.instance

class LogoutIdpFragment : EventDetailsBaseFragment() {

    private val store: Store =
        F.serviceLocator!!.instance()
    private val eventDetailsState: EventDetailsState =
        (store.reducers[EventDetailsState::class]?.obtainState()
            ?: throw Exception("can't find state")) as EventDetailsState
    private val idpLoginState: IdpLoginState =
        (store.reducers[IdpLoginState::class]?.obtainState()
            ?: throw Exception("can't find state")) as IdpLoginState
    private lateinit var userName: TextView
    private lateinit var logoutButton: AppCompatButton
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.a_event_details_f_logout, container, false).apply {
            bindView(this)
        }
        return view
    }

    private fun bindView(view: View) {
        userName = view.findViewById(R.id.userName)
        logoutButton = view.findViewById(R.id.logoutButton)
        rootActivity.searchIcon.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        eventDetailsState.subscribe(this::updateView)
        idpLoginState.subscribe(this::updateView)
        updateView()
    }

    override fun onStop() {
        super.onStop()
        eventDetailsState.unsubscribe(this::updateView)
        idpLoginState.unsubscribe(this::updateView)
    }

    fun updateView(key: IStateKey? = null) {
        // Only IDP_USER keys trigger navigation; other keys and the null key from onStart fall
        // through to the rebinding below.
        when (key) {
            is IdpLoginStateKey -> {
                when (key) {
                    IdpLoginStateKey.IDP_USER -> {
                        if (idpLoginState.idpUser == null) {// popBackStack
                            rootActivity.navController.popBackStack(R.id.a_event_details_nav_loading, true)

                            ActionDispatcher.emitSync(NavigationAction.REMOVE_ALL_NAV_ID_FROM_HISTORY)
                            ActionDispatcher.emitSync(NavigationAction.SET_CURRENT_NAV_ID, null)
                            // For login-required events the menu is also emptied, so the drawer
                            // offers nothing once the user has logged out.
                            if (eventDetailsState.requireLogin) {
                                rootActivity.navView.menu.clear()
                            }
                            rootActivity.setDefaultPage()
                        }
                    }
                    else -> {}
                }
            }
        }


        // A null colour leaves the value from the layout in place.
        eventDetailsState.customization.let { customization ->
            customization.themeColor?.let { logoutButton.setBackgroundColor(it) }
            customization.titleColor?.let { logoutButton.setTextColor(it) }
        }

        // Only requests logout; the page leaves through the IDP_USER branch above once the state's
        // user is null.
        logoutButton.setOnClickListener {

            ActionDispatcher.emit(
                IdpLoginAction.LOGOUT_USER,
                eventDetailsState.eventId.toString()
            )
        }
        // With no user, or a user without a name, the text view keeps whatever it showed before.
        idpLoginState.idpUser?.let {

            if (it.name != null) userName.text = idpLoginState.idpUser?.name.toString()


        }
    }


}
