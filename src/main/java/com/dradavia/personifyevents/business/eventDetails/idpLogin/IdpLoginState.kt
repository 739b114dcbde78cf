/*
 * Holds the login error and user as observable properties. Every assignment, even of an equal
 * value, calls stateChanged with that property's key, while constructor values start without
 * notifying.
 */
package com.dradavia.personifyevents.business.eventDetails.idpLogin

import com.dradavia.personifyevents.api.idpLogin.IdpUserDetail
import com.dradavia.personifyevents.utils.redux.State
import kotlin.properties.Delegates

data class IdpLoginState(private val initError: String? = null, private val initUser: IdpUserDetail? = null) : State() {
    var error: String? by Delegates.observable(initError) { _, _, _ ->
        stateChanged(IdpLoginStateKey.ERROR)
    }
    var idpUser : IdpUserDetail? by Delegates.observable(initUser) { _, _, _ ->
        stateChanged(IdpLoginStateKey.IDP_USER)
    }
}
