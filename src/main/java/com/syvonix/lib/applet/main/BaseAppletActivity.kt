/*
 * Base activity for an applet screen. onCreate reads the config and info JSON from the intent,
 * publishes them with this process and task identity into FinAppDataSource, and binds to an AIDL
 * server in the same package. Outgoing server calls go through invokeAidlServerApi, which runs
 * them at once when connected or queues them until onServiceConnected replays them. The server
 * calls back through AidlServerStub, which drops any event whose FinAppProcess does not match this
 * process, task, activity class and app id, then forwards it to open hooks that subclasses
 * override.
 */
package com.syvonix.lib.applet.main

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import android.util.Log
import androidx.core.app.ActivityOptionsCompat
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.domain.DomainChecker
import com.syvonix.lib.applet.modules.imageloader.ImageLoadCallback
import com.syvonix.lib.applet.modules.imageloader.ImageLoadListener
import com.syvonix.lib.applet.modules.imageloader.ImageLoader

import com.syvonix.lib.applet.ipc.AidlServerApi
import com.syvonix.lib.applet.ipc.AppEventListener
import com.syvonix.lib.applet.ipc.FinAppAidlServer
import com.syvonix.lib.applet.ipc.FinAppProcess
import com.syvonix.lib.applet.ipc.IApiCallback
import com.syvonix.lib.applet.ipc.IBitmapCallback
import com.syvonix.lib.applet.rest.model.FinStoreApp
import com.syvonix.lib.applet.widget.LoadingIndicator
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tencent.smtt.sdk.ValueCallback

open class BaseAppletActivity : com.trello.rxlifecycle2.components.support.RxAppCompatActivity() {
    /**
     * Assigned in onCreate only after the intent extras pass validation, and replaced by
     * onNewIntent or applyAppInfo; reading them before onCreate assigns them throws.
     */
    lateinit var mAppId: String
    lateinit var mFinAppConfig: FinAppConfig
    lateinit var mFinAppInfo: FinAppInfo

    /**
     * Set only in onServiceConnected, which is why onDestroy checks isInitialized before touching
     * it.
     */
    private lateinit var appAidlServer: FinAppAidlServer
    /**
     * Gates invokeAidlServerApi: while false, calls are queued instead of run. It is set true
     * before the replay loop so replayed calls execute rather than being queued again.
     */
    private var isServiceConnected = false

    /**
     * One instance is kept so that the object passed to unregisterListener in onDestroy is the
     * same one passed to registerListener.
     */
    private val serverStub = AidlServerStub()

    val gson: Gson = GsonBuilder().create()

    /**
     * Volatile because onAppError can run on a binder thread through dispatchAppError, while other
     * code reads the flag elsewhere.
     */
    @Volatile
    var appActive = true
        private set

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            appAidlServer = FinAppAidlServer.Stub.asInterface(service)
            isServiceConnected = true
            try {
                // The listener is registered before queued calls are replayed, so server events
                // caused by those calls can already reach this activity.
                appAidlServer.registerListener(serverStub)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            Log.d(TAG, "onServiceConnected toBeInvokedAidlServerApi : $aidlServerApis")
            // Replays queued calls in the order they were added. Entries named registerListener or
            // unregisterListener are skipped and then dropped by the clear below.
            for (aidlServerApi in aidlServerApis) {
                when (aidlServerApi.name) {
                    "registerListener",
                    "unregisterListener" -> {
                        //ignore
                    }
                    else -> invokeAidlServerApi(aidlServerApi.name, aidlServerApi.api)
                }
            }
            aidlServerApis.clear()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // appAidlServer keeps its old value, but because the flag is false, later calls are
            // queued until a new connection replays them.
            isServiceConnected = false
            Log.d(TAG, "onServiceDisconnected")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FinAppDataSource.INSTANCE.initOnce(this)

        // Gson returns null for a null or empty extra, which becomes the exception here; malformed
        // JSON throws from fromJson itself. Either way the activity does not start.
        val appConfig = gson.fromJson(
            intent.getStringExtra(FINGEEKS_CONFIG),
            FinAppConfig::class.java
        ) ?: throw IllegalArgumentException("Invalid finAppConfig, start applet failed.")
        val appInfo = gson.fromJson(
            intent.getStringExtra(FINGEEKS_INFO),
            FinAppInfo::class.java
        ) ?: throw IllegalArgumentException("Invalid finAppInfo, start applet failed.")
        val appId = appInfo.appId
        require(!appId.isNullOrEmpty()) { "Invalid appId, start applet failed." }
        FinAppTrace.d(TAG, "Applet [$appId] open")

        // Binding starts before the fields below are assigned. The connection callback arrives
        // later, so the calls it replays see mAppId and mFinAppInfo already set.
        bindAidlService()

        this.mFinAppConfig = appConfig
        this.mFinAppInfo = appInfo
        this.mAppId = appId

        FinAppDataSource.INSTANCE.apply {
            markLaunchStart()
            this.appConfig = this@BaseAppletActivity.mFinAppConfig
            this.appInfo = this@BaseAppletActivity.mFinAppInfo
            // This recorded activity name is what notifyAppCreate and notifyAppDestroy compare
            // against javaClass.name.
            finAppProcess = FinAppProcess(Process.myPid(), taskId, this@BaseAppletActivity.javaClass.name, appId)
            // Must run after mFinAppInfo is assigned, because parseFinStoreApp reads the JSON from
            // mFinAppInfo and not from the map passed in.
            dispatchRuntimeDomain(appInfo.info)
            setWebViewDataDirectorySuffix(this@BaseAppletActivity)
        }

        applyTaskDescription()

        // On a fresh start isServiceConnected is still false, so saveAppInfo is queued and sent
        // when the connection is made.
        notifyAppCreate()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null)
            return

