/*
 * Contract for sending one user's favorite booth, given by user and booth ID.
 */
package com.dradavia.personifyevents.api.community.userFav.sendUserFav

import com.dradavia.personifyevents.business.eventDetails.exhibitors.model.CommFavSync

interface IPostCommUserFavService {
    suspend fun postFav(commFavSync: CommFavSync): PostCommUserFavService.UserResult
}
