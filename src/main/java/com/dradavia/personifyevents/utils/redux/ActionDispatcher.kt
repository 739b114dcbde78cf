package com.dradavia.personifyevents.utils.redux

import android.os.Handler
import android.os.Looper
import com.dradavia.personifyevents.utils.F
import org.kodein.di.generic.instance

object ActionDispatcher {

    /**
     * Runs the reducers, then the side effects, on the calling thread.
     */
    fun emitSync(action: IAction, data: Any? = null) {
        val store: Store = F.serviceLocator!!.instance()
        store.reducers.values.forEach { it.dispatch(action, data) }
        store.sideEffects(action, data)
    }

    /**
     * Side effects emit from background coroutines and states drive views, so the action is run
     * on the main looper.
     */
    fun emit(action: IAction, data: Any? = null) {
        Handler(Looper.getMainLooper()).post { emitSync(action, data) }
    }
}
