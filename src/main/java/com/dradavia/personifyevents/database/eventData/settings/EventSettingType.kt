/*
 * Keys of EventDetailsState's settings map, with DbGuid the only key.
 */
package com.dradavia.personifyevents.database.eventData.settings

enum class EventSettingType {
    DbGuid
}
