/*
 * Reports which kind of network is active by asking ConnectivityManager for the active network's
 * capabilities and mapping its transport to a NetworkType. Nothing is cached, so each call
 * reflects the network at that moment, and a missing service or no active network gives NONE.
 */
package com.zenvaria.tv.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The kind of network the device is on. */
enum class NetworkType { WIFI, ETHERNET, CELLULAR, OTHER, NONE }

/** Tells which kind of network the device is on now. */
class NetworkMonitor(private val context: Context) {
    fun getNetworkType(): NetworkType {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return NetworkType.NONE
        val capabilities = manager.activeNetwork?.let(manager::getNetworkCapabilities) ?: return NetworkType.NONE
        return when {
            // The checks run in this order, so a network reporting several transports counts as
            // Ethernet before Wi-Fi before cellular, and any other transport falls to OTHER.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
            else -> NetworkType.OTHER
        }
    }
}
