package com.dradavia.personifyevents.api.idpLogin

/**
 * linkData is the IdP's redirect, with the token in its fragment.
 */
data class IdpLoginDetails(val eventId: Int, val linkData: String?)
