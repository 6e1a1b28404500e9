package com.syvonix.lib.applet.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/** The running processes of this app, by the activity manager. */
object ProcessUtils {

    private fun processes(context: Context): List<ActivityManager.RunningAppProcessInfo> =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses ?: listOf()

    @JvmStatic
    fun getProcessName(context: Context): String? =
        processes(context).firstOrNull { it.pid == Process.myPid() }?.processName

    /** What follows the ':' of the process's name ("" for the main process or an unknown pid). */
    @JvmStatic
    fun getProcessSuffix(context: Context, pid: Int): String =
        processes(context).firstOrNull { it.pid == pid }?.processName?.substringAfter(':', "") ?: ""

    @JvmStatic
    fun isProcessAlive(context: Context, pid: Int): Boolean = processes(context).any { it.pid == pid }
}
