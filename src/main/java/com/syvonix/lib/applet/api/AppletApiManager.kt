/*
 * Implements the public applet API by passing each request on to the client singleton, the process
 * pool, the AIDL router, the storage helpers or the applet DAO. Calls that need an answer from an
 * applet's process look the process up by appId when the method is called. They then wrap the
 * cross-process request in an RxJava Single whose emitter is handed to a binder callback stub, and
 * the request is only sent on subscription. Usage history comes from the DAO, which is read
 * through a nullable session on each access, so DAO-backed methods yield null, false, an empty
 * list or nothing when no session exists.
 */
package com.syvonix.lib.applet.api

import android.content.Context
import android.graphics.Bitmap
import com.syvonix.lib.applet.anim.Anim
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.db.DbManager
import com.syvonix.lib.applet.db.entity.FinApplet
import com.syvonix.lib.applet.db.entity.FinAppletDao
import com.syvonix.lib.applet.ipc.FinAppAidlRouter
import com.syvonix.lib.applet.ipc.FinAppProcess
import com.syvonix.lib.applet.ipc.FinAppProcessPool
import com.syvonix.lib.applet.ipc.IApiCallback
import com.syvonix.lib.applet.ipc.IBitmapCallback
import com.syvonix.lib.applet.modules.webview.FinAppletWebView
import com.syvonix.lib.applet.sdk.api.IAppletApiManager
import com.syvonix.lib.applet.sdk.api.IAppletHandler
import com.syvonix.lib.applet.sdk.api.IAppletLifecycleCallback
import com.syvonix.lib.applet.utils.FileUtil
import com.syvonix.lib.applet.utils.StorageUtil
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.io.File
import java.util.Comparator

internal class AppletApiManager : IAppletApiManager {

    /**
     * Re-read on every access instead of cached, so a session opened or closed later is picked up;
     * null when no database session exists.
     */
    private val finAppletDao: FinAppletDao?
        get() = DbManager.session?.finAppletDao

    /**
     * Built once, on first sort; the factory object is itself a function returning the comparator,
     * which is the form lazy expects.
     */
    private val finAppletComparator: Comparator<FinApplet> by lazy(ComparatorFactory)

    override fun callJS(appId: String, event: String?, data: String?, webViewId: Int): Single<String> {
        val process = FinAppProcessPool.getFinAppProcess(appId)
        // The process is resolved now, but the router is only called when the Single is
        // subscribed; a null process surfaces as an error at subscription.
        return Single.create(CallJsEmitter(process, event, data, webViewId))
    }

    override fun captureAppletPicture(appId: String): Single<Bitmap> {
        val process = FinAppProcessPool.getFinAppProcess(appId)
        return Single.create(CaptureEmitter(process))
    }

    override fun clearApplets() {
        // Running applets are finished first, then their root and data directories are deleted and
        // the database is cleared; DbManager.clear runs even when no application is set.
        finishAllRunningApplets()
        FinAppClient.application?.let {
            FileUtil.delete(StorageUtil.getMiniAppRootDir(it))
            FileUtil.delete(StorageUtil.getMiniAppDataDir(it))
        }
        DbManager.clear()
    }

    override fun closeApplet(appId: String) {
        // An appId with no live process is ignored.
        FinAppProcessPool.getFinAppProcess(appId)?.let {
            FinAppAidlRouter.INSTANCE.closeApplet(it)
        }
    }

    override fun closeApplets() {
        FinAppProcessPool.getAppProcesses().forEach {
            FinAppAidlRouter.INSTANCE.closeApplet(it)
        }
    }

    override fun createFinAppletWebView(context: Context): FinAppletWebView {
        return FinAppletWebView(context)
    }

    override fun finishAllRunningApplets() {
        FinAppClient.INSTANCE.finishAllRunningApplets()
    }

    override fun getAppletSourcePath(context: Context, appId: String): String? {
        // A blank id yields null; otherwise the path ends with a separator so callers can append
        // file names directly.
        if (appId.isBlank()) return null
        return StorageUtil.getMiniAppSourceDir(context, appId).absolutePath + File.separator
    }

    override fun getAppletTempPath(context: Context, appId: String): String? {
        if (appId.isBlank()) return null
        return StorageUtil.getMiniAppTempDir(context, appId).absolutePath + File.separator
    }

    override fun getCurrentAppletId(): String? =
            FinAppProcessPool.getCurrentAppId()

    override fun getUsedApplet(appId: String): FinApplet? {
        val applet = finAppletDao?.load(appId)
        return applet?.apply {
            // This return leaves the whole method, not just apply, so a record with numberUsed 0
            // or below gives null and only applets used at least once come back.
            if (numberUsed <= 0) {
                return null
            }
        }
    }

    override fun getUsedApplets(): List<FinApplet> {
        // Never-used rows are dropped, then sorted newest first, e.g. (time 200, uses 1), (100,
        // 2), (100, 5) sort as (200,1), (100,5), (100,2); a missing DAO gives an empty list.
        return finAppletDao?.loadAll()?.filter { it.numberUsed > 0 }?.sortedWith(finAppletComparator) ?: listOf()
    }

    override fun isUsedApplet(appId: String): Boolean {
        val applet = finAppletDao?.load(appId)
        return applet?.apply {
            // A missing DAO or row gives null, hence false; a row with numberUsed 0 or below
            // returns false here; any other row yields true.
            if (numberUsed <= 0) {
                return false
            }
        } != null
    }

