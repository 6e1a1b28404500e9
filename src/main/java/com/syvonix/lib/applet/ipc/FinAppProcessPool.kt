/*
 * Keeps a process-wide registry of mini-app processes, keyed by app id, where each entry records a
 * process id, task id, activity name and app id, plus which app is current. Lookups drop entries
 * whose process is no longer alive, and removal needs all four recorded values to match. Home and
 * splash activity names come from a slot index: indexes below 5 name that slot directly, and
 * larger ones draw the next slot from a shared counter wrapped to 0..4. updateProcessCount seeds
 * that counter, and killAllApps tears down tasks and processes and then empties the registry.
 */
package com.syvonix.lib.applet.ipc

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.FinAppSplashActivity
import com.syvonix.lib.applet.utils.ProcessUtils

object FinAppProcessPool {
    
    /**
     * Returns null when the app id is unknown, when FinAppClient.application is null, or when the
     * process has died; in the last case the stale entry is also removed.
     */
    fun getFinAppProcess(appId: String): FinAppProcess? {
        val process = appProcessMap[appId] ?: return null
        FinAppClient.application?.let { context ->
            return if (ProcessUtils.isProcessAlive(context, process.processId)) {
                process
            } else {
                Log.d("FinAppProcessPool", "getFinAppProcess :$process is not exist")
                appProcessMap.remove(appId)
                null
            }
        }
        
        // Reached only without an application context, and the entry then stays in the map
        // unchecked.
        return null
    }

    fun getCurrentAppId(): String? {
        return currentAppId
    }
    
    // Indexes 0..4 map to the declared AppHome activities; others pick the next slot
    fun getAppHomeActivityName(index: Int): String =
        if (index < 5) {
            // Index 2 gives FinAppHomeActivity's class name followed by "$AppHome2", a nested
            // class name, because the dollar sign is escaped into a literal.
            FinAppHomeActivity::class.java.name + "\$AppHome" + index
        } else {
            nextAppHomeActivityName()
        }
    
    /**
     * Replaces any earlier entry for the same app id and makes this app the current one.
     */
    fun addApp(processId: Int, taskId: Int, activityName: String, appId: String) {
        currentAppId = appId
        appProcessMap[appId] = FinAppProcess(processId, taskId, activityName, appId)
        Log.d("FinAppProcessPool", "addApp : $processId & $taskId & $activityName & $appId")
    }
    
    /**
     * Seeds the slot counter from the running processes that pass the FinApp name check, so three
     * such processes make the next slot 3.
     */
    fun updateProcessCount(application: Application) {
        processIndex =
            (application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
                .filter { FinAppProcess.CREATOR.isFinAppProcessName(it.processName) }.size
    }
    
    /**
     * Volatile so that a value written by updateProcessCount is seen by threads that later call
     * nextIndex.
     */
    @Volatile
    private var processIndex = 0
    
    private var currentAppId: String? = null
    
    private val appProcessMap = HashMap<String, FinAppProcess>(5)
    
    /**
     * Returns the counter before incrementing it, wrapped into 0..4, so a counter of 7 yields slot
     * 2 and leaves 8.
     */
    private fun nextIndex(): Int {
        val index = processIndex % 5
        processIndex++
        return index
    }
    
    fun getAppSplashActivityName(index: Int): String =
        if (index < 5) {
            FinAppSplashActivity::class.java.name + "\$AppSplash" + index
        } else {
            nextAppSplashActivityName()
        }
    
    /**
     * Copies the values into a new list, so callers get a snapshot rather than a live view of the
     * map.
     */
    fun getAppProcesses(): List<FinAppProcess> {
        val processes = ArrayList<FinAppProcess>(appProcessMap.size)
        for ((_, v) in appProcessMap) {
            processes.add(v)
        }
        return processes
    }
    
    /**
     * Removes only an exact match, so a late call for an app that has been relaunched with another
     * process or task leaves the newer entry in place.
     */
    fun removeApp(processId: Int, taskId: Int, activityName: String, appId: String) {
        val process = appProcessMap[appId]
        if (process != null) {
            if (process.processId == processId && process.taskId == taskId
                && process.activityName == activityName && process.appId == appId
            ) {
                appProcessMap.remove(appId)
                Log.d("FinAppProcessPool", "removeApp : $processId & $taskId & $activityName & $appId")
            }
        }
    }
    
    fun setCurrentAppId(appId: String) {
        currentAppId = appId
        Log.d("FinAppProcessPool", "setCurrentAppId : $appId")
    }
    
    /**
     * nextIndex always returns 0..4, so getAppHomeActivityName takes its direct branch and the
     * mutual call ends after one step.
     */
    fun nextAppHomeActivityName(): String = getAppHomeActivityName(nextIndex())

    fun nextAppSplashActivityName(): String = getAppSplashActivityName(nextIndex())

    fun killAllApps() {
        FinAppClient.application?.let { context ->
            val taskIds = appProcessMap.map { it.value.taskId }
            val mgr = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Task listing needs Lollipop or later, and on older versions only the processes
                // are killed.
                val appTasks: List<ActivityManager.AppTask> = mgr.appTasks.filter { taskIds.contains(it.taskInfo.id) }
                appTasks.forEach { it.finishAndRemoveTask() }
            }
            // Kills every running process that passes the name check, including processes that
            // were never added to the map.
            val processes = mgr.runningAppProcesses.filter { FinAppProcess.CREATOR.isFinAppProcessName(it.processName) }
            processes.forEach { Process.killProcess(it.pid) }
            appProcessMap.clear()
        }
    }
}
