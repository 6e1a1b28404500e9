package com.syvonix.lib.applet.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build

/** The host app's name, package and version. */
object AppInfoUtils {

    private fun info(context: Context): PackageInfo? = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getAppName(context: Context): String? = context.applicationInfo.loadLabel(context.packageManager).toString()

    @JvmStatic
    fun getAppId(context: Context): String = context.packageName

    @JvmStatic
    fun getVersionName(context: Context): String? = info(context)?.versionName

    @JvmStatic
    fun getAppVersion(context: Context): String? = getVersionName(context)

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): String? = info(context)?.let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else it.versionCode.toLong()
    }?.toString()

    /** The host's name as the applet's "about" screen shows it. */
    @JvmStatic
    fun getBindName(context: Context): String? = getAppName(context)
}
