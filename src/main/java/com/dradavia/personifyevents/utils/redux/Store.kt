package com.dradavia.personifyevents.utils.redux

import kotlin.reflect.KClass

/**
 * Each reducer is found by the class of its state; sideEffects runs after them for every action.
 */
class Store(val reducers: Map<KClass<out State>, Reducer<out State>>, val sideEffects: (IAction, Any?) -> Unit)
