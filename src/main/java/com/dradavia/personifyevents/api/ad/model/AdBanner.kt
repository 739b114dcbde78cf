/*
 * One ad banner as the app uses it, each field possibly null.
 */
package com.dradavia.personifyevents.api.ad.model

data class AdBanner(val bannerID: String?, val defaultURL: String?, val boothID: String?, val adURL: String?)
