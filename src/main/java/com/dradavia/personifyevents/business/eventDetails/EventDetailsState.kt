package com.dradavia.personifyevents.business.eventDetails

import com.dradavia.personifyevents.constants.AppConstants
import com.dradavia.personifyevents.database.eventData.settings.EventSettingType
import com.dradavia.personifyevents.utils.redux.State

/**
 * The event this build is for. Its settings start empty: nothing here loads event data.
 */
class EventDetailsState : State() {
    val eventId: Int = AppConstants.eventId
    var requireLogin: Boolean = false
    var customization: EventCustomization = EventCustomization()
    val settings: MutableMap<EventSettingType, String> = mutableMapOf()

    fun getSetting(type: EventSettingType): String? = settings[type]
}
