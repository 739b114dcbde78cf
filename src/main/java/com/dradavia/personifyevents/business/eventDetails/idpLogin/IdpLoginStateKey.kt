/*
 * Names which IdpLoginState property changed when stateChanged is called.
 */
package com.dradavia.personifyevents.business.eventDetails.idpLogin

import com.dradavia.personifyevents.utils.redux.IStateKey

enum class IdpLoginStateKey : IStateKey{
    ERROR,
    IDP_USER
}
