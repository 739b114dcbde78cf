/*
 * Runs the identity-provider login steps on background coroutines and reports each outcome as a
 * redux action. startIdpLogin emits OBTAIN_USER_INFO carrying the event id and token.
 * obtainIdpUser fetches and stores the user under the event id, then emits success or a generic
 * failure. logoutUser removes that stored entry and emits CLEAR_LOGIN. The fetcher and preference
 * store are resolved from F.serviceLocator when the object is first used, so the locator must
 * already be set.
 */
package com.dradavia.personifyevents.business.eventDetails.idpLogin

import android.net.Uri
import com.dradavia.personifyevents.api.idpLogin.IIdpLoginFetcher
import com.dradavia.personifyevents.api.idpLogin.IdpLoginDetails
import com.dradavia.personifyevents.api.idpLogin.IdpLoginUserInfo
import com.dradavia.personifyevents.api.idpLogin.IdpUserDetail
import com.dradavia.personifyevents.business.BaseSideEffect
import com.dradavia.personifyevents.utils.F
import com.dradavia.personifyevents.utils.IDradaviaSharedPreference
import com.dradavia.personifyevents.utils.redux.ActionDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.kodein.di.generic.instance

object IdpLoginSideEffect : BaseSideEffect() {

    private const val genericNetworkError =
        "There was an error while processing your request, please try again later."

    private val idpLoginFetcher : IIdpLoginFetcher = F.serviceLocator!!.instance()
    private val sharedPreference : IDradaviaSharedPreference = F.serviceLocator!!.instance()

    fun startIdpLogin(idpLoginDetails: IdpLoginDetails) {
        GlobalScope.launch {
            // The token arrives in the URL fragment, so turn it into a query to read it
            val cleanLink = idpLoginDetails.linkData?.replace('#', '?')
            val uri = Uri.parse(cleanLink)
            val access_token = uri.getQueryParameter("access_token")

            ActionDispatcher.emit(
                IdpLoginAction.OBTAIN_USER_INFO,
                IdpLoginUserInfo(idpLoginDetails.eventId, access_token)
            )
        }
    }

    fun obtainIdpUser(idpLoginUserInfo : IdpLoginUserInfo){
        // Catches exceptions from both the fetch and the save. The user sees only the generic
        // message, while handleError receives the real exception.
        val errorHandler = CoroutineExceptionHandler { _, exception ->
            ActionDispatcher.emit(
                IdpLoginAction.OBTAIN_USER_INFO_FAIL,
                genericNetworkError
            )
            handleError(exception)
        }

        GlobalScope.launch(errorHandler) {
            val user = getUserInfo(idpLoginUserInfo)

            // Remember the login for this event, then broadcast the user
            sharedPreference.saveObjectToSharedPreference(idpLoginUserInfo.eventId.toString(), user)

            ActionDispatcher.emit(
                IdpLoginAction.OBTAIN_USER_INFO_SUCCESS,
                user
            )
        }
    }

    @Throws
    private fun getUserInfo(idpLoginUserInfo: IdpLoginUserInfo): IdpUserDetail {
        return try {
            idpLoginFetcher.getUserInfo(idpLoginUserInfo)
        }catch (error : Throwable){
            throw error
        }
    }

    fun logoutUser(eventId : String) {
        sharedPreference.removeKey(eventId)
        ActionDispatcher.emit(IdpLoginAction.CLEAR_LOGIN)
    }


}
