/*
 * Marker for anything dispatched through ActionDispatcher; it has no members.
 */
package com.dradavia.personifyevents.utils.redux

interface IAction
