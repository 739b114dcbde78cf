/*
 * Holds one state and replaces it on each dispatch with whatever reduce returns; the base reduce
 * returns the state unchanged.
 */
package com.dradavia.personifyevents.utils.redux

open class Reducer<S : State>(initialState: S) {
    private var state: S = initialState

    fun getState(): S = state

    fun obtainState(): State = state

    open fun reduce(action: IAction, data: Any?): State = state

    @Suppress("UNCHECKED_CAST")
    internal fun dispatch(action: IAction, data: Any?) {
        state = reduce(action, data) as S
    }
}
