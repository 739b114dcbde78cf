/*
 * The page and value fields of one tracked activity, sent in the tracking form.
 */
package com.dradavia.personifyevents.api.analytics.model

data class Event(
    val currentPage: String,
    val referrer: String,
    val activityCategory: String,
    val activity: String,
    val value: String,
    val valueString: String
)
