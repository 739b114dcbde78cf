/*
 * Holds one constant default base URL, which ends in a slash.
 */
package com.dradavia.personifyevents.business.network.services

object Service {
    const val DEFAULT_BASE_URL = "https://mobile-api.expo-vendor.example/"
}
