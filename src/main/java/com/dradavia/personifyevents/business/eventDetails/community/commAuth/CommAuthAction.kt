/*
 * Actions for a community token request that succeeded or failed.
 */
package com.dradavia.personifyevents.business.eventDetails.community.commAuth

import com.dradavia.personifyevents.utils.redux.IAction

enum class CommAuthAction : IAction {
    OBTAIN_TOKEN_SUCCESS, OBTAIN_TOKEN_FAIL
}
