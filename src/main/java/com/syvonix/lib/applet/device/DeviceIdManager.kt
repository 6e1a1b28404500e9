/*
 * Builds device identifiers from Android system services: a unique id from ANDROID_ID (or a
 * generated UUID kept in preferences) plus a hash of brand and model, IMEI strings read by a
 * method chosen by API level, and the Wi-Fi MAC address. The telephony and Wi-Fi managers are
 * created lazily from the application context on first use. IMEI reading needs READ_PHONE_STATE;
 * when it is missing and the context is an Activity, a permission request is started and null is
 * returned at once, so the caller must call again after the grant. Failures are printed and turned
 * into null or an empty string rather than thrown.
 */
package com.syvonix.lib.applet.device

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.display.NumberUtils
import com.syvonix.lib.applet.utils.Md5Utils
import com.syvonix.lib.applet.utils.checkPermissions
import com.syvonix.lib.applet.utils.isPermissionGranted
import com.syvonix.lib.applet.utils.PreferenceDelegate

import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.lang.reflect.InvocationTargetException
import java.net.NetworkInterface
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.UUID

class DeviceIdManager(private val context: Context) {

    companion object {

        private const val TAG = "DeviceIdManager"

    }

    private val telephonyManager: TelephonyManager by lazy {
        context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }

