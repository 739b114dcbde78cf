/*
 * An event's ad rotate time, possibly absent, and its list of banners.
 */
package com.dradavia.personifyevents.api.ad.model

data class AdSettings(val adRotateTime: Int?, val adBanners: List<AdBanner>)
