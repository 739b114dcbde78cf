/*
 * Actions for clearing navigation history and setting the current destination.
 */
package com.dradavia.personifyevents.business.eventDetails.navigation

import com.dradavia.personifyevents.utils.redux.IAction

enum class NavigationAction : IAction {
    REMOVE_ALL_NAV_ID_FROM_HISTORY, SET_CURRENT_NAV_ID
}
