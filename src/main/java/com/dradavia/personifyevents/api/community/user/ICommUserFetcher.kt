/*
 * Contract for fetching the community user for one event ID.
 */
package com.dradavia.personifyevents.api.community.user

interface ICommUserFetcher {
    suspend fun fetchUser(eventId: Int): CommUserFetcher.UserResult
}
