/*
 * Starts, caches and updates applets for one user directory. A start request first passes a
 * license check, an API check and a framework check. It then either opens a cached copy and checks
 * for a newer one in the background, or fetches the applet's info, downloads it and then opens it.
 * Every info lookup goes through getAppletInfo, and every download unpacks under archivePath. That
 * path is set only by checkDir, so initialize must run before any start or update check. Results
 * go to the UI process through FinAppAidlRouter, and failures are shown as toasts and recorded as
 * events.
 */
package com.syvonix.lib.applet.client

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppInfo.StartParams
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.db.entity.FinAppletDao
import com.syvonix.lib.applet.download.AppletDownloader
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.ipc.FinAppAidlRouter
import com.syvonix.lib.applet.device.isWifi
import com.syvonix.lib.applet.device.SdkDependencies
import com.syvonix.lib.applet.display.NumberUtils
import com.syvonix.lib.applet.display.ContextUtils
import com.syvonix.lib.applet.framework.FrameworkManager
import com.syvonix.lib.applet.modules.grayversion.GrayVersionManager
import com.syvonix.lib.applet.report.CommonReporter
import com.syvonix.lib.applet.network.ApiHelper
import com.syvonix.lib.applet.network.api.AppletApiFactory
import com.syvonix.lib.applet.network.RetrofitManager
import com.syvonix.lib.applet.rest.model.Exp
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchReq
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchReqListItem
import com.syvonix.lib.applet.rest.model.GrayAppletVersionReq
import com.syvonix.lib.applet.rest.model.getResponseError
import com.syvonix.lib.applet.db.DbManager
import com.syvonix.lib.applet.utils.FileUtils2
import com.syvonix.lib.applet.utils.PreferenceDelegate
import retrofit2.HttpException
import java.io.File
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Methods are called from both the main thread and RxJava threads. The state they share is the
 * per-user archivePath, the persisted update-check timestamp and the set of applets that are
 * currently starting.
 */
@SuppressLint("CheckResult")
class FinAppManager constructor(internal val context: Context) {

    companion object {
        private const val TAG = "FinAppManager"

        /**
         * 24 × 3600 × 1000 = 86,400,000 ms, so a periodic update check runs at most once per day.
         */
        private const val CHECK_FOR_UPDATES_INTERVAL = 24 * 3600 * 1000

        /**
         * Error codes passed to FinCallback.onError for failures that are not HTTP errors. HTTP
         * failures pass their real status code instead, so any value of 100 or more means an HTTP
         * error.
         */
        private const val ERROR_CODE_UNDEFINED = -1
        private const val ERROR_CODE_SOCKET_TIMEOUT = 0

        /**
         * On a 403 response, the body's errcode field is used as the error text instead of its
         * error field.
         */
        private const val ERROR_CODE_403 = 403

        /**
         * At most this many recently used applets are sent in one batch version request.
         */
        private const val CHECK_FOR_UPDATES_APPLETS_COUNT = 50
    }

    /**
     * Built on first use. It throws if FinAppClient.application is still null at that time.
     */
    private val commonReporter: CommonReporter by lazy {
        CommonReporter(FinAppClient.application!!)
    }

    /**
     * Read and written through PreferenceDelegate under this key, defaulting to 0.
     * intervalCheckForUpdates treats 0 as "never checked" and skips the 24-hour throttle.
     */
    private var lastIntervalCheckForUpdatesTime: Long by PreferenceDelegate(
        context,
        "lastIntervalCheckForUpdatesTime",
        0L
    )

    /**
     * Holds the appIds whose start began within the last 2 seconds, so a repeated tap is ignored.
     * The set is synchronized because entries are removed from an RxJava timer thread while adds
     * happen on the caller's thread.
     */
    private var loadingApplets: MutableSet<String> = Collections.synchronizedSet(hashSetOf<String>())

    /**
     * Root folder for every download and for the old-archive scan. It is rewritten by each
     * checkDir call, so switching users moves all later downloads.
     */
    var archivePath = ""

