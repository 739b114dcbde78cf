/*
 * A community user, identified only by an integer ID.
 */
package com.dradavia.personifyevents.api.community.user

data class CommUser(val userId: Int)
