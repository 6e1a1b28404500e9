package com.syvonix.lib.applet.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.crash.ExceptionHandler
import com.syvonix.lib.applet.page.view.webview.FinPageWebView
import com.syvonix.lib.applet.utils.FileUtil
import com.syvonix.lib.applet.utils.StorageUtil
import com.syvonix.lib.applet.utils.ZipUtil
import com.tencent.smtt.sdk.ValueCallback
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream

/**
 * The applet's home screen, in the applet's process (the numbered subclasses AppHome0-4 are the
 * manifest's activities, one per applet slot): unpacks the downloaded package (appInfo.appPath)
 * into the applet's source folder and shows its entry page (the start params' page, else
 * "index.html") in a page web view, and counts the use of the applet.
 */
open class FinAppHomeActivity : BaseAppletActivity() {

    class AppHome0 : FinAppHomeActivity()
    class AppHome1 : FinAppHomeActivity()
    class AppHome2 : FinAppHomeActivity()
    class AppHome3 : FinAppHomeActivity()
    class AppHome4 : FinAppHomeActivity()

    lateinit var pageView: FinPageWebView
        private set

    val appInfo: FinAppInfo
        get() = mFinAppInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExceptionHandler.instance.setCurrentActivity(this)
        pageView = FinPageWebView(this)
        setContentView(pageView)
        title = mFinAppInfo.appTitle
        loadApplet()
    }

    /** Unpacks the package afresh and loads the entry page; false when the package can't be read. */
    private fun loadApplet(): Boolean {
        val sourceDir = StorageUtil.getMiniAppSourceDir(this, mAppId)
        val archive = File(mFinAppInfo.appPath ?: "")
        FinAppTrace.trace(mAppId, FinAppTrace.EVENT_UNZIP)
        FileUtil.delete(sourceDir)
        val unzipped = archive.isFile && FileInputStream(archive).use { ZipUtil.unzip(it, sourceDir.absolutePath) }
        FinAppTrace.trace(mAppId, FinAppTrace.EVENT_UNZIP_DONE)
        if (!unzipped) {
            onAppError(mFinAppInfo.appTitle ?: mAppId, "")
            return false
        }
        val page = mFinAppInfo.startParams?.pageURL?.takeIf { it.isNotBlank() } ?: "index.html"
        pageView.loadUrl(File(sourceDir, page.substringBefore('?')).toURI().toString())
        FinAppTrace.trace(mAppId, FinAppTrace.EVENT_DISPLAY)
        recordAppletUsage(mAppId)
        return true
    }

    /**
     * The host calls into the page (IAppletApiManager.callJS): the event is dispatched on the
     * page's window with its data; the page's answer goes back to the host.
     */
    override fun evaluateJs(script: String?, namespace: String?, port: Int, callback: ValueCallback<String>?) {
        val event = JSONObject.quote(script ?: "")
        val data = namespace?.takeIf { it.isNotBlank() } ?: "null"
        pageView.evaluateJavascript("window.dispatchEvent(new CustomEvent($event, {detail: $data}))", callback)
    }

    /** The applet's picture (IAppletApiManager.captureAppletPicture): its screen as it shows now. */
    override fun getAppIcon(): Bitmap? {
        val screen = window.decorView
        val width = if (screen.width > 0) screen.width else resources.displayMetrics.widthPixels
        val height = if (screen.height > 0) screen.height else resources.displayMetrics.heightPixels
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        return bitmap
    }

    /** A newer package of the applet was downloaded: it is shown at once. */
    override fun updateAppInfo(appInfo: FinAppInfo?, isFirst: Boolean) {
        super.updateAppInfo(appInfo, isFirst)
        if (!isFirst) runOnUiThread { loadApplet() }
    }
}
