/*
 * Formats a date as year-month-day with 24-hour time for analytics, and turns any object into JSON
 * with Gson.
 */
package com.wildapricot.appformembers.Utils

import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Extensions {
    fun Date.toAnalyticsDateFormat(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(this)

    fun Any.toJson(): String = Gson().toJson(this)
}
