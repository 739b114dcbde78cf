/*
 * Contract for fetching a community auth token and for storing one, which may be null.
 */
package com.dradavia.personifyevents.api.community.auth

import com.dradavia.personifyevents.api.community.auth.model.CommAuthToken

interface ICommAuthFetcher {
    suspend fun fetchToken(): CommAuthFetcher.AuthResult
    fun persistToken(token: CommAuthToken?)
}
