/*
 * Contract for asking whether the device currently has network connectivity.
 */
package com.dradavia.personifyevents.utils

interface INetworkMonitor {
    fun isConnected(): Boolean
}
