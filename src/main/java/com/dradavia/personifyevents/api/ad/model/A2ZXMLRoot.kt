/*
 * Maps the ad service's XML reply onto mutable Simple XML classes, nested as root, event data, ad
 * list and ads. Every element is optional and unknown elements are ignored, so a missing part
 * arrives as null rather than failing the parse.
 */
package com.dradavia.personifyevents.api.ad.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The A2Z service's answer for an event's ads: the rotate time in seconds and the banners.
 */
@Root(name = "A2ZXML", strict = false)
class A2ZXMLRoot {
    @field:Element(required = false)
    var eventData: EventData? = null
}

@Root(strict = false)
class EventData {
    /**
     * Kept as text; any conversion to a number happens outside these classes.
     */
    @field:Element(required = false)
    var adRotateTime: String? = null

    @field:Element(required = false)
    var adList: AdList? = null
}

@Root(strict = false)
class AdList {
    /**
     * inline means the ad entries sit directly inside adList, with no extra wrapper element.
     */
    @field:ElementList(entry = "ad", inline = true, required = false)
    var ad: List<Ad>? = null
}

@Root(strict = false)
class Ad {
    @field:Element(required = false)
    var bannerID: String? = null

    @field:Element(required = false)
    var defaultURL: String? = null

    @field:Element(required = false)
    var boothID: String? = null

    @field:Element(required = false)
    var adURL: String? = null
}
