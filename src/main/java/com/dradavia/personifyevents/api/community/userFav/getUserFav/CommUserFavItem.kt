/*
 * One stored favorite: a user ID and a booth ID, both nullable.
 */
package com.dradavia.personifyevents.api.community.userFav.getUserFav

data class CommUserFavItem(val userId: Int?, val boothId: Int?)
