/*
 * Contract for fetching all favorites stored for one user ID.
 */
package com.dradavia.personifyevents.api.community.userFav.getUserFav

interface ICommUserFavFetcher {
    suspend fun fetchUserFavorites(userID: Int): CommUserFavFetcher.UserResult
}
