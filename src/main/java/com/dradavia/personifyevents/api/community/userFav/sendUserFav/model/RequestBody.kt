/*
 * A request body that carries only a user ID.
 */
package com.dradavia.personifyevents.api.community.userFav.sendUserFav.model

data class RequestBody(val userId: Int)
