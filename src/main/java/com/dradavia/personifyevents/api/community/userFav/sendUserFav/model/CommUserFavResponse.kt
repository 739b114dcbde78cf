/*
 * The reply to a sent favorite: user and booth ID, both nullable.
 */
package com.dradavia.personifyevents.api.community.userFav.sendUserFav.model

data class CommUserFavResponse(val userId: Int?, val boothId: Int?)
