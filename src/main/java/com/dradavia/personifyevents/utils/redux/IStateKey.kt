/*
 * Marker type handed to state listeners when stateChanged runs.
 */
package com.dradavia.personifyevents.utils.redux

interface IStateKey
