/*
 * Reads the active network from ConnectivityManager to answer three questions: is the device
 * connected, is the link fast, and which kind of link it is as an Int code. Each call queries the
 * system again. A null context or a missing service counts as not connected.
 */
package com.obvaza.android.app.utils.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

object NetworkUtil {
    const val TYPE_NOT_CONNECTED = 0
    const val TYPE_WIFI = 1
    const val TYPE_MOBILE = 2

    /**
     * Mobile subtypes that count as slow; any other subtype, including unknown ones, counts as
     * fast.
     */
    private val SLOW_TYPES = setOf(
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
        TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
        TelephonyManager.NETWORK_TYPE_IDEN
    )

    private fun activeNetwork(context: Context?): NetworkInfo? =
        (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

    fun isNetworkAvailable(context: Context?): Boolean = activeNetwork(context)?.isConnected == true

    fun isInternetFast(context: Context?): Boolean {
        val info = activeNetwork(context) ?: return false
        // Non-mobile connections such as Wi-Fi always count as fast; only mobile links are checked
        // against SLOW_TYPES.
        return info.isConnected && (info.type != ConnectivityManager.TYPE_MOBILE || info.subtype !in SLOW_TYPES)
    }

    fun getConnectivityStatus(context: Context?): Int {
        val info = activeNetwork(context)
        return when {
            info == null || !info.isConnected -> TYPE_NOT_CONNECTED
            info.type == ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
            else -> TYPE_MOBILE
        }
    }
}