    /**
     * Builds the user's folder from the applet root dir plus the trimmed key. For example, key "
     * u1 " becomes "<root>u1". The folder is created if it is missing, and a creation failure is
     * only printed, not thrown.
     */
    private fun checkDir(key: String) {
        archivePath = "${FileUtils2.getAppletRootDir(context)}${key.trim()}"
        val dir = File(archivePath)
        if (!dir.exists()) {
            try {
                dir.mkdirs()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        FinAppTrace.d(TAG, "FinAppletManagerImpl: distPath $archivePath")
    }

    fun initialize(userId: String) {
        // checkDir must run first, because the update check downloads into archivePath.
        checkDir(userId)
        intervalCheckForUpdates()
    }

    fun recordAppletStartFailEvent(
        appletId: String,
        appletVersion: String,
        sequence: Int,
        inGrayRelease: Boolean,
        desc: String
    ) {
        // Records with the current wall-clock time as the event time.
        val recorder2 = SdkDependencies.getEventRecorder()
        recorder2.recordAppletStartFail(appletId, appletVersion, sequence, inGrayRelease, desc, System.currentTimeMillis())
    }

    /**
     * Deletes the first applet folder under archivePath that belongs to this appId but does not
     * match the applet's current version-sequence. If no such folder exists, the delete is skipped
     * through the safe call.
     */
    internal fun checkOldAppletArchiveFile(applet: FinApplet?) {
        getOldAppletArchiveFile(applet).also {
            FinAppTrace.d(TAG, "oldAppletArchiveFile : ${it?.absolutePath}")
        }?.delete()
    }

    /**
     * Short form for failures that happen before any applet info exists. The version is empty, the
     * gray flag is false, and one resource string serves as both the recorded error and the toast.
     */
    private fun doOnAppletStartFail(context: Context, appId: String, sequence: Int, resId: Int) {
        val errMsg = context.getString(resId)
        doOnAppletStartFail(context, appId, "", NumberUtils.orZero(sequence).toInt(), false, errMsg, errMsg)
    }

    internal fun doOnAppletStartFail(
        context: Context,
        appId: String,
        version: String,
        sequence: Int,
        inGrayRelease: Boolean,
        errorMsg: String,
        toastMsg: String
    ) {
        // The user sees toastMsg, while the event log gets errorMsg. This lets a friendly text be
        // shown while the raw download error is kept.
        ContextUtils.toastOnUiThread(context, toastMsg)
        recordAppletStartFailEvent(appId, version, sequence, inGrayRelease, errorMsg)
    }

    /**
     * The router is told to open the applet before anything is fetched, holding only appId and
     * fromAppId. The full info follows through onGetAppletInfoSuccess, and the launch happens
     * through preloadApplet once the download finishes.
     */
    internal fun downloadAppThenStart(
        context: Context,
        appId: String,
        sequence: Int?,
        startParams: StartParams?,
        fromAppId: String?
    ) {
        val appInfo = FinAppInfo()
        appInfo.appId = appId
        appInfo.fromAppId = fromAppId
        FinAppAidlRouter.INSTANCE.openApplet(context, appInfo)
        FinAppTrace.trace(appId, "get_info")
        getAppletInfo(appId, sequence, object : FinCallback<FinApplet> {
            override fun onSuccess(result: FinApplet) {
                appInfo.appId = result.id
                appInfo.userId = result.developer
                appInfo.appAvatar = result.icon
                appInfo.appDescription = result.description
                appInfo.appGroup = result.group
                appInfo.appTag = result.tag
                appInfo.appTitle = result.name
                appInfo.appThumbnail = result.thumbnail
                appInfo.appVersion = result.version
                appInfo.appVersionDescription = result.versionDescription
                // Fields are copied one by one from the server result into the object that is
                // already being shown. That object is then sent as JSON with needUpdate = true.
                appInfo.sequence = result.sequence
                appInfo.isGrayVersion = result.inGrayRelease
                appInfo.groupName = result.groupName
                appInfo.startParams = startParams
                appInfo.info = result.info
                onGetAppletInfoSuccess(appId, appInfo, true)

                FinAppTrace.trace(appId, "get_info_done")
                FinAppTrace.trace(appId, "download")

                // A missing sequence is sent as -1, and missing url, id or version as empty
                // strings. The archive lands under the current archivePath.
                AppletDownloader.download(
                    result.url ?: "",
                    result.id ?: "",
                    result.version ?: "",
                    NumberUtils.orDefault(result.sequence, -1).toInt(),
                    result.inGrayRelease,
                    archivePath,
                    object : FinCallback<Map<String, String>> {
                        override fun onSuccess(map: Map<String, String>) {
                            // The downloader reports the unpacked folder under the "appPath" key.
                            // It is stored on the entity before saving, so getDownloadedApplet can
                            // find it on the next start.
                            result.path = map["appPath"]
                            saveApplet(result)
                            appInfo.appPath = result.path
                            FinAppTrace.trace(appId, "download_done")
                            FinAppTrace.trace(appId, "launch")
                            FinAppAidlRouter.INSTANCE.preloadApplet(context, appInfo, true)
                            // Runs after the new entry is saved, so the folder matching the new
                            // version-sequence is kept and one stale folder for the same appId is
                            // removed.
                            checkOldAppletArchiveFile(result)
                        }

                        override fun onError(code: Int, error: String) {
                            doOnAppletStartFail(
                                context,
                                appId,
                                result.version ?: "",
                                NumberUtils.orZero(result.sequence).toInt(),
                                result.inGrayRelease,
                                error,
                                context.getString(R.string.fin_applet_download_applet_failed))
                            // The toast shows a generic download-failed message, while the
                            // recorded event keeps the downloader's own error text.
                            onDownloadAppletFailure(appId)
                        }

                        override fun onProgress(code: Int, status: String) {}
                    }
                )
            }

            // The error string here is the text chosen by getAppletInfo, such as a server errcode.
            // It is toasted raw and also mapped to a dialog by onGetAppletInfoFailure.
            override fun onError(code: Int, error: String) {
                ContextUtils.toastOnUiThread(context, error)
                onGetAppletInfoFailure(context, appId, error)
                recordAppletStartFailEvent(
                    appId,
                    "",
                    NumberUtils.orZero(sequence).toInt(),
                    false,
                    error
                )
            }

            override fun onProgress(code: Int, status: String) {}
        })
    }

    /**
     * errCode is matched against the server's error codes. Any other value, including timeout text
     * or an empty string, falls through to the generic service-exception title and message.
     */
    internal fun onGetAppletInfoFailure(context: Context, appId: String, errCode: String) {
        val (title, content) = when (errCode) {
            "FS_SERVICE_UNAVAILABLE" -> Pair(
                context.getString(R.string.fin_applet_service_unavailable_title),
                context.getString(R.string.fin_applet_service_unavailable_message)
            )
            "FS_COOPERATION_TERMINATED" -> Pair(
                context.getString(R.string.fin_applet_cooperation_terminated_title),
                context.getString(R.string.fin_applet_cooperation_terminated_message)
            )
            "FS_APP_PAY_EXPIRE" -> Pair(
                context.getString(R.string.fin_applet_applet_pay_expire_title),
                context.getString(R.string.fin_applet_applet_pay_expire_message)
            )
            "FS_BIND_PAY_EXPIRE" -> Pair(
                context.getString(R.string.fin_applet_bind_pay_expire_title),
                context.getString(R.string.fin_applet_bind_pay_expire_message)
            )
            else -> Pair(
                context.getString(R.string.fin_applet_service_exception_title),
                context.getString(R.string.fin_applet_service_exception_message)
            )
        }
        FinAppAidlRouter.INSTANCE.notifyAppletInfoFailure(appId, title, content)
    }

    internal fun onGetAppletInfoSuccess(appId: String, appInfo: FinAppInfo, needUpdate: Boolean) {
        // appInfo is serialized with the SDK's Gson instance because it crosses the process
        // boundary as a string.
        FinAppAidlRouter.INSTANCE.notifyAppletInfoSuccess(appId, SdkDependencies.getGSon().toJson(appInfo), needUpdate)
    }

    internal fun onDownloadAppletSuccess(appId: String) {
        FinAppAidlRouter.INSTANCE.reportDownloadSuccess(appId)
    }

    internal fun onDownloadAppletFailure(appId: String) {
        FinAppAidlRouter.INSTANCE.reportDownloadFailure(appId)
    }

    /**
     * When isLessThan(sequence, 0) holds, the gray-release endpoint picks the version using this
     * applet's gray configs. Otherwise the exact sequence is requested, and sequence!! throws if
     * it is null on that branch.
     */
    internal fun getAppletInfo(appId: String, sequence: Int?, callback: FinCallback<FinApplet>) {
        // apiType and errInfo are captured by the error lambda and sent with the access-exception
        // event.
        var apiType = ""
        var errInfo = ""
        val rxGetAppletInfo = (if (NumberUtils.isLessThan(sequence, 0)) {
            apiType = RetrofitManager.baseUrl + "runtime/gray-release/app"
            AppletApiFactory.createApi().getGrayAppletVersion(
                GrayAppletVersionReq(
                    appId,
                    GrayVersionManager.INSTANCE.getGrayVersionConfigs(appId),
                    Exp()
                )
            )
        } else {
            apiType = RetrofitManager.baseUrl + "runtime/app/${appId}/${sequence}"
            AppletApiFactory.createApi().getAppletInfo(appId, sequence!!)
        }).takeIf {
            ApiHelper.isReportEnabled()
        }

        // The request runs on the IO scheduler, and both callbacks are delivered on the Android
        // main thread, so callers may touch the UI directly.
        rxGetAppletInfo?.map {
            it.data.toFinApplet()
        }?.subscribeOn(io.reactivex.schedulers.Schedulers.io())?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe({
                callback.onSuccess(it)
            }, { throwable ->
                if (throwable is HttpException) {
                    val code = throwable.code()
                    val response = throwable.response()
                    val errorText = response?.errorBody()?.string()
                    val err = getResponseError(errorText)
                    // Example: a 403 whose body carries errcode "FS_APP_PAY_EXPIRE" gives
                    // onError(403, "FS_APP_PAY_EXPIRE"). A 500 gives onError(500, <error field>).
                    // A body that cannot be parsed gives an empty string.
                    val errCode = if (code == ERROR_CODE_403) {
                        err?.errcode ?: ""
                    } else {
                        err?.error ?: ""
                    }
                    callback.onError(code, errCode)
                    // Overwrites the planned endpoint with the URL that was actually requested, so
                    // the recorded event names the failing request.
                    apiType = response?.raw()?.request?.url?.toString() ?: ""
                    errInfo = errorText ?: ""
                } else if (throwable is SocketTimeoutException) {
                    // localizedMessage may be blank for a timeout, so a fixed text is used to keep
                    // errInfo non-empty.
                    val text = throwable.localizedMessage.ifBlank { "Socket timeout" }
                    errInfo = text
                    callback.onError(ERROR_CODE_SOCKET_TIMEOUT, errInfo)
                } else {
                    errInfo = throwable.localizedMessage ?: ""
                    callback.onError(ERROR_CODE_UNDEFINED, errInfo)
                }
                //报错事件
                val recorder2 = SdkDependencies.getEventRecorder()
                recorder2.recordAccessException(
                    appId,
                    "",
                    NumberUtils.orZero(sequence).toInt(),
                    false,
                    apiType,
                    errInfo,
                    System.currentTimeMillis()
                )
            })
    }

    /**
     * Returns the stored entity only if it has a path and that folder still exists. When
     * isGreaterThan(sequence, -1) holds, the path must also contain "version-sequence". For
     * example, a path containing "1.2.0-7" passes for version 1.2.0 and sequence 7, and returns
     * null otherwise.
     */
    internal fun getDownloadedApplet(appId: String, sequence: Int?): FinApplet? {
        val dao = getFinAppletDao()
        val applet = dao?.load(appId)
        val appPath = applet?.path
        return if (!appPath.isNullOrEmpty()) {
            if (NumberUtils.isGreaterThan(sequence, -1) && !appPath.contains("${applet?.version}-${applet?.sequence}")) {
                return null
            }
            val appletDir = File(appPath)
            if (appletDir.exists()) {
                applet
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Writes through the DAO in a transaction and replaces any existing row. If the DB session is
     * not available, nothing is written.
     */
    internal fun saveApplet(applet: FinApplet) {
        getFinAppletDao()?.insertOrReplaceInTx(applet)
    }

    fun startApp(
        context: Context,
        appId: String,
        sequence: Int? = null,
        startParams: String? = null
    ) {
         // A blank string means no start params. Otherwise the string becomes the first
         // StartParams argument, the same position the map overload fills from "path".
         startApp(
             context, appId, sequence,
             if (startParams.isNullOrBlank()) {
                 null
             } else {
                 StartParams(startParams, null, null)
             }
         )
    }

    fun startApp(
        context: Context,
        appId: String,
        sequence: Int? = null,
        startParams: Map<String, String>?
    ) {
        // Only the keys "path", "query" and "scene" are read from the map, and missing keys become
        // null. An empty map is treated like null.
        startApp(
            context, appId, sequence,
            if (startParams.isNullOrEmpty()) {
                null
            } else {
                StartParams(startParams["path"], startParams["query"], startParams["scene"])
            },
            null
        )
    }

    fun startApp(
        context: Context,
        appId: String,
        sequence: Int? = null,
        startParams: StartParams?,
        fromAppId: String? = null
    ) {
        FinAppTrace.trace(appId, "start")
        // The license and API checks run before any framework or network work. Each failure shows
        // its own message and ends the start.
        if (FinAppClient.INSTANCE.`checkLicense$finapplet_release`().not()) {
            doOnAppletStartFail(context, appId, NumberUtils.orZero(sequence).toInt(), R.string.fin_applet_app_key_is_invalid)
            return
        }
        if (ApiHelper.isReportEnabled().not()) {
            doOnAppletStartFail(context, appId, NumberUtils.orZero(sequence).toInt(), R.string.fin_applet_api_url_is_invalid)
            return
        }
        val frameworkManager = FrameworkManager()
        // The first lambda runs once the framework is ready and the second if it cannot be loaded.
        // Applet resolution, reporting and the framework refresh all happen only on the ready
        // path.
        frameworkManager.ensureFramework(context, {
            FinAppTrace.d(TAG, "loadingApplets : $loadingApplets")
            // add returns false if the same appId started within the last 2 seconds. In that case
            // the whole start is skipped, including the reporter and the framework refresh.
            if (loadingApplets.add(appId)) {
                FinAppTrace.d(TAG, "loadingApplets : $loadingApplets")
                // The entry is removed after 2000 ms whether the timer completes or errors, so a
                // failed start does not block later attempts.
                io.reactivex.Single.timer(2000L, TimeUnit.MILLISECONDS).subscribe({
                    loadingApplets.remove(appId)
                    FinAppTrace.d(TAG, "loadingApplets : $loadingApplets")
                }, {
                    loadingApplets.remove(appId)
                    FinAppTrace.d(TAG, "loadingApplets : $loadingApplets")
                })

                val downloadedApplet = getDownloadedApplet(appId, sequence)
                FinAppTrace.d(TAG, "Downloaded applet : ${downloadedApplet?.version}-${downloadedApplet?.sequence}")
                // Example: with no cache, the applet is downloaded. With a cache and a negative
                // sequence, the cached copy opens right away. With a cache and an explicit
                // sequence of 0 or more, it is downloaded again even though a matching cache
                // exists.
                if (downloadedApplet == null) {
                    downloadAppThenStart(context, appId, sequence, startParams, fromAppId)
                } else {
                    if (NumberUtils.isLessThan(sequence, 0)) {
                        startAppThenCheckUpdate(context, appId, sequence, startParams, downloadedApplet, fromAppId)
                    } else {
                        downloadAppThenStart(context, appId, sequence, startParams, fromAppId)
                    }
                }
                commonReporter.reportIfChanged()
                // Asks the framework manager to look for a newer framework after every accepted
                // start.
                frameworkManager.fetchLatestFramework(true)
            }
        }, {
            doOnAppletStartFail(context, appId, NumberUtils.orZero(sequence).toInt(), R.string.fin_applet_framework_load_failed)
        })
    }

    @SuppressLint("CheckResult")
    internal fun startAppThenCheckUpdate(
        context: Context,
        appId: String,
        sequence: Int?,
        startParams: StartParams?,
        applet: FinApplet,
        fromAppId: String?
    ) {
        val appInfo = FinAppInfo()
        appInfo.appId = applet.id
        appInfo.userId = applet.developer
        appInfo.appPath = applet.path
        appInfo.appAvatar = applet.icon
        appInfo.appDescription = applet.description
        appInfo.appGroup = applet.group
        appInfo.appTag = applet.tag
        appInfo.appTitle = applet.name
        appInfo.appThumbnail = applet.thumbnail
        appInfo.appVersion = applet.version
        appInfo.appVersionDescription = applet.versionDescription
        appInfo.sequence = applet.sequence
        appInfo.isGrayVersion = applet.inGrayRelease
        appInfo.groupName = applet.groupName
        appInfo.startParams = startParams
        appInfo.info = applet.info
        appInfo.fromAppId = fromAppId

        // Looked up before the delete on the next lines, so the router is told whether a stale
        // archive existed at launch time.
        val oldApplet = getOldAppletArchiveFile(applet)
        FinAppTrace.trace(appId, "launch")
        FinAppAidlRouter.INSTANCE.openAppletAsync(context, appInfo, oldApplet != null)
        //启动后检查旧applet状态
        checkOldAppletArchiveFile(applet)
        // Check for a newer version shortly after launching the cached applet
        io.reactivex.Completable.complete().delay(500L, TimeUnit.MILLISECONDS).subscribe {
            FinAppTrace.trace(appId, "get_info")
            getAppletInfo(appId, sequence, object : FinCallback<FinApplet> {
                override fun onSuccess(result: FinApplet) {
                    appInfo.info = result.info
                    FinAppTrace.trace(appId, "get_info_done")
                    // Any change in version, sequence or file MD5 counts as an update. For
                    // example, the same version and sequence with a new MD5 still downloads again.
                    if (applet.version != result.version || applet.sequence != result.sequence || applet.fileMd5 != result.fileMd5) {
                        FinAppTrace.trace(appId, "download")
                        // needUpdate = true is sent before the download starts, and the running
                        // applet keeps its current files.
                        onGetAppletInfoSuccess(appId, appInfo, true)
                    } else {
                        FinAppTrace.d(
                            TAG,
                            "The applet with same version and sequence already exists, it does not need to be updated"
                        )
                        onGetAppletInfoSuccess(appId, appInfo, false)
                        return
                    }

                    // Uses the cached applet's id rather than the server's id for the download,
                    // while the version, sequence and URL come from the server result.
                    AppletDownloader.download(
                        result.url ?: "",
                        applet.id ?: "",
                        result.version ?: "",
                        NumberUtils.orDefault(result.sequence, -1).toInt(),
                        result.inGrayRelease,
                        archivePath,
                        object : FinCallback<Map<String, String>> {
                            override fun onSuccess(map: Map<String, String>) {
                                // The cached entity is updated in place and saved. timeLastUsed is
                                // set twice, and the second write leaves it at the current time.
                                applet.id = result.id
                                applet.description = result.description
                                applet.appType = result.appType
                                applet.developer = result.developer
                                applet.group = result.group
                                applet.icon = result.icon
                                applet.info = result.info
                                applet.name = result.name
                                applet.osType = result.osType
                                applet.state = result.state
                                applet.tag = result.tag
                                applet.thumbnail = result.thumbnail
                                applet.timeLastUsed = result.timeLastUsed
                                applet.type = result.type
                                applet.url = result.url
                                applet.timeLastUsed = System.currentTimeMillis()
                                applet.version = result.version
                                applet.versionDescription = result.versionDescription
                                applet.sequence = result.sequence
                                applet.fileMd5 = result.fileMd5
                                applet.inGrayRelease = result.inGrayRelease
                                applet.path = map["appPath"]
                                saveApplet(applet)
                                onDownloadAppletSuccess(appId)
                                FinAppTrace.trace(appId, "download_done")
                            }

                            override fun onError(code: Int, error: String) {
                                // A failed background download only reports failure. The cached
                                // entry and its files stay as they were, so the next start opens
                                // the old copy.
                                onDownloadAppletFailure(appId)
                            }

                            override fun onProgress(code: Int, status: String) {}
                        }
                    )
                }

                override fun onError(code: Int, error: String) {
                    FinAppTrace.e(TAG, "startApp local not null getAppletInfo error : $code & $error")
                    // Only codes below 4 reach the dialog path: timeout (0) and other errors (-1).
                    // The timeout or exception text then maps to the generic service-exception
                    // dialog. HTTP failures such as a 403 carry their status code and are only
                    // toasted.
                    if (NumberUtils.isLessThan(code, 4)) {
                        onGetAppletInfoFailure(context, appId, error)
                    } else {
                        ContextUtils.toastOnUiThread(context, error)
                    }
                }

                override fun onProgress(code: Int, status: String) {}
            })
        }
    }

    private fun intervalCheckForUpdates() {
        val traceTag = "FinAppManager"

        // Periodic checks run only on WiFi. Returning here does not touch the timestamp, so the
        // next initialize tries again.
        if (!isWifi(context)) {
            FinAppTrace.d(traceTag, "intervalCheckForUpdates current network is not WiFi")
            return
        }

        val intervalTime = System.currentTimeMillis() - lastIntervalCheckForUpdatesTime
        // Example: last check at T and now T + 3 h gives 10,800,000 < 86,400,000, so it is
        // skipped. At T + 25 h it runs.
        if (lastIntervalCheckForUpdatesTime > 0 && intervalTime < CHECK_FOR_UPDATES_INTERVAL) {
            FinAppTrace.d(traceTag, "intervalCheckForUpdates : $intervalTime")
            return
        }

        // Only the first 50 used applets are sent in the batch, in the order returned by
        // getUsedApplets.
        val appletList = FinAppClient.INSTANCE.appletApiManager.getUsedApplets().take(CHECK_FOR_UPDATES_APPLETS_COUNT)
        if (appletList.isEmpty()) {
            FinAppTrace.d(traceTag, "intervalCheckForUpdates usedApplets is empty")
            return
        }

        val itemList = appletList.map {
            GrayAppletVersionBatchReqListItem(it.id, GrayVersionManager.INSTANCE.getGrayVersionConfigs(it.id))
        }

        val batchReq = GrayAppletVersionBatchReq(itemList, Exp())
        val rxGetGrayAppletVersionBatch =
            AppletApiFactory.createApi().getGrayAppletVersionBatch(batchReq).map {
                it.data.succDataList?.map { item ->
                    item.toFinApplet()
                }
            }

        val apiType = RetrofitManager.baseUrl + "runtime/gray-release/batch/app"
        val rxRequest = rxGetGrayAppletVersionBatch.takeIf {
            // The batch request is allowed if reporting is enabled or if this endpoint counts as a
            // config-info API. If neither holds, the chain is null and no request is made.
            ApiHelper.isReportEnabled() || ApiHelper.isConfigInfoApi(apiType)
        }

        rxRequest?.subscribeOn(io.reactivex.schedulers.Schedulers.io())?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())?.subscribe(
            { dataList ->
                dataList?.forEach { applet ->
                    val localApplet = getDownloadedApplet(applet.id, null)
                    if (localApplet != null &&
                        localApplet.version == applet.version &&
                        localApplet.sequence == applet.sequence &&
                        localApplet.fileMd5 == applet.fileMd5
                    ) {
                        FinAppTrace.d(
                            traceTag,
                            "The applet with same version and sequence already exists, it does not need to be updated"
                        )
                        return@forEach
                    }

                    // WiFi is checked again for each applet, because the network may change
                    // between the batch response and each download.
                    if (isWifi(context).not()) {
                        FinAppTrace.d(traceTag, "intervalCheckForUpdates current network is not WiFi")
                        return@forEach
                    }

                    AppletDownloader.download(
                        applet.url ?: "",
                        applet.id ?: "", applet.version
                            ?: "", NumberUtils.orDefault(applet.sequence, -1).toInt(),
                        applet.inGrayRelease,
                        archivePath,
                        object : FinCallback<Map<String, String>> {
                            override fun onSuccess(result: Map<String, String>) {
                                // An applet that is not cached locally is saved as a new entry. A
                                // cached one has its existing entity overwritten from the server
                                // data, ending with the new path and the current time as last
                                // used.
                                if (localApplet == null) {
                                    applet.timeLastUsed = System.currentTimeMillis()
                                    applet.path = result["appPath"]
                                    saveApplet(applet)
                                } else {
                                    localApplet.id = applet.id
                                    localApplet.description = applet.description
                                    localApplet.appType = applet.appType
                                    localApplet.developer = applet.developer
                                    localApplet.group = applet.group
                                    localApplet.icon = applet.icon
                                    localApplet.info = applet.info
                                    localApplet.name = applet.name
                                    localApplet.osType = applet.osType
                                    localApplet.state = applet.state
                                    localApplet.tag = applet.tag
                                    localApplet.thumbnail = applet.thumbnail
                                    localApplet.timeLastUsed = applet.timeLastUsed
                                    localApplet.type = applet.type
                                    localApplet.url = applet.url

                                    localApplet.timeLastUsed = System.currentTimeMillis()
                                    localApplet.version = applet.version
                                    localApplet.versionDescription = applet.versionDescription
                                    localApplet.sequence = applet.sequence
                                    localApplet.fileMd5 = applet.fileMd5
                                    localApplet.inGrayRelease = applet.inGrayRelease
                                    localApplet.path = result["appPath"]
                                    saveApplet(localApplet)
                                }
                            }

                            override fun onError(code: Int, error: String) {
                                FinAppTrace.d(traceTag, "intervalCheckForUpdates downloadApplet $code & $error")
                            }

                            override fun onProgress(code: Int, status: String) {
                            }
                        }
                    )
                }
                // The timestamp is set as soon as the downloads are dispatched, not when they
                // finish, and only when the batch request succeeds. A failed request leaves it
                // unchanged, so the next initialize retries.
                lastIntervalCheckForUpdatesTime = System.currentTimeMillis()
            }, { error ->
                ApiHelper.reportError(apiType, error)
                FinAppTrace.e(traceTag, error.localizedMessage)
            })
    }

    /**
     * Returns null for a missing applet, id or version, or a missing archive folder. Otherwise it
     * scans the folders whose names start with the appId and returns the first one whose name
     * lacks "version-sequence". For example, with version 1.2.0 and sequence 7, a folder
     * containing "1.1.0-5" is returned and one containing "1.2.0-7" is kept.
     */
    private fun getOldAppletArchiveFile(applet: FinApplet?): File? {
        val appId = applet?.id
        if (applet == null || appId.isNullOrBlank()) {
            return null
        }

        val newVersion = applet.version
        if (newVersion.isNullOrBlank()) {
            return null
        }

        val dir = File(archivePath)
        if (!dir.exists() || !dir.isDirectory) {
            return null
        }

        // listFiles may return null if the folder cannot be read, which the next check treats like
        // an empty result.
        val appletDirs = dir.listFiles({ _, name ->
            if (TextUtils.isEmpty(name)) {
                return@listFiles false
            }
            name.startsWith(appId)
        })

        if (appletDirs == null || appletDirs.isEmpty()) {
            return null
        }

        val newSequence = applet.sequence
        appletDirs.forEach {
            val fileName = it.name
            // The loop returns at the first mismatch, so at most one stale folder is reported per
            // call even if several exist.
            if (!fileName.contains("$newVersion-$newSequence")) {
                return it
            }
        }
        return null
    }

    /**
     * Returns null if the DB session is not available, and every caller then treats the applet as
     * not cached.
     */
    private fun getFinAppletDao(): FinAppletDao? {
        return DbManager.getDaoSession()?.finAppletDao
    }

}
