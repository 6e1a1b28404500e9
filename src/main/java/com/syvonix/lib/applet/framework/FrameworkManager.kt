/*
 * Keeps a runtime framework package on local storage. When the framework is not installed, it asks
 * the server for the latest framework info, downloads the archive into the archives directory,
 * unpacks it into the framework directory and stores the info as JSON in preferences. Control runs
 * fetchLatestFramework, then FrameworkInfoConsumer, then updateFramework, then downloadFramework;
 * on success unzipFramework runs an UnzipTask, whose outcome goes to a FrameworkCallback. The
 * request is subscribed on an IO scheduler and observed on the main thread, the skip check and the
 * download run on background threads, and the unzip result arrives on the main thread. The
 * archives directory and the "frameworkInfo" preference are the state these steps share.
 */
package com.syvonix.lib.applet.framework

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.text.TextUtils
import android.webkit.URLUtil
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.FinCallback
import com.syvonix.lib.applet.device.SdkDependencies
import com.syvonix.lib.applet.display.HttpClientUtils
import com.syvonix.lib.applet.network.ApiHelper
import com.syvonix.lib.applet.network.Tls12SocketFactory
import com.syvonix.lib.applet.network.api.AppletApiFactory
import com.syvonix.lib.applet.network.RetrofitManager
import com.syvonix.lib.applet.rest.model.FrameworkInfo
import com.syvonix.lib.applet.rest.model.Response
import com.syvonix.lib.applet.utils.IoUtils
import com.syvonix.lib.applet.utils.PreferenceDelegate
import com.syvonix.lib.applet.utils.StorageUtil
import com.syvonix.lib.applet.utils.ZipUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import kotlin.math.max
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsync
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request

class FrameworkManager {

    /**
     * Resolved on first use, so FinAppClient.application must be set by then or the !! throws.
     */
    private val context: Context by lazy {
        FinAppClient.application!!
    }

