/*
 * Applies login actions by mutating the current IdpLoginState in place and returning that same
 * instance; each property assignment notifies listeners through the state's observable delegates.
 * Any action not handled below returns the state unchanged.
 */
package com.dradavia.personifyevents.business.eventDetails.idpLogin

import com.dradavia.personifyevents.api.idpLogin.IdpUserDetail
import com.dradavia.personifyevents.utils.redux.IAction
import com.dradavia.personifyevents.utils.redux.Reducer
import com.dradavia.personifyevents.utils.redux.State

class IdpLoginReducer(initialState: IdpLoginState) : Reducer<IdpLoginState>(initialState) {

    override fun reduce(action: IAction, data: Any?): State {
        var newState = getState()

        when (action) {
            IdpLoginAction.OBTAIN_USER_INFO_SUCCESS -> {
                newState = getState().apply {
                    // A null payload clears the user, and a payload of any other type throws
                    // ClassCastException.
                    idpUser = data as IdpUserDetail?
                    error = null
                }
            }

            IdpLoginAction.OBTAIN_USER_INFO_FAIL -> {
                newState = getState().apply {
                    // The user is left as it was, so a failure after an earlier login keeps the
                    // old user alongside the new error.
                    error = data as String?
                }
            }

            IdpLoginAction.CLEAR_LOGIN -> {
                newState = getState().apply {
                    idpUser = null
                    error = null
                }
            }
        }

        return newState
    }
}
