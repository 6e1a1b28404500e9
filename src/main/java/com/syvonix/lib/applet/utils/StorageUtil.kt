package com.syvonix.lib.applet.utils

import android.content.Context
import java.io.File

/**
 * Where the runtime keeps its files under the app's files directory: the JS framework (unpacked,
 * and its downloaded archives) and each applet's source, temporary and data folders.
 */
object StorageUtil {

    @JvmStatic
    fun getMiniAppRootDir(context: Context): File = File(context.filesDir, "finapplet/apps")

    @JvmStatic
    fun getMiniAppDataDir(context: Context): File = File(context.filesDir, "finapplet/data")

    @JvmStatic
    fun getMiniAppSourceDir(context: Context, appId: String): File = File(getMiniAppRootDir(context), "$appId/source")

    @JvmStatic
    fun getMiniAppTempDir(context: Context, appId: String): File = File(getMiniAppRootDir(context), "$appId/temp")

    @JvmStatic
    fun getFrameworkDir(context: Context): File = File(context.filesDir, "finapplet/framework")

    @JvmStatic
    fun getFrameworkArchivesPath(context: Context): String = File(context.filesDir, "finapplet/framework-archives").absolutePath

    /** The framework counts as installed once its folder holds unpacked files. */
    @JvmStatic
    fun isFrameworkInstalled(context: Context): Boolean = !getFrameworkDir(context).list().isNullOrEmpty()
}