    /**
     * Built once, on the first download, and shared by every download; 100-second connect, read
     * and write timeouts give large archives time on slow links.
     */
    private val client: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(100, TimeUnit.SECONDS)
        builder.readTimeout(100, TimeUnit.SECONDS)
        builder.writeTimeout(100, TimeUnit.SECONDS)
        val tlsBuilder = HttpClientUtils.addNetworkInterceptor(builder)
        // Below Lollipop a TLS 1.2 socket factory is installed; if that fails the error is only
        // printed and the client is built with the default factory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                @Suppress("DEPRECATION_ERROR")
                tlsBuilder.sslSocketFactory(Tls12SocketFactory())
            } catch (exc: Exception) {
                exc.printStackTrace()
            }

        }
        tlsBuilder.build()
    }

    /**
     * Receives the unzip outcome; UnzipTask calls it from onPostExecute, so it runs on the main
     * thread.
     */
    interface FrameworkCallback {
        fun onSuccess()
        fun onFailure()
    }

    private fun isFrameworkInstalled(context: Context): Boolean {
        return StorageUtil.isFrameworkInstalled(context)
    }

    /**
     * Returns the JSON that UnzipTask stores after a successful unzip, or the empty default if
     * nothing has been stored yet.
     */
    fun getCachedFrameworkInfo(context: Context): String? {
        val frameworkInfo by PreferenceDelegate(context, "frameworkInfo", "")
        return frameworkInfo
    }

    /**
     * 外置框架流程
     * 检测基础包是否存在
     * 存在跳过
     * 不存在使用在线包
     */
    fun ensureFramework(
        context: Context,
        onSuccess: (() -> Unit)? = null,
        onFailure: (() -> Unit)? = null,
    ) {
        // An installed framework short-circuits: no network call is made and onSuccess runs
        // synchronously on the caller's thread.
        if (isFrameworkInstalled(context)) {
            onSuccess?.invoke()
            return
        }

        // Passing false skips the same-version check in updateFramework, so whatever version the
        // server reports is downloaded.
        fetchLatestFramework(
            false,
            object : FrameworkCallback {
                override fun onSuccess() {
                    FinAppTrace.d("FrameworkManager", "unzip framework succeed")
                    onSuccess?.invoke()
                }

                override fun onFailure() {
                    FinAppTrace.d("FrameworkManager", "unzip framework failed")
                    onFailure?.invoke()
                }
            },
            { success ->
                if (!success) {
                    onFailure?.invoke()
                }
            },
            { onFailure?.invoke() }
        )
    }

    @SuppressLint("CheckResult")
    fun fetchLatestFramework(
        isFrameworkExists: Boolean,
        callback: FrameworkCallback? = null,
        onResult: ((Boolean) -> Unit)? = null,
        onError: (() -> Unit)? = null,
    ) {
        val api = AppletApiFactory.createApi()
        val request = api.getLatestFrameworkInfo(sdkVersion = "2.11.43")
        // This URL only feeds the gate check and error reporting; the request itself is built by
        // the API object.
        val url = RetrofitManager.baseUrl + "runtime/latest-basic-pack"
        request
            .takeIf {
                // If neither check passes, nothing is subscribed and none of the callbacks ever
                // run.
                ApiHelper.isReportEnabled() || ApiHelper.isConfigInfoApi(url)
            }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                FrameworkInfoConsumer(
                    this,
                    isFrameworkExists,
                    callback,
                    onResult
                ),
                LatestFrameworkErrorHandler(url, onError)
            )
    }

    /**
     * Uses the shared thread pool rather than AsyncTask's serial default executor, so the unzip
     * can overlap other tasks.
     */
    private fun unzipFramework(frameworkInfo: FrameworkInfo?, callback: FrameworkCallback?) {
        UnzipTask(frameworkInfo, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Unpacks an archive from the archives directory into the framework directory off the main
     * thread and, on success, persists frameworkInfo as JSON.
     */
    private class UnzipTask(
        private val frameworkInfo: FrameworkInfo?,
        private val callback: FrameworkCallback?,
    ) : AsyncTask<String, Void, Boolean>() {
        private val context: Context by lazy {
            FinAppClient.application!!
        }

        private var frameworkInfoPref: String by PreferenceDelegate(
            FinAppClient.application!!,
            "frameworkInfo",
            ""
        )

        /**
         * Both paths are resolved when the task is constructed, which also forces the lazy context
         * at that point.
         */
        private val frameworkDir: String =
            StorageUtil.getFrameworkDir(context).absolutePath
        private val archivesPath: String =
            StorageUtil.getFrameworkArchivesPath(context)

        override fun doInBackground(vararg params: String?): Boolean {
            val zipFiles = File(archivesPath)
            val fileArray = zipFiles.listFiles()
            // For example, version "1.4" picks the first file whose name contains "framework-1.4";
            // with no match, or a null or blank version, the first listed file is used; a missing
            // or empty directory yields null.
            val zipFile: File? = if (zipFiles.exists() && !fileArray.isNullOrEmpty()) {
                frameworkInfo?.version?.takeIf { it.isNotBlank() }?.let { version ->
                    fileArray.firstOrNull { f -> f.name.contains("framework-$version") }
                } ?: fileArray[0]
            } else {
                null
            }

            if (zipFile == null) {
                return false
            }

            var result = false
            var inputStream: FileInputStream? = null
            try {
                inputStream = FileInputStream(zipFile)
                FinAppTrace.d("FrameworkManager", "unzip start")
                // Only IOException is caught here, and the stream is closed in every case.
                result = ZipUtil.unzip(inputStream, frameworkDir)
                FinAppTrace.d("FrameworkManager", "unzip end")
            } catch (e: IOException) {
                FinAppTrace.e("FrameworkManager", e.message)
                result = false
            } finally {
                IoUtils.close(inputStream)
            }
            return result
        }

        override fun onPostExecute(result: Boolean) {
            FinAppTrace.d("FrameworkManager", "unzip task is done: $result")
            // The callback runs before the info is saved, so code it triggers that reads
            // getCachedFrameworkInfo still sees the previous value.
            if (result) {
                callback?.onSuccess()

                frameworkInfo?.let {
                    val json = SdkDependencies.getGSon().toJson(it)
                    frameworkInfoPref = json
                }

            } else {
                callback?.onFailure()
            }
        }
    }

    /**
     * Streams downUrl into archivesPath and reports through callback: -1 for a blank URL or a name
     * outside the directory, -2 for a network failure, -3 when a 200 response could not be
     * written, and -4 for any other status. Codes -2 and -4 are also recorded as access
     * exceptions, and success yields a map with key frameworkPath.
     */
    private fun downloadFramework(
        downUrl: String,
        version: String,
        sequence: Int,
        archivesPath: String,
        callback: FinCallback<Map<String, String>>,
    ) {
        if (downUrl.isBlank()) {
            callback.onError(-1, "Url is blank")
            return
        }

        val zipFilePath: String = archivesPath.joinPath(
            zipFileName(version, sequence)
        )
        // Checks the file name built from the server's version: with sequence 2, version
        // "x/../../b" under "/data/a" gives "/data/a/framework-x/../../b-2.zip", whose canonical
        // form "/data/b-2.zip" is rejected.
        if (!isInsideDir(File(zipFilePath), archivesPath)) {
            callback.onError(-1, "Invalid framework version")
            return
        }

        val request = Request.Builder().url(downUrl).build()
        client.newCall(request).enqueue(object : Callback {
            // Called on OkHttp's thread; a null message is reported as an empty string.
            override fun onFailure(call: Call, e: IOException) {
                val errMsg = e.message

                callback.onError(-2, errMsg)
                reportError(downUrl, errMsg ?: "")
            }

            override fun onResponse(call: Call, response: okhttp3.Response) {
                // Runs on an OkHttp background thread; the directory is created if missing before
                // the file is opened.
                val frameworkArchivesPath = StorageUtil.getFrameworkArchivesPath(context)
                val file = File(frameworkArchivesPath)
                if (!file.exists()) {
                    try {
                        file.mkdirs()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                var zipFile: File? = null
                var inputStream: InputStream? = null
                var fos: FileOutputStream? = null

                try {
                    // The body is written before the status is checked, so a non-200 body lands in
                    // the file and is deleted below.
                    val input = response.body!!.byteStream()
                    inputStream = input
                    val targetFile = File(zipFilePath)
                    val output = FileOutputStream(targetFile)
                    fos = output
                    val buffer = ByteArray(4096)
                    var len = 0
                    // read returns -1 at end of stream, which ends the copy.
                    while (input.read(buffer).also { len = it } >= 0) {
                        output.write(buffer, 0, len)
                    }
                    output.flush()
                    zipFile = targetFile
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    IoUtils.close(inputStream, fos)
                }

                val statusCode = response.code
                FinAppTrace.d("FrameworkManager", "statusCode : $statusCode")
                if (statusCode == 200) {
                    if (zipFile == null) {
                        File(zipFilePath).delete()
                        callback.onError(-3, "Framework file is null")
                    } else {
                        callback.onSuccess(mapOf("frameworkPath" to zipFilePath))
                    }
                } else {
                    File(zipFilePath).delete()
                    val errMsg = response.message
                    callback.onError(-4, errMsg)
                    reportError(downUrl, errMsg)
                }
            }
        })
    }

    /**
     * Validates the info, resolves the URL and downloads the archive, reporting through onResult;
     * false means no new archive was stored.
     */
    private fun updateFramework(
        isFrameworkExists: Boolean,
        frameworkInfo: FrameworkInfo?,
        onResult: (success: Boolean) -> Unit,
    ) {
        FinAppTrace.d(
            "FrameworkManager",
            "isFrameworkExists : $isFrameworkExists, checkFrameworkUpdate : $frameworkInfo"
        )

        // Null info, a blank version and a blank URL each end with false before any disk or
        // network work.
        if (frameworkInfo == null) {
            onResult(false)
            return;
        }

        val version = frameworkInfo.version
        if (version.isNullOrBlank()) {
            onResult(false)
            return;
        }

        var downUrl = frameworkInfo.downUrl ?: ""
        if (downUrl.isBlank()) {
            onResult(false)
            return
        }

        // A relative path such as "/files/pack.zip" is appended to the configured API URL.
        if (!URLUtil.isNetworkUrl(downUrl)) {
            downUrl = FinAppClient.finAppConfig?.apiUrl + downUrl
        }

        // onResult is called from this background thread or from the download callback's thread,
        // never from the main thread.
        doAsync {
            val frameworkArchivesPath = StorageUtil.getFrameworkArchivesPath(context)
            val oldArchives = File(frameworkArchivesPath).listFiles()
            // An archive for the same version counts as up to date only when a framework already
            // exists; for example, framework-1.4-2.zip stops a download for version 1.4.
            if (isFrameworkExists && oldArchives != null && oldArchives.isNotEmpty()) {
                for (oldArchive in oldArchives) {
                    val name = oldArchive.name
                    if (TextUtils.isEmpty(name) || !name.contains("framework-$version")) {
                        continue
                    }
                    FinAppTrace.d("FrameworkManager", "A framework with the same version already exists!")
                    onResult(false)
                    return@doAsync
                }
            }

            downloadFramework(
                downUrl,
                version,
                frameworkInfo.sequence,
                frameworkArchivesPath,
                object : FinCallback<Map<String, String>> {
                    override fun onSuccess(result: Map<String, String>) {
                        FinAppTrace.d("FrameworkManager", "downloadFramework onSuccess")
                        onResult(true)
                        // Remove archives of other versions once the new one is downloaded
                        if (oldArchives != null && oldArchives.isNotEmpty()) {
                            // The list was taken before the download, so the new file is not in
                            // it; files whose names contain the version are kept.
                            for (oldArchive in oldArchives) {
                                val name = oldArchive.name
                                if (TextUtils.isEmpty(name) || !name.contains("framework-$version")) {
                                    oldArchive.delete()
                                    continue
                                }
                            }
                        }
                    }

                    override fun onError(err: Int, error: String) {
                        FinAppTrace.e("FrameworkManager", "downloadFramework : $err $error")
                        onResult(false)
                    }

                    override fun onProgress(progress: Int, info: String) {}
                })
        }
    }


    /**
     * Records the failed download URL and its message, with the current time, through the event
     * recorder.
     */
    private fun reportError(downUrl: String, errMsg: String) {
        SdkDependencies.getEventRecorder().recordAccessException(
            "",
            "",
            0,
            false,
            downUrl,
            errMsg,
            System.currentTimeMillis()
        )
    }

    /**
     * "/a".joinPath("b") gives "/a/b".
     */
    private fun String.joinPath(name: String) = "$this/$name"

    private fun isInsideDir(target: File, dir: String): Boolean {
        return try {
            val basePath = File(dir).canonicalPath
            val targetPath = target.canonicalPath
            // The trailing separator keeps a sibling such as "/data/ab" from matching base
            // "/data/a"; an error resolving either path counts as outside.
            targetPath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Negative sequences clamp to 0: version "1.4" with sequence -3 gives "framework-1.4-0.zip",
     * and a null sequence gives "framework-1.4.zip".
     */
    private fun zipFileName(version: String?, sequence: Int?) =
        if (sequence == null) "framework-$version.zip"
        else "framework-$version-${max(sequence, 0)}.zip"

    /**
     * Success path of the info request, run on the main thread: it hands the info to
     * updateFramework and, if the download succeeded, starts the unzip before passing the flag on
     * to onResult.
     */
    class FrameworkInfoConsumer<T>(
        private val outer: FrameworkManager,
        private val isFrameworkExists: Boolean,
        private val callback: FrameworkCallback?,
        private val onResult: ((Boolean) -> Unit)?,
    ) : Consumer<T> {
        override fun accept(response: T) {
            // The response is cast without a check, and its third component is taken as the
            // framework info, which may be null.
            val frameworkInfo = (response as Response<FrameworkInfo>).component3()
            outer.updateFramework(isFrameworkExists, frameworkInfo) { success ->
                if (success) {
                    outer.unzipFramework(frameworkInfo, callback)
                }
                onResult?.invoke(success)
            }
        }
    }

    /**
     * Error path of the info request: reports the throwable against url, logs it and then runs
     * onError.
     */
    class LatestFrameworkErrorHandler(
        private val url: String,
        private val onError: (() -> Unit)?,
    ) : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            ApiHelper.reportError(url, throwable)
            FinAppTrace.e("FrameworkManager", "getLatestFrameworkInfo : ${throwable.localizedMessage}")
            onError?.invoke()
        }
    }
}