        // Config and info are parsed in separate try blocks, so malformed config JSON does not
        // stop new info from being applied. A blank or missing extra keeps the current value.
        try {
            val stringConfigExtra = intent.getStringExtra(FINGEEKS_CONFIG)
            if (!stringConfigExtra.isNullOrBlank()) {
                val appConfig = gson.fromJson(stringConfigExtra, FinAppConfig::class.java)
                this@BaseAppletActivity.mFinAppConfig = appConfig
                FinAppDataSource.appConfig = this@BaseAppletActivity.mFinAppConfig
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val stringInfoExtra = intent.getStringExtra(FINGEEKS_INFO)
            if (!stringInfoExtra.isNullOrBlank()) {
                val appInfo = gson.fromJson(stringInfoExtra, FinAppInfo::class.java)
                val appId = appInfo.appId
                this@BaseAppletActivity.mFinAppInfo = appInfo
                this@BaseAppletActivity.mAppId = appId

                // Config is republished together with info. Unlike onCreate, there is no
                // markLaunchStart, no WebView suffix and no create notification here.
                FinAppDataSource.INSTANCE.apply {
                    this.appConfig = this@BaseAppletActivity.mFinAppConfig
                    this.appInfo = this@BaseAppletActivity.mFinAppInfo
                    finAppProcess = FinAppProcess(
                        Process.myPid(),
                        this@BaseAppletActivity.taskId,
                        this@BaseAppletActivity.javaClass.name,
                        this@BaseAppletActivity.mAppId
                    )
                    dispatchRuntimeDomain(appInfo.info)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Called first, while the connection is normally still up, so updateAppInfo is sent
        // immediately rather than queued.
        notifyAppDestroy()
        super.onDestroy()
        // Unregistering is attempted only if the server was ever connected and its binder is still
        // alive.
        if (::appAidlServer.isInitialized && appAidlServer.asBinder().isBinderAlive) {
            try {
                appAidlServer.unregisterListener(serverStub)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        unbindService(serviceConnection)
        isServiceConnected = false
    }

    /**
     * FIFO queue of calls made while disconnected. There is no de-duplication, so the same name
     * queued twice runs twice on replay.
     */
    private val aidlServerApis = arrayListOf<AidlServerApi>()

    @SuppressLint("CheckResult")
    fun invokeAidlServerApi(name: String, api: (api: FinAppAidlServer) -> Any) {
        Log.d(TAG, "invokeAidlServerApi $name isServiceConnected : $isServiceConnected")
        if (isServiceConnected) {
            Log.d(TAG, "invokeAidlServerApi $name invoked")
            api(appAidlServer)
            if (name in specialActionApis) {
                moveTaskToBack(true)
            }
        } else {
            aidlServerApis.add(AidlServerApi(name, api))
        }
    }

    open fun onAppInfoLoaded(appInfo: FinAppInfo?) {
    }

    open fun onAppForeground() {

    }

    open fun onAppStateChanged(appInfo: String, appActive: Boolean) {

    }

    open fun onAppBackground() {

    }

    /**
     * By default any matching app event brings this task to the front.
     */
    open fun onAppEvent(event: String?) {
        bringToFront()
    }

    /**
     * Triggered by the server's notifyServiceReady and reports this process identity through
     * setAppInfo.
     */
    open fun onAidlReady() {
        syncApp(this.mAppId)
    }

    /**
     * Subclasses that override this without calling super leave appActive unchanged.
     */
    open fun onAppError(title: String, msg: String) {
        appActive = false
    }

    open fun getAppIcon(): Bitmap? {
        return null
    }

    open fun getAppId(): String {
        return mAppId
    }

    open fun evaluateJs(script: String?, namespace: String?, port: Int, callback: ValueCallback<String>?) {

    }

    /**
     * The title is set synchronously and the indicator is shown at once. The avatar is applied
     * later on the UI thread only if it loads, and a failed load leaves the indicator without an
     * icon.
     */
    fun applyLoadingIndicator(loadingIndicator: LoadingIndicator) {
        loadingIndicator.setTitle(this.mFinAppInfo.appTitle ?: "")
        ImageLoader.with(this)
            .load(this.mFinAppInfo.appAvatar, object : ImageLoadListener {
                override fun onLoadSuccess(drawable: Drawable) {
                    runOnUiThread {
                        loadingIndicator.setTopIcon(drawable)
                    }
                }

                override fun onLoadFailure() {
                    //ignore
                }
            })
        loadingIndicator.show()
    }

    /**
     * setPackage limits the implicit intent to this app. The action is derived from the package
     * name, so package com.example.app binds to com.example.app.action.APP_AIDL_SERVER.
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    private fun bindAidlService() {
        Log.d(TAG, "bindService")
        val intent = Intent()
            .setPackage(packageName)
            .setAction("$packageName.action.APP_AIDL_SERVER")
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun syncApp(appId: String) {
        invokeAidlServerApi("syncApp") { api ->
            api.setAppInfo(
                FinAppProcess(
                    Process.myPid(),
                    taskId,
                    javaClass.name,
                    appId
                )
            )
        }
    }

    private fun notifyAppCreate() {
        // Runs only when this activity class is the one last written into
        // FinAppDataSource.finAppProcess; if another activity has overwritten it, nothing is sent.
        if (FinAppDataSource.finAppProcess.activityName == javaClass.name) {
            invokeAidlServerApi("onAppCreate") { api ->
                api.saveAppInfo(
                    FinAppProcess(
                        Process.myPid(),
                        taskId,
                        javaClass.name,
                        mAppId
                    )
                )
            }
        }
    }

    private fun notifyAppDestroy() {
        // Uses the same ownership check as notifyAppCreate, so only the activity recorded in the
        // data source reports its destruction through updateAppInfo.
        if (FinAppDataSource.finAppProcess.activityName == javaClass.name) {
            invokeAidlServerApi("onAppDestroy") { api ->
                api.updateAppInfo(
                    FinAppProcess(
                        Process.myPid(),
                        taskId,
                        javaClass.name,
                        mAppId
                    )
                )
            }
        }
    }

    fun bringToFront() {
        Log.d(TAG, "onMoveTaskToFront")
        val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return

        // Without a connection, the task moves at once with no custom animation. When connected,
        // invokeAidlServerApi runs the lambda synchronously and uses the enter animation settings
        // (getSettings(false)). The values are cast to Int, so they must be stored as Int.
        if (!isServiceConnected)
            am.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_NO_USER_ACTION)
        else
            invokeAidlServerApi("getActivityTransitionAnim") {
                val settings = it.getSettings(false)
                val enterAnim = settings["enterAnim"] as Int
                val exitAnim = settings["exitAnim"] as Int
                am.moveTaskToFront(
                        taskId,
                        ActivityManager.MOVE_TASK_NO_USER_ACTION,
                        ActivityOptionsCompat.makeCustomAnimation(this, enterAnim, exitAnim).toBundle()
                )
            }
    }

    /**
     * The task moves first, then the exit animation from getSettings(true) is applied. When
     * disconnected, the animation call is queued and overridePendingTransition runs only on
     * replay. The returned value is always super's result.
     */
    override fun moveTaskToBack(nonRoot: Boolean): Boolean {
        val boolean = super.moveTaskToBack(nonRoot)
        invokeAidlServerApi("getActivityTransitionAnim") {
            val settings = it.getSettings(true)
            val enterAnim = settings["enterAnim"] as Int
            val exitAnim = settings["exitAnim"] as Int
            overridePendingTransition(enterAnim, exitAnim)
        }
        return boolean
    }

    @Suppress("DEPRECATION")
    private fun applyTaskDescription() {
        // A title-only description is set immediately and then replaced by one with the avatar
        // bitmap, on the UI thread, if the image loads.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val title = mFinAppInfo.appTitle ?: ""
            setTaskDescription(ActivityManager.TaskDescription(title))
            ImageLoader.with(this)
                .load(mFinAppInfo.appAvatar, object : ImageLoadCallback{
                    override fun onLoadSuccess(bitmap: Bitmap) {
                        runOnUiThread {
                            setTaskDescription(ActivityManager.TaskDescription(title, bitmap))
                        }
                    }

                    override fun onLoadFailure() {
                    }
                })
        }
    }

    /**
     * Marks the app active even when appInfo is null, in which case the previous info is kept.
     */
    open fun updateAppInfo(appInfo: FinAppInfo?, isFirst: Boolean) {
        appActive = true
        applyAppInfo(appInfo)
    }

    private fun applyAppInfo(appInfo: FinAppInfo?) {
        if (appInfo == null) {
            return
        }
        // Assigned before dispatchRuntimeDomain because that path reads the JSON from mFinAppInfo.
        this@BaseAppletActivity.mFinAppInfo = appInfo
        FinAppDataSource.appInfo = this@BaseAppletActivity.mFinAppInfo
        dispatchRuntimeDomain(appInfo.info)
    }

    private fun dispatchRuntimeDomain(info: Map<String, Any?>?) {
        // The domain checker is replaced on every call. It receives null when info is null,
        // parsing fails or the parsed app has no custom data.
        FinAppDataSource.INSTANCE.domainChecker = DomainChecker(
            parseFinStoreApp(info)?.customData?.appRuntimeDomain
        )
    }

    private fun parseFinStoreApp(info: Map<String, Any?>?): FinStoreApp? {
        // The map is only null-checked; the JSON actually parsed comes from mFinAppInfo.info.
        info ?: return null
        val appInfoJson = getFinStoreAppJson()
        try {
            return gson.fromJson(appInfoJson, FinStoreApp::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getFinStoreAppJson(): String {
        // Yields an empty string when info is null or the "finStoreApp" entry is missing or not a
        // String, so Gson returns null rather than a model.
        return mFinAppInfo.info?.get("finStoreApp") as? String ?: ""
    }

    fun isNavigationBarCloseButtonHidden(): Boolean {
        // True only when uiConfig is non-null and its flag is true.
        return mFinAppConfig.uiConfig?.isHideNavigationBarCloseButton == true
    }

    /**
     * Incoming calls arrive from the server. Every method first compares the given FinAppProcess
     * with this process id, task id, class name and getAppId(), returning silently on any
     * mismatch. Only requestAppIcon, dispatchAppInfoLoaded and evaluateJavascript post their work
     * to the UI thread; the others call their hooks on the calling thread.
     */
    private inner class AidlServerStub : AppEventListener.Stub() {
        override fun notifyServiceReady() {
            onAidlReady()
        }

        override fun getProcessId(): Int {
            return Process.myPid()
        }

        override fun requestAppIcon(finAppProcess: FinAppProcess, callback: IBitmapCallback) {
            // On a mismatch the callback is never invoked, so the caller receives no bitmap at
            // all.
            if (finAppProcess.processId != Process.myPid() ||
                finAppProcess.taskId != this@BaseAppletActivity.taskId ||
                finAppProcess.activityName != this@BaseAppletActivity.javaClass.name ||
                finAppProcess.appId != getAppId())
                return
            runOnUiThread {
                callback.onBitmapReady(getAppIcon())
            }
        }

        override fun dispatchAppEvent(finAppProcess: FinAppProcess, event: String?) {
            if (finAppProcess.processId != Process.myPid() ||
                finAppProcess.taskId != this@BaseAppletActivity.taskId ||
                finAppProcess.activityName != this@BaseAppletActivity.javaClass.name ||
                finAppProcess.appId != getAppId())
                return
            onAppEvent(event)
        }

        override fun dispatchAppError(finAppProcess: FinAppProcess, title: String, message: String) {
            if (finAppProcess.processId != Process.myPid() ||
                finAppProcess.taskId != this@BaseAppletActivity.taskId ||
                finAppProcess.activityName != this@BaseAppletActivity.javaClass.name ||
                finAppProcess.appId != getAppId())
                return
            onAppError(title, message)
        }

        override fun dispatchAppInfoLoaded(finAppProcess: FinAppProcess, appInfo: String) {
            if (finAppProcess.processId != Process.myPid() ||
                finAppProcess.taskId != this@BaseAppletActivity.taskId ||
                finAppProcess.activityName != this@BaseAppletActivity.javaClass.name ||
                finAppProcess.appId != getAppId())
                return
            runOnUiThread {
                onAppInfoLoaded(gson.fromJson(appInfo, FinAppInfo::class.java))
            }
        }

        /**
         * Not posted to the UI thread, so updateAppInfo and the domain checker update run on the
         * calling thread.
         */
        override fun dispatchAppInfoUpdated(finAppProcess: FinAppProcess, appInfo: String, isFirst: Boolean) {
            if (finAppProcess.processId != Process.myPid() ||
                finAppProcess.taskId != this@BaseAppletActivity.taskId ||
                finAppProcess.activityName != this@BaseAppletActivity.javaClass.name ||
                finAppProcess.appId != getAppId())
                return
            updateAppInfo(gson.fromJson(appInfo, FinAppInfo::class.java), isFirst)
        }

        override fun dispatchAppBackground(finAppProcess: FinAppProcess) {
            if (finAppProcess.processId != Process.myPid() ||
                finAppProcess.taskId != this@BaseAppletActivity.taskId ||
                finAppProcess.activityName != this@BaseAppletActivity.javaClass.name ||
                finAppProcess.appId != getAppId())
                return
            onAppBackground()
        }

        override fun moveAppToBack(finAppProcess: FinAppProcess) {
            if (finAppProcess.processId != Process.myPid() ||
                finAppProcess.taskId != this@BaseAppletActivity.taskId ||
                finAppProcess.activityName != this@BaseAppletActivity.javaClass.name ||
                finAppProcess.appId != getAppId())
                return
            // Goes through the overridden moveTaskToBack, so the exit animation is also fetched
            // from the server.
            moveTaskToBack(true)
        }

        override fun evaluateJavascript(
            finAppProcess: FinAppProcess,
            script: String?,
            namespace: String?,
            port: Int,
            callback: IApiCallback
        ) {
            if (finAppProcess.processId != Process.myPid() ||
                finAppProcess.taskId != this@BaseAppletActivity.taskId ||
                finAppProcess.activityName != this@BaseAppletActivity.javaClass.name ||
                finAppProcess.appId != getAppId())
                return
            runOnUiThread {
                // The IApiCallback gets a result only if the subclass's evaluateJs invokes the
                // ValueCallback; the base implementation does nothing, so no reply is sent.
                evaluateJs(
                    script, namespace, port,
                    object : ValueCallback<String> {
                        override fun onReceiveValue(value: String?) {
                            callback.onResult(value)
                        }
                    }
                )
            }
        }

        override fun dispatchAppStateChanged(finAppProcess: FinAppProcess, appInfo: String, active: Boolean) {
            if (finAppProcess.processId != Process.myPid() ||
                finAppProcess.taskId != this@BaseAppletActivity.taskId ||
                finAppProcess.activityName != this@BaseAppletActivity.javaClass.name ||
                finAppProcess.appId != getAppId())
                return
            onAppStateChanged(appInfo, active)
        }

        override fun dispatchAppForeground(finAppProcess: FinAppProcess) {
            if (finAppProcess.processId != Process.myPid() ||
                finAppProcess.taskId != this@BaseAppletActivity.taskId ||
                finAppProcess.activityName != this@BaseAppletActivity.javaClass.name ||
                finAppProcess.appId != getAppId())
                return
            onAppForeground()
        }

    }

    fun recordAppletUsage(appId: String) {
        // Sends removeAppInfo for the given id, and the call is queued if the service is not yet
        // connected.
        invokeAidlServerApi("recordAppletUsage") { api ->
            api.removeAppInfo(appId)
        }
    }

    companion object {
        private const val TAG = "FinAppBaseActivity"
        /**
         * Intent extra keys holding the JSON for FinAppConfig and FinAppInfo, read in onCreate and
         * onNewIntent.
         */
        private const val FINGEEKS_CONFIG = "finAppConfig"
        private const val FINGEEKS_INFO = "finAppInfo"

        /**
         * Names for which invokeAidlServerApi moves the task to the back after running the call,
         * including calls replayed after a connection.
         */
        private val specialActionApis = listOf(
                "openRoom"
        )
    }
}
