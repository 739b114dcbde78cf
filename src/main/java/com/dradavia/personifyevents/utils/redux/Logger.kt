/*
 * Writes errors with their stack traces to Android's log under one tag.
 */
package com.dradavia.personifyevents.utils.redux

import android.util.Log

object Logger {
    fun logError(error: Throwable) {
        Log.e("DradaviaEvents", error.message, error)
    }
}
