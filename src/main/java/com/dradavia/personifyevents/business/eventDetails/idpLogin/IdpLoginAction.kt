package com.dradavia.personifyevents.business.eventDetails.idpLogin

import com.dradavia.personifyevents.utils.redux.IAction

/**
 * Only OBTAIN_USER_INFO_SUCCESS, OBTAIN_USER_INFO_FAIL and CLEAR_LOGIN change state in
 * IdpLoginReducer.
 */
enum class IdpLoginAction : IAction {
    START_IDP_LOGIN, OBTAIN_USER_INFO, OBTAIN_USER_INFO_SUCCESS, OBTAIN_USER_INFO_FAIL, LOGOUT_USER, CLEAR_LOGIN
}
