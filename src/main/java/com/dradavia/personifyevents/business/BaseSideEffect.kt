/*
 * Side effects share this error path: an AppError is also posted to the main looper as a
 * SEND_ERROR action, and every throwable is logged.
 */
package com.dradavia.personifyevents.business

import com.dradavia.personifyevents.business.error.ErrorAction.SEND_ERROR
import com.dradavia.personifyevents.error.AppError
import com.dradavia.personifyevents.utils.redux.ActionDispatcher
import com.dradavia.personifyevents.utils.redux.Logger

abstract class BaseSideEffect {

    protected fun handleError(e: Throwable) {
        if (e is AppError) ActionDispatcher.emit(SEND_ERROR, e)
        Logger.logError(e)
    }
}
