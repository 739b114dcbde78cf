/*
 * Starts identity-provider sign-in in a Custom Tab each time the fragment starts, then finishes
 * the activity or pops this page from navigation. The sign-in result is read from the store's
 * IdpLoginState, which updateView watches between onStart and onStop. When an IDP_USER change
 * brings a user, navigation history is reset and the default page is shown. When an ERROR change
 * brings an error, a non-cancelable alert appears and the progress bar is hidden.
 */
package com.dradavia.personifyevents.presentation.eventDetails.pages.idpLogin

import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import com.dradavia.personifyevents.R
import com.dradavia.personifyevents.api.ApiUrlBuilder
import com.dradavia.personifyevents.business.eventDetails.EventDetailsState
import com.dradavia.personifyevents.business.eventDetails.idpLogin.IdpLoginState
import com.dradavia.personifyevents.business.eventDetails.idpLogin.IdpLoginStateKey
import com.dradavia.personifyevents.business.eventDetails.navigation.NavigationAction
import com.dradavia.personifyevents.constants.AppConstants
import com.dradavia.personifyevents.database.eventData.settings.EventSettingType
import com.dradavia.personifyevents.presentation.eventDetails.EventDetailsBaseFragment
import com.dradavia.personifyevents.utils.F
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference
import com.dradavia.personifyevents.utils.redux.ActionDispatcher
import com.dradavia.personifyevents.utils.redux.IStateKey
import com.dradavia.personifyevents.utils.redux.Store
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import org.kodein.di.generic.instance

class IdpLoginFragment : EventDetailsBaseFragment() {

    private val store: Store =
        F.serviceLocator!!.instance()
    /**
     * Both states are read from the store when the fragment is constructed, so a missing reducer
     * throws here instead of failing later.
     */
    private val eventDetailsState: EventDetailsState =
        (store.reducers[EventDetailsState::class]?.obtainState()
            ?: throw Exception("can't find state")) as EventDetailsState
    private val idpLoginState: IdpLoginState =
        (store.reducers[IdpLoginState::class]?.obtainState()
            ?: throw Exception("can't find state")) as IdpLoginState
    private val dbGuid: String

    private var alertDialog: AlertDialog? = null

    init {
        // Falls back to an empty string when the event has no DbGuid setting, and is sent as
        // tenantId.
        dbGuid = eventDetailsState.getSetting(EventSettingType.DbGuid) ?: ""
    }


    private val sharedPreference: IDradaviaSharedPreference =
        F.serviceLocator!!.instance()

    private lateinit var loginProgressBar: RelativeLayout
    private lateinit var alert: AlertDialog.Builder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_idp_login, container, false).apply {
            bindView(this)
        }
        return view
    }

    private fun bindView(view: View) {
        loginProgressBar = view.findViewById(R.id.loginProgressBar)
        alert = AlertDialog.Builder(rootActivity)
        rootActivity.searchIcon.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // An event counts as logged in when the shared preferences hold a key equal to its event
        // id.
        val isLoggedInEvent = sharedPreference.contains(eventDetailsState.eventId.toString())
        // For events that require login and have no stored login, the menu and header are emptied,
        // so the drawer offers nothing while sign-in is pending.
        if (eventDetailsState.requireLogin && !isLoggedInEvent) {
            rootActivity.navView.menu.clear()
            rootActivity.hideNavHeader()
        }
    }

    override fun onStart() {
        super.onStart()
        // Subscribing before the launch and the first updateView lets later state changes reach
        // this page while it is started.
        idpLoginState.subscribe(this::updateView)
        if (eventDetailsState.requireLogin) rootActivity.toolbar.visibility = View.GONE
        startIdpLogin()
        updateView()
    }

    override fun onStop() {
        super.onStop()
        idpLoginState.unsubscribe(this::updateView)
    }

    private fun startIdpLogin() {
        // URL-encodes a query component, with spaces as %20
        fun String.utf8(): String = URLEncoder.encode(this, "UTF-8").replace("+", "%20")
        // Fresh for each login: a random nonce, and the S256 challenge of a random verifier, which
        // is not kept, as the token comes in the redirect and no code is redeemed
        fun ByteArray.base64Url(): String = Base64.encodeToString(this, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        fun randomBase64Url(): String = ByteArray(32).also { SecureRandom().nextBytes(it) }.base64Url()

        val data = mapOf(
            "client_id" to "YOUR_CLIENT_ID",
            "scope" to "idp_api psfy_products profile openid",
            "redirect_uri" to "a2zmobile${AppConstants.eventId}://login",
            "response_type" to "code token id_token",
            "prompt" to "login",
            "tenantId" to dbGuid,
            "code_challenge" to MessageDigest.getInstance("SHA-256").digest(randomBase64Url().toByteArray()).base64Url(),
            "code_challenge_method" to "S256",
            "nonce" to randomBase64Url()
        )

        // mapOf keeps insertion order, so the query follows the list above, e.g. scope becomes
        // scope=idp_api%20psfy_products%20profile%20openid.
        val dataStr = data.map { it.key.utf8() + "=" + it.value.utf8() }.joinToString("&")

        val intentBuilder = CustomTabsIntent.Builder()
        val customTabsIntent = intentBuilder.build()
        customTabsIntent.launchUrl(requireContext(), Uri.parse(ApiUrlBuilder.getIdpAuthUrl() + "?" + dataStr))

        // Once the tab is open, this page does not stay: a login-required event closes the whole
        // activity, otherwise the login destination is popped inclusively.
        if (eventDetailsState.requireLogin)
            rootActivity.finish()
        else
            rootActivity.navController.popBackStack(R.id.a_event_details_idp_login, true)
    }

    /**
     * The call from onStart passes null, which matches neither branch, so it changes nothing on
     * screen.
     */
    fun updateView(key: IStateKey? = null) {
        if (key is IdpLoginStateKey && key == IdpLoginStateKey.IDP_USER) {
            if (idpLoginState.idpUser != null) {// popBackStack
                // Pops the back stack up to and including the loading destination before the
                // history is reset.
                rootActivity.navController.popBackStack(R.id.a_event_details_nav_loading, true)

                // emitSync runs both navigation actions in order, so history is cleared and the
                // current id unset before the default page is chosen.
                ActionDispatcher.emitSync(NavigationAction.REMOVE_ALL_NAV_ID_FROM_HISTORY)
                ActionDispatcher.emitSync(NavigationAction.SET_CURRENT_NAV_ID, null)
                rootActivity.setDefaultPage()
            }
        } else if (key is IdpLoginStateKey && key == IdpLoginStateKey.ERROR) {
            if (idpLoginState.error != null) {
                // Skips the alert while the activity is finishing, so no dialog is shown for an
                // activity that is going away.
                if (!rootActivity.isFinishing) {

                    initAlert(idpLoginState.error.toString())

                    alert.show()
                    loginProgressBar.visibility = View.GONE
                }
            }
        }

    }

    /**
     * Reuses the one builder made in bindView, so each error overwrites the previous message; OK
     * only dismisses the dialog.
     */
    private fun initAlert(errorMessage: String) {
        alert.setMessage(errorMessage)
        alert.setCancelable(false)
        alert.setPositiveButton("OK") { dialogInterface, i -> dialogInterface.dismiss() }
        alertDialog = alert.create()
    }

    override fun onPause() {
        super.onPause()
        // Closes the search keyboard whenever the page is paused.
        hideSearchKeyboard()
    }


}
