/*
 * An access token and when it expires, both possibly null.
 */
package com.dradavia.personifyevents.api.community.auth.model

data class CommAuthToken(val access_token: String? = null, val expiresAt: Long? = null)
