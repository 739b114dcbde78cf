/*
 * Contract for deleting one user's favorite booth, given by user and booth ID.
 */
package com.dradavia.personifyevents.api.community.userFav.deleteUserFav

import com.dradavia.personifyevents.business.eventDetails.exhibitors.model.CommFavSync

interface ICommUserFavDeleter {
    suspend fun deleteFav(commFavSync: CommFavSync): CommUserFavDeleter.UserResult
}
