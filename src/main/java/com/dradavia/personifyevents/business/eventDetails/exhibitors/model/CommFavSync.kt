/*
 * One user-and-booth favorite pair to send or delete, both nullable.
 */
package com.dradavia.personifyevents.business.eventDetails.exhibitors.model

data class CommFavSync(val userId: Int?, val boothId: Int?)
