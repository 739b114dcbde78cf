/*
 * Contract for loading one event's ad settings; the result may be null.
 */
package com.dradavia.personifyevents.api.ad

interface IAdFetcher {
    suspend fun fetchAdSettings(eventId: Int): AdFetcher.AdResult?
}
