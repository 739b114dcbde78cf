/*
 * Contract for the analytics flow: first a user ID, then a session ID for that user, then events
 * tracked under both; any result may be null.
 */
package com.dradavia.personifyevents.api.analytics

import com.dradavia.personifyevents.api.analytics.model.Event

interface IAnalyticsFetcher {
    suspend fun getUserId(): AnalyticsFetcher.AnalyticsResult?
    suspend fun getSessionId(userId: String, dbGuid: String): AnalyticsFetcher.AnalyticsResult?
    suspend fun trackEvent(userId: String, sessionId: String, dbGuid: String, analyticEvent: Event, eventId: String): AnalyticsFetcher.AnalyticsResult?
}
