package com.dradavia.personifyevents.utils.redux

/**
 * Listeners are called on the thread that changes the state, the main thread for actions sent
 * through ActionDispatcher.emit.
 */
abstract class State {
    private val listeners = mutableListOf<(IStateKey) -> Unit>()

    fun subscribe(listener: (IStateKey) -> Unit) {
        listeners.add(listener)
    }

    fun unsubscribe(listener: (IStateKey) -> Unit) {
        listeners.remove(listener)
    }

    // A listener may unsubscribe while it is being called, so the loop runs over a copy.
    protected fun stateChanged(key: IStateKey) {
        listeners.toList().forEach { it(key) }
    }
}
