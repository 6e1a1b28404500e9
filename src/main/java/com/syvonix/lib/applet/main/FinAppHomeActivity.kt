package com.syvonix.lib.applet.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.syvonix.lib.applet.api.ApiListener
import com.syvonix.lib.applet.api.WebApisManager
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.crash.ExceptionHandler
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.page.PageView
import com.syvonix.lib.applet.service.AppService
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
 * into the applet's source folder, starts the applet's service layer (AppService, the framework's
 * service page, where the JS APIs are called) and shows its pages (PageManager: the entry page,
 * the start params' page, else app.json's entry page), and counts the use of the applet.
 */
open class FinAppHomeActivity : BaseAppletActivity(), ApiListener {

    class AppHome0 : FinAppHomeActivity()
    class AppHome1 : FinAppHomeActivity()
    class AppHome2 : FinAppHomeActivity()
    class AppHome3 : FinAppHomeActivity()
    class AppHome4 : FinAppHomeActivity()

    private lateinit var root: FrameLayout
    private lateinit var config: AppConfig
    private var webApisManager: WebApisManager? = null
    lateinit var appService: AppService
        private set
    lateinit var pageManager: PageManager
        private set
    private lateinit var measureManager: MeasureManager
    private var pageChangeListener: com.syvonix.lib.applet.page.PageChangeListener? = null

    val appInfo: FinAppInfo
        get() = mFinAppInfo

    /** The page on top, which the user sees. */
    val pageView: PageView?
        get() = pageManager.topPage

    fun getCurrentPageView(): PageView? = pageView

    override fun getAppConfig(): AppConfig = config

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExceptionHandler.instance.setCurrentActivity(this)
        root = FrameLayout(this)
        setContentView(root)
        title = mFinAppInfo.appTitle
        loadApplet()
    }

    /** Unpacks the package afresh and shows its entry page; false when the package can't be read. */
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
        root.removeAllViews()
        webApisManager?.onDestroy()
        config = AppConfig(this, mAppId)
        val apis = WebApisManager(this)
        webApisManager = apis
        measureManager = MeasureManager(this, config)
        root.addView(measureManager.container)
        appService = AppService(this, apis)
        root.addView(appService.webView, 0, FrameLayout.LayoutParams(0, 0))
        pageManager = PageManager(this, root, config, apis, appService)
        pageChangeListener?.let { root.removeOnLayoutChangeListener(it) }
        val listener = com.syvonix.lib.applet.page.PageChangeListener(this, pageManager)
        pageChangeListener = listener
        root.addOnLayoutChangeListener(listener)
        val page = AppConfig.htmlPage(mFinAppInfo.startParams?.pageURL?.takeIf { it.isNotBlank() } ?: config.entryPagePath)
        pageManager.launchHome(page)
        measureManager.syncAll(appService)
        FinAppTrace.trace(mAppId, FinAppTrace.EVENT_DISPLAY)
        recordAppletUsage(mAppId)
        return true
    }

    /** A page's event for the service layer (e.g. a web view inserted or loaded in a page). */
    fun publishEvent(event: String, params: String, viewId: Int) {
        appService.dispatchEvent(event, params, viewId)
    }

    /**
     * An event the service layer answers (e.g. onShareAppMessage, onUpdateReady); its answer goes
     * to the callback.
     */
    @JvmOverloads
    fun evaluateJavascript(event: String, params: String, viewId: Int, callback: ValueCallback<String?>? = null) {
        appService.subscribeHandler(event, params, viewId, callback)
    }

    /** A message for the web page shown in the page with this view id (web-view component). */
    fun notifyWebView(event: String, params: String, viewId: Int) {
        pageManager.pages.firstOrNull { it.webViewId == viewId || viewId == 0 }
            ?.callWebSubscribeHandler(event, params, viewId, null)
    }

    /** A page route the service layer asked for (navigateTo, redirectTo, switchTab, reLaunch, navigateBack). */
    fun onPageEvent(callback: ICallback, method: String, arg: String) {
        val param = JSONObject(arg)
        val url = param.optString("url")
        val done = when (method) {
            "navigateTo" -> pageManager.navigateTo(url)
            "redirectTo" -> pageManager.redirectTo(url)
            "switchTab" -> pageManager.switchTab(url)
            "reLaunch" -> pageManager.reLaunch(url)
            "navigateBack" -> pageManager.navigateBack(param.optInt("delta", 1))
            else -> false
        }
        if (done) callback.onSuccess(null) else callback.onFail()
    }

    /** The more menu's "back to home": the applet's entry page again, alone. */
    fun backToHome() {
        pageManager.reLaunch(config.entryPagePath)
    }

    /** Whether the user can go back within the applet (a page below, or the page's web history). */
    fun canNavigateBack(): Boolean = pageManager.pages.size > 1 || pageView?.canWebGoBack() == true

    fun getButtonContainer(): RelativeLayout? = pageView?.buttonContainer

    fun getMeasureInfo(): JSONObject = measureManager.tabBarHeights

    fun getMeasureResult(): Int = measureManager.navigationBarHeight

    override fun onBackPressed() {
        if (!pageManager.navigateBack(1)) {
            moveTaskToBack(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        webApisManager?.onActivityResult(requestCode, resultCode, data)
        pageView?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        webApisManager?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webApisManager?.onPause()
    }

    override fun onDestroy() {
        webApisManager?.onDestroy()
        super.onDestroy()
    }

    /**
     * The host calls into the applet (IAppletApiManager.callJS): the event is dispatched on the
     * service layer's window with its data; the answer goes back to the host.
     */
    override fun evaluateJs(script: String?, namespace: String?, port: Int, callback: ValueCallback<String>?) {
        val event = JSONObject.quote(script ?: "")
        val data = namespace?.takeIf { it.isNotBlank() } ?: "null"
        appService.evaluateJavascript("window.dispatchEvent(new CustomEvent($event, {detail: $data}))", callback)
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
