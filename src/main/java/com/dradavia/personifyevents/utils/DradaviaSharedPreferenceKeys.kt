package com.dradavia.personifyevents.utils

/**
 * Each value is a key in the DradaviaSharedPreference file; changing a string leaves data already
 * saved under the old one unreachable.
 */
object DradaviaSharedPreferenceKeys {

    const val SERVICE_SESSION_ID = "serviceSessionId"
    const val CONTACT_ID = "contactId"
    const val COMM_USER_ID = "commUserId"
    const val USER_ID = "userId"
    const val USER_SESSION = "userSession"
    const val SHOWN_SHORTCUT_EVENT_LIST ="shownShortcutEventList"
    const val EVENT_PORTAL_URL ="eventportalurl"
}
