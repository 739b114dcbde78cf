/*
 * The event ID and IdP access token used to request the user's info.
 */
package com.dradavia.personifyevents.api.idpLogin

data class IdpLoginUserInfo(val eventId: Int, val accessToken: String?)
