/*
 * Builds endpoint URL strings for several remote services by appending path segments to a few
 * fixed base addresses. Each method is a plain string template that inserts its arguments verbatim
 * with no encoding, so a value containing a slash or space changes the resulting path. Event data,
 * login, session and contact endpoints all share one service address, while images, floor plans,
 * videos, notifications and identity endpoints use their own bases. No call order matters because
 * every method only reads these private fields.
 */
package com.dradavia.personifyevents.api

// Singleton for constructing API urls
object ApiUrlBuilder {

    private var apiBaseUrl = "https://mobile-api.expo-vendor.example"
    private val streamingVideoBaseUrl = "https://streamingvideo.expo-vendor.example/videos"
    private val a2zBaseUrl = "https://s31.expo-vendor.example/a2zExpoService"
    /**
     * Derived from a2zBaseUrl, so the service endpoints and the floor-plan image path change
     * together if that base changes.
     */
    private val a2zUrl = "$a2zBaseUrl/a2zExpoService.svc"
    private val chirpeUrl = "https://www.event-app.example/MobileInterface"

    fun getEventsUrl(containerId: String): String {
        return "$a2zUrl/GetAppEvents/$containerId"
    }

    fun getEventDbUrl(eventId: Int): String {
        return "$a2zUrl/getdatabaseformobile/$eventId"
    }

    fun getEventImgUrl(eventId: Int, imageName: String): String {
        return "$chirpeUrl/$eventId/$imageName.png"
    }

    fun getWasDbUpdatedSinceUrl(eventId: Int, lastUpdated: String): String {
        return "$a2zUrl/databaseupdateAvailable/$eventId/$lastUpdated"
    }

    fun getEventMapUrl(dbGuid: String, imageName: String): String {
        // Example: dbGuid "abc" and imageName "hall.png" give ".../Floorplan/Images/abc_hall.png";
        // the braces stop Kotlin from reading "dbGuid_" as one variable name.
        return "$a2zBaseUrl/Floorplan/Images/${dbGuid}_$imageName"
    }

    fun getContainerSplashUrl(): String {
        return "$apiBaseUrl/RemoteProcedure/GetContainerSplash"
    }

    fun getStreamingVideoUrl(assetId: String): String {
        return "$streamingVideoBaseUrl/$assetId/play.mp4"
    }

    fun getStreamingVideoScreenshotUrl(assetId: String, width: Int): String {
        // The width is placed before "w.jpg", so a width of 320 requests
        // ".../screenshots/320w.jpg".
        return "$streamingVideoBaseUrl/$assetId/screenshots/${width}w.jpg"
    }

    fun getPushNotificationUrl(): String {
        return "$apiBaseUrl/PushNotificationSubscription"
    }

    fun getEventDetailUrl(eventId:Int): String {
        return "$a2zUrl/getchirpeevent/$eventId"
    }

    fun getSplash(eventId:Int, imageName: String): String {
        // Uses the same folder as getEventImgUrl but adds "-portrait" before the extension, so
        // imageName "splash" gives ".../splash-portrait.png".
        return "$chirpeUrl/$eventId/$imageName-portrait.png"
    }

    fun getServiceSessionIdUrl(dbGuid: String, androidId: String, androidContactId: String): String {
        return "$a2zUrl/getSession/$dbGuid/$androidId/$androidContactId"
    }

    // sessionId, eventId and badge number
    fun loginWithBadgeIdUrl(sessionId: String, eventId: String, badgeNumber: String): String {
        // The literal segment "IntegrationName" is always sent between the event id and the badge
        // number.
        return "$a2zUrl/doLoginWithBadgeID/$sessionId/$eventId/IntegrationName/$badgeNumber"
    }

    fun loginWithEmailIdUrl(sessionId: String): String {
        return "$a2zUrl/performLogin/$sessionId"
    }

    fun getContactDetailsUrl(sessionId: String, contactId: String): String {
        return "$a2zUrl/getcontactdetails/$sessionId/$contactId"
    }

    fun sendForgotPasswordRequestUrl(sessionId: String, emailId: String, externalEventId: String): String {
        return "$a2zUrl/ForgotPassword/$sessionId/$emailId/$externalEventId"
    }

    fun getNotificationsUrl(): String {
        return "$apiBaseUrl/Notifications/GetList"
    }

    fun getIdpAuthUrl(): String {
        return "https://prod.auth-provider.example/connect/authorize"
    }

    fun getIdpUserInfoUrl(): String {
        return "https://prod.auth-provider.example/connect/userinfo"
    }
}
