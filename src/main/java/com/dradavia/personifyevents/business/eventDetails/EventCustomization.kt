/*
 * Optional theme and title colors for an event, unset by default.
 */
package com.dradavia.personifyevents.business.eventDetails

data class EventCustomization(val themeColor: Int? = null, val titleColor: Int? = null)
