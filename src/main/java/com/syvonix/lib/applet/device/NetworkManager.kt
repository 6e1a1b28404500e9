/*
 * Provides top-level helpers, exposed to Java as the NetworkManager class, that report the
 * device's first non-loopback IPv4 address and classify the active connection as WIFI or a mobile
 * generation label. isWifi builds on getNetworkType, and the helpers report failure or an unknown
 * state with null or false instead of throwing.
 */
@file:JvmName("NetworkManager")

package com.syvonix.lib.applet.device

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

import com.syvonix.lib.applet.client.FinAppTrace

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

/**
 * 获取本设备上的任何网络接口都没有设置回送地址的IP地址
 */
fun getLocalIpAddress(): String? {
    // Interfaces and their addresses are scanned in enumeration order, and the first IPv4 address
    // that is not loopback is returned. IPv6 addresses are skipped, and null is returned when
    // there is no match or a SocketException occurs.
    try {
        val en = NetworkInterface.getNetworkInterfaces()
        while (en.hasMoreElements()) {
            val networkInterface = en.nextElement()
            val enumIpAddress = networkInterface.inetAddresses
            while (enumIpAddress.hasMoreElements()) {
                val inetAddress = enumIpAddress.nextElement()
                if (!inetAddress.isLoopbackAddress) {
                    if (inetAddress is Inet4Address) {
                        return inetAddress.getHostAddress().toString()
                    }
                }
            }
        }
    } catch (ex: SocketException) {
        ex.printStackTrace()
    }

    return null
}

/**
 * The result is "WIFI", "2G", "3G", "4G" or "5G". No active network, a network that is neither
 * connected nor connecting, other transport types and unlisted mobile subtypes all give null.
 * Example: a mobile network with subtype LTE gives "4G".
 */
fun getNetworkType(context: Context): String? {
    val connectivityManager = context
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    var networkType: String? = null
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    if (activeNetworkInfo == null) {
        FinAppTrace.d("NetworkManager", "activeNetworkInfo is null")
        return networkType
    }
    val activeNetworkInfoAvailable = activeNetworkInfo.isConnectedOrConnecting
    if (activeNetworkInfoAvailable) {
        val activeNetworkInfoType = activeNetworkInfo.type
        FinAppTrace.d("NetworkManager", "activeNetworkInfoType : $activeNetworkInfoType")
        if (activeNetworkInfoType == ConnectivityManager.TYPE_WIFI) { //wifi环境
            networkType = "WIFI"
        } else if (activeNetworkInfoType == ConnectivityManager.TYPE_MOBILE) {
            val activeNetworkInfoSubtype = activeNetworkInfo.subtype
            FinAppTrace.d("NetworkManager", "activeNetworkInfoSubtype : $activeNetworkInfoSubtype")
            // networkType is still null at this point, so the else branch keeps unlisted subtypes
            // null.
            networkType = when (activeNetworkInfoSubtype) {
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> "2G"
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_HSPAP -> "3G"
                TelephonyManager.NETWORK_TYPE_LTE -> "4G"
                TelephonyManager.NETWORK_TYPE_NR -> "5G"
                else -> networkType
            }
        }
    } else {
        FinAppTrace.d("NetworkManager", "activeNetworkInfo is not connected or Connecting")
    }
    return networkType
}

/**
 * Returns true only for the exact string "WIFI", so a null from getNetworkType gives false.
 */
fun isWifi(context: Context): Boolean {
    return "WIFI" == getNetworkType(context)
}