    override fun removeAllUsedApplets() {
        val dir = File(FinAppClient.finAppManager?.archivePath ?: "")
        // With no archive path the File is built from an empty string, which is not a directory,
        // so neither files nor DAO rows are removed.
        if (!dir.isDirectory) return
        // listFiles returns null when the directory cannot be read, and that case deletes no
        // files.
        dir.listFiles()?.forEach { it.delete() }
        finAppletDao?.deleteAll()
    }

    override fun removeUsedApplet(appId: String) {
        // Only applets with numberUsed above zero are considered; the archive name is
        // appId-version-sequence.zip with a negative sequence raised to 0, e.g. id x, version 1.2,
        // sequence -1 gives x-1.2-0.zip.
        getUsedApplet(appId)?.let { applet ->
            val path = "${FinAppClient.finAppManager?.archivePath}/$appId-${applet.version}-${maxOf(applet.sequence, 0)}.zip"
            // The DAO row is deleted only after the archive file itself has been removed.
            if (File(path).delete()) {
                finAppletDao?.deleteByKey(appId)
            }
        }
    }

    override fun setActivityTransitionAnim(anim: Anim) {
        com.syvonix.lib.applet.anim.setActivityTransitionAnim(anim)
    }

    override fun setAppletHandler(appletHandler: IAppletHandler) {
        FinAppClient.appletHandler = appletHandler
    }

    override fun setAppletLifecycleCallback(appletLifecycleCallback: IAppletLifecycleCallback) {
        FinAppClient.appletLifecycleCallback = appletLifecycleCallback
    }

    override fun startApplet(context: Context, appId: String) {
        FinAppClient.finAppManager?.startApp(context, appId)
    }

    override fun startApplet(context: Context, appId: String, frameworkCoreVersion: Int?, startParams: FinAppInfo.StartParams?) {
        FinAppClient.finAppManager?.startApp(context, appId, frameworkCoreVersion, startParams)
    }

    override fun startApplet(context: Context, appId: String, startParams: Map<String, String>) {
        // This overload passes a null framework core version.
        FinAppClient.finAppManager?.startApp(context, appId, null, startParams)
    }

    /**
     * 按最近使用时间降序排列，时间相同时按使用次数降序排列
     */
    private object ComparatorFactory : () -> Comparator<FinApplet> {

        override fun invoke(): Comparator<FinApplet> {
            // Last-used time decides first; the wrapper falls back to use count only on ties.
            return NumberUsedComparator(LastUsedTimeComparator())
        }

        private class NumberUsedComparator(private val comparator: Comparator<FinApplet>) : Comparator<FinApplet> {
            override fun compare(o1: FinApplet?, o2: FinApplet?): Int {
                return (comparator.compare(o1, o2)).let {
                    if (it == 0) {
                        // Arguments are swapped to sort descending; compareValues ranks null below
                        // any value, so applets with a null count end up last.
                        compareValues(o2?.numberUsed, o1?.numberUsed)
                    } else {
                        it
                    }
                }
            }
        }

        private class LastUsedTimeComparator : Comparator<FinApplet> {
            override fun compare(o1: FinApplet?, o2: FinApplet?): Int {
                // Same swap as above: most recent first, null times last.
                return compareValues(o2?.timeLastUsed, o1?.timeLastUsed)
            }
        }
    }

    private class CaptureEmitter(private val process: FinAppProcess?) : SingleOnSubscribe<Bitmap> {

        override fun subscribe(emitter: SingleEmitter<Bitmap>) {
            if (process == null) {
                emitter.onError(Throwable("Capture bitmap failed, no applet process matched!"))
            } else {
                FinAppAidlRouter.INSTANCE.capturePicture(process, CaptureCallback(emitter))
            }
        }
    }

    private class CaptureCallback(private val emitter: SingleEmitter<Bitmap>) : IBitmapCallback.BitmapCallbackStub() {
        override fun onBitmapReady(bitmap: Bitmap?) {
            // A null bitmap from the remote side becomes an error, so subscribers only ever
            // receive a non-null Bitmap.
            if (bitmap == null) {
                emitter.onError(Throwable("Capture bitmap failed"))
            } else {
                emitter.onSuccess(bitmap)
            }
        }
    }

    private class CallJsEmitter(private val process: FinAppProcess?, private val event: String?, private val data: String?, private val webViewId: Int) : SingleOnSubscribe<String> {

        override fun subscribe(emitter: SingleEmitter<String>) {
            if (process == null) {
                emitter.onError(Throwable("Call js function failed, no applet process matched!"))
            } else {
                FinAppAidlRouter.INSTANCE.subscribeWebCallback(process, event, data, webViewId, CallJsCallback(emitter))
            }
        }
    }

    private class CallJsCallback(private val emitter: SingleEmitter<String>) : IApiCallback.ApiCallbackStub() {
        /**
         * Cancellation emits nothing, so a subscriber waiting on this Single receives neither
         * success nor error.
         */
        override fun onCancel() {
        }

        override fun onFailure() {
            emitter.onError(Throwable("Call js function failed!"))
        }

        override fun onResult(result: String?) {
            // A null result is delivered as an empty string because a Single cannot emit null.
            emitter.onSuccess(result ?: "")
        }
    }
}