    private val wifiManager: WifiManager by lazy {
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    // 存储人为生成的android id
    private var artificialAndroidId by PreferenceDelegate(context, "artificialAndroidId", "")

    /**
     * 用于获取设备唯一Id
     */
    @SuppressLint("HardwareIds")
    fun getUniqueId(): String {
        // ANDROID_ID can come back null or blank. In that case the persisted artificial id is
        // used, and a new random UUID is generated and stored only when that is also blank, so
        // later calls reuse the same fallback.
        var androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (androidId.isNullOrBlank()) {
            FinAppTrace.d(TAG, "get android id failed")
            androidId = artificialAndroidId
            if (androidId.isNullOrBlank()) {
                // 使用uuid人为生成
                androidId = UUID.randomUUID().toString()
                artificialAndroidId = androidId
            }
            FinAppTrace.d(TAG, "artificial android id : $artificialAndroidId")
        }
        val devIDShort = Build.BRAND + Build.MODEL

        // The result is the id followed by characters 8 to 23 (16 characters) of the MD5 string of
        // brand plus model.
        return androidId + Md5Utils.getMD5String(devIDShort).substring(8, 24)
    }

    /**
     * Picks the source by API level: below 23 the single legacy device id, 23 to 25 the
     * system-property map, 26 and up the getImei map. Both maps are reduced to one string by
     * pickImei, and null means the permission is missing or nothing was readable.
     */
    fun getImei2(): String? {
        val idStr: String? = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
                deviceIdLegacy
            }
            else -> {
                val map = when {
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> {
                        val imeiMap = propertiesImeiMap
                        imeiMap
                    }
                    else -> {
                        val imeiMap = imeiMap
                        imeiMap
                    }
                }

                pickImei(map)
            }
        }
        return idStr
    }

    /**
     * Get device mac
     */
    fun getMacAddress(): String? {
        // The range M..M matches only API 23, so the shell read is used for that level alone;
        // levels above 23 enumerate network interfaces.
        return when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> macFromWifiInfo
            Build.VERSION.SDK_INT in Build.VERSION_CODES.M..Build.VERSION_CODES.M -> macFromShell
            else -> macFromInterfaces // > MARSHMELLOW
        }
    }

    @get:TargetApi(Build.VERSION_CODES.M)
    @get:SuppressLint("PrivateApi", "MissingPermission", "HardwareIds")
    private val propertiesImeiMap: Map<String, String?>?
        get() {
            // This returns null even when a request is launched, because the grant result is not
            // waited for.
            if (!context.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
                if (context is Activity) {
                    context.checkPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE))
                }
                return null
            }
            val imeiMap = HashMap<String, String?>()
            try {
                // android.os.SystemProperties is reached by reflection; get(key, default) returns
                // the given empty default when a property is unset.
                val clazz = Class.forName("android.os.SystemProperties")
                val m = clazz.getMethod("get", String::class.java, String::class.java)
                val rilImeiTmp = m.invoke(null, "ril.gsm.imei", "") as? String
                val meiTmp = m.invoke(null, "ril.cdma.meid", "") as? String
                // meid is stored in the map, but pickImei reads only imei1 and imei2.
                imeiMap["meid"] = meiTmp
                if (rilImeiTmp.isNullOrBlank()) {
                    imeiMap["imei1"] = telephonyManager.getDeviceId(0)
                    imeiMap["imei2"] = telephonyManager.getDeviceId(1)
                } else {
                    // The property can hold both slots separated by a comma: "A,B" gives imei1 A
                    // and imei2 B, while a single value leaves slot 1 to getDeviceId(1).
                    val rilImeiSplit = rilImeiTmp.split(",".toRegex()).toTypedArray()
                    if (rilImeiSplit.isNotEmpty()) {
                        val imeiTmp = rilImeiSplit[0]
                        imeiMap["imei1"] = imeiTmp
                        if (rilImeiSplit.size > 1) {
                            val imeiTmp2 = rilImeiSplit[1]
                            imeiMap["imei2"] = imeiTmp2
                        } else {
                            val imeiTmp2 = telephonyManager.getDeviceId(1)
                            imeiMap["imei2"] = imeiTmp2
                        }
                    } else {
                        imeiMap["imei1"] = telephonyManager.getDeviceId(0)
                        imeiMap["imei2"] = telephonyManager.getDeviceId(1)
                    }
                }
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
            // A reflection failure keeps whatever entries were already put, so a partly filled or
            // empty map comes back instead of null.
            return imeiMap
        }

    @get:SuppressLint("MissingPermission", "HardwareIds")
    private val deviceIdLegacy: String?
        get() {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) telephonyManager.deviceId else null
        }

    @get:SuppressLint("MissingPermission")
    @get:TargetApi(Build.VERSION_CODES.O)
    private val imeiMap: Map<String, String?>?
        get() {
            if (!context.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
                if (context is Activity) {
                    context.checkPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE))
                }
                return null
            }
            val imeiMap = HashMap<String, String?>()
            try {
                val imei1 = telephonyManager.getImei(0)
                val imei2 = telephonyManager.getImei(1)
                // When neither slot has an IMEI, the MEID is placed under imei1 so that pickImei
                // still returns an id.
                if (imei1.isNullOrBlank() && imei2.isNullOrBlank()) {
                    imeiMap["imei1"] = telephonyManager.meid
                } else {
                    imeiMap["imei1"] = imei1
                    imeiMap["imei2"] = imei2
                }
            } catch (e: SecurityException) {
                // A SecurityException yields null, the same result as a missing permission.
                e.printStackTrace()
                return null
            }
            return imeiMap
        }

    private val macFromShell: String?
        get() {
            try {
                // Reads the wlan0 address file through a child process. The first line read is
                // trimmed and returned, and null comes back on empty output or an IOException.
                val process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address")
                val reader = LineNumberReader(InputStreamReader(process.inputStream))
                var line: String? = ""
                // 读取第一行输出作为mac地址
                while (line != null) {
                    line = reader.readLine()
                    if (line != null) {
                        return line.trim { it <= ' ' }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return null
        }

    @get:SuppressLint(value = ["HardwareIds"])
    private val macFromWifiInfo: String?
        get() {
            return try {
                val wifiInfo = wifiManager.connectionInfo
                // Null connection info or a null MAC gives null, and any exception is also turned
                // into null.
                wifiInfo?.macAddress?.toUpperCase(Locale.getDefault())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    private val macFromInterfaces: String
        get() {
            try {
                var mac = ""
                val networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
                for (networkInterface in networkInterfaces) {
                    // 检查wlan0的mac
                    if (networkInterface.name.equals("wlan0", ignoreCase = true)) {
                        val macBytes = networkInterface.hardwareAddress
                        if (null != macBytes) {
                            val macSB = StringBuilder()
                            for (b in macBytes) {
                                // Each byte becomes two uppercase hex digits plus a colon, and the
                                // trailing colon is then removed; for example, bytes 0x0A and 0x1B
                                // give "0A:1B".
                                macSB.append(String.format("%02X:", b))
                            }
                            if (macSB.isNotBlank()) {
                                macSB.deleteCharAt(macSB.length - 1)
                            }
                            mac = macSB.toString()
                        }
                        break
                    }
                }
                return mac
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

    /**
     * Returns null for a null or empty map or a blank imei1, and imei1 unchanged when imei2 is
     * absent. Otherwise a value counts as valid when it trims to exactly 15 characters. Two valid
     * values have equal lengths, so the comparison is false and they join as "imei1;imei2". One
     * valid value is returned alone, and with neither valid imei1 is returned. Example: imei1
     * "123456789012345" and imei2 "" give "123456789012345".
     */
    private fun pickImei(map: Map<String, String?>?): String? {
        return when {
            map.isNullOrEmpty() -> {
                null
            }
            else -> {
                val imei1Str = map["imei1"]
                if (imei1Str.isNullOrBlank()) {
                    null
                } else {
                    val imei2Str = map["imei2"]
                    var imeiStr = imei1Str
                    if (imei2Str != null) {
                        val imei1Valid = isValidImei(imei1Str)
                        val imei2Valid = isValidImei(imei2Str)
                        imeiStr = when {
                            imei1Valid && imei2Valid -> if (trimmedLength(imei1Str) > trimmedLength(imei2Str)) "$imei2Str;$imei1Str" else "$imei1Str;$imei2Str"
                            imei1Valid && !imei2Valid -> imei1Str
                            imei2Valid && !imei1Valid -> imei2Str
                            else -> imei1Str
                        }
                        imeiStr
                    } else {
                        imeiStr
                    }
                }
            }

        }
    }

    private fun isValidImei(imei: String?): Boolean {
        if (imei == null || imei.isBlank()) {
            return false
        }

        return trimmedLength(imei) == 15
    }

    private fun trimmedLength(str: String?): Int {
        // Trimming drops every character at or below U+0020, not only spaces; a null string passes
        // a null length to NumberUtils.orZero.
        return NumberUtils.orZero(str?.trim { it <= ' ' }?.length).toInt()
    }
}
