/*
 * Reports connectivity from the state of the active network, read through ConnectivityManager.
 */
package com.dradavia.personifyevents.utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkMonitor(private val context: Context) : INetworkMonitor {

    override fun isConnected(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, as in the tests' offline mode, gives false.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
