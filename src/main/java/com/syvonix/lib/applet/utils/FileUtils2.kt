package com.syvonix.lib.applet.utils

import android.content.Context
import java.io.File

/** The folders of downloaded applet archives (one per user below it) and of cached files. */
object FileUtils2 {

    /** Ends with a separator: the user's folder name is appended to it. */
    @JvmStatic
    fun getAppletRootDir(context: Context): String = File(context.filesDir, "finapplet/archives").absolutePath + File.separator

    @JvmStatic
    fun getCacheDir(context: Context): File = File(context.cacheDir, "finapplet").apply { mkdirs() }
}
