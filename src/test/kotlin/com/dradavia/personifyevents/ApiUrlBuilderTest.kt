/*
 * Checks, as exact strings, the URLs ApiUrlBuilder builds for badge login, floor plan images,
 * event images, the splash image, video screenshots and the IdP authorize endpoint.
 */
package com.dradavia.personifyevents

import com.dradavia.personifyevents.api.ApiUrlBuilder
import org.junit.Assert.assertEquals
import org.junit.Test

class ApiUrlBuilderTest {

    @Test
    fun buildsEndpointUrls() {
        // "s1", "12" and "777" become path segments in that order, with a fixed IntegrationName
        // segment before the last.
        assertEquals(
            "https://s31.expo-vendor.example/a2zExpoService/a2zExpoService.svc/doLoginWithBadgeID/s1/12/IntegrationName/777",
            ApiUrlBuilder.loginWithBadgeIdUrl("s1", "12", "777")
        )
        assertEquals("https://s31.expo-vendor.example/a2zExpoService/Floorplan/Images/abc_map.png", ApiUrlBuilder.getEventMapUrl("abc", "map.png"))
        // The image name "logo" gains ".png", and the splash image below adds "-portrait" before
        // the extension.
        assertEquals("https://www.event-app.example/MobileInterface/12/logo.png", ApiUrlBuilder.getEventImgUrl(12, "logo"))
        assertEquals("https://www.event-app.example/MobileInterface/12/logo-portrait.png", ApiUrlBuilder.getSplash(12, "logo"))
        assertEquals("https://streamingvideo.expo-vendor.example/videos/v9/screenshots/320w.jpg", ApiUrlBuilder.getStreamingVideoScreenshotUrl("v9", 320))
        assertEquals("https://prod.auth-provider.example/connect/authorize", ApiUrlBuilder.getIdpAuthUrl())
    }
}
