/*
 * The IdP's user info reply, parsed from JSON: a name and an email.
 */
package com.dradavia.personifyevents.api.idpLogin

data class IdpUserDetail(val name: String?, val email: String?)
