/*
 * Routes each IdP login action to the side effect it starts and ignores every other action.
 */
package com.dradavia.personifyevents.business

import com.dradavia.personifyevents.api.idpLogin.IdpLoginDetails
import com.dradavia.personifyevents.api.idpLogin.IdpLoginUserInfo
import com.dradavia.personifyevents.business.eventDetails.idpLogin.IdpLoginAction
import com.dradavia.personifyevents.business.eventDetails.idpLogin.IdpLoginSideEffect
import com.dradavia.personifyevents.utils.redux.IAction

/**
 * The Store's side effects: the actions that start work, after the reducers have run.
 */
object SideEffects : (IAction, Any?) -> Unit {
    override fun invoke(action: IAction, data: Any?) {
        // Unlisted actions such as SEND_ERROR match no branch and do nothing; a when used as a
        // statement needs no else.
        when (action) {
            // The cast throws ClassCastException if the action is emitted with a payload of
            // another type, so each emitter must send the matching payload type.
            IdpLoginAction.START_IDP_LOGIN -> IdpLoginSideEffect.startIdpLogin(data as IdpLoginDetails)
            IdpLoginAction.OBTAIN_USER_INFO -> IdpLoginSideEffect.obtainIdpUser(data as IdpLoginUserInfo)
            IdpLoginAction.LOGOUT_USER -> IdpLoginSideEffect.logoutUser(data as String)
        }
    }
}
