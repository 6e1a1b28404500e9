/*
 * A composite view that inflates a layout holding a progress bar and a FinWebView, attaches its
 * own page and chrome clients, and bridges page JavaScript to native code. Page calls arrive
 * through the IReporter handler. "initPage" is answered at once with this view's id, and other
 * events go to ApiDispatcher along with that same handler; logEvent sends results back through
 * FinChatJSBridge.webInvokeCallbackHandler. Native-to-page messages go out through callJS. The
 * host must forward lifecycle calls and activity results, which reach ApiDispatcher and the
 * optional file picker. The context must be an Activity.
 */
package com.syvonix.lib.applet.modules.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.annotation.Keep

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.interfaces.IReporter
import com.syvonix.lib.applet.model.Event
import com.syvonix.lib.applet.page.view.webview.FileChooserHelper
import com.syvonix.lib.applet.page.view.webview.FinWebView
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

@Keep
class FinAppletWebView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attributeSet, defStyleAttr) {

    companion object {
        private const val TAG = "FinAppletWebView"
        private const val REQ_CODE_FILE_CHOOSER = 1
    }

    /**
     * Both views are found in the inflated layout during init, so the layout must define these
     * ids.
     */
    private var progressBar: ProgressBar

    private var webView: FinWebView

    /**
     * Assigned in initWebView during init; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webChromeClient: AppWebChromeClient
    private lateinit var webViewClient: AppWebViewClient

    private var onWebViewScrollListener: OnWebViewScrollListener? = null

    private var webChromeClientCallback: WebChromeClientCallback? = null

    /**
     * Created in init before the bridge handler is installed, so page events always find a
     * dispatcher.
     */
    private lateinit var apisManager: ApiDispatcher
    /**
     * Stays null until initFilePicker runs. Until then, file chooser requests are declined and
     * activity results skip it.
     */
    private var filePicker: FileChooserHelper? = null

    /**
     * The layout must be inflated first, or findViewById finds no children.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.fin_applet_web_view, this)

        progressBar = findViewById(R.id.progressBar)
        webView = findViewById(R.id.finWebView)

        initApisManager()

        initWebView()
    }

    /**
     * At index 0 there is nothing behind. At index 1, the single earlier entry counts only if it
     * is an http(s) URL, so a local or about:blank first entry does not consume a back press.
     * Deeper in the history, the decision goes to webView.canGoBack().
     */
    private fun canWebViewGoBack(): Boolean {
        val webBackForwardList = webView.copyBackForwardList()
        if (webBackForwardList.currentIndex == 0) return false

        if (webBackForwardList.currentIndex == 1) {
            val item = webBackForwardList.getItemAtIndex(webBackForwardList.currentIndex - 1)
            if (item == null || !webView.canGoBack() || !URLUtil.isNetworkUrl(item.url)) {
                return false
            }
            return true
        }
        return webView.canGoBack()
    }

    /**
     * A prefix that handleRouterUrl matches against every URL about to load.
     */
    private fun getRouterUrlScheme() =
        context.getString(R.string.fin_applet_router_url_scheme)

    private fun initApisManager() {
        // Throws ClassCastException if the view was built with a non-Activity context, such as the
        // application context.
        apisManager = ApiDispatcher(context as Activity)
    }

    private fun initWebView() {
        webViewClient = AppWebViewClient()
        webChromeClient = AppWebChromeClient()
        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient
        webView.setJsHandler(object : IReporter {
            // callbackId and result go into the script unquoted, so both must already be JS
            // expressions. For example, "3" and {"ok":true} give
            // webInvokeCallbackHandler(3,{"ok":true}).
            override fun logEvent(callbackId: String?, result: String?) {
                loadJavaScript(
                    String.format(
                        "javascript:FinChatJSBridge.webInvokeCallbackHandler(%s,%s)",
                        callbackId,
                        result
                    )
                )
            }

            override fun logEventDetail(event: String?, params: String?, callbackId: String?) {
                FinAppTrace.d(TAG, String.format("webInvoke, event=%s, params=%s, callbackId=%s", event, params, callbackId))
                // Answered directly with getWebViewId so the page learns the id that callJS later
                // appends.
                if ("initPage" == event) {
                    loadJavaScript(String.format("javascript:FinChatJSBridge.webInvokeCallbackHandler(%s,%s)", callbackId, getWebViewId()))
                } else {
                    apisManager.invoke(Event(event, params, callbackId), this)
                }
            }

            // This and the next three callbacks only write trace logs and take no other action.
            override fun logError(callbackId: String?, result: String?) {
                FinAppTrace.d(TAG, String.format("callback, callbackId=%s, result=%s", callbackId, result))
            }

            override fun logErrorDetail(event: String?, params: String?, customViewIds: String?) {
                FinAppTrace.d(TAG, String.format("webPublish, event=%s, params=%s, viewIds=%s", event, params, customViewIds))
            }

            override fun logWarning(event: String?, params: String?, callbackId: String?) {
                FinAppTrace.d(TAG, String.format("invoke, event=%s, params=%s, callbackId=%s", event, params, callbackId))
            }

            override fun logDebug(event: String?, params: String?, customViewIds: String?) {
                FinAppTrace.d(TAG, String.format("publish, event=%s, params=%s, viewIds=%s", event, params, customViewIds))
            }
        })
        webView.setOnScrollListener(object : FinWebView.ScrollListener {
            override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
                onWebViewScrollListener?.onScrollChanged(x, y, oldX, oldY)
            }
        })
    }

    /**
     * Unlike evaluateJavascript, this returns no result to native code.
     */
    private fun loadJavaScript(script: String) {
        webView.loadJavaScript(script)
    }

    /**
     * Sets window.__fcjs_environment on the current page; the result is only logged by
     * SetEnvCallback.
     */
    private fun setEnv() {
        webView.evaluateJavascript(
            String.format("javascript:window.__fcjs_environment='miniprogram'"),
            SetEnvCallback
        )
    }

    /**
     * name is wrapped in single quotes while data is inserted raw. For example, ("tap", {"x":1})
     * gives webSubscribeCallBackHandler('tap',{"x":1},<id>). The script result passes through
     * CallJsCallback to callback.
     */
    fun callJS(name: String?, data: String?, callback: ValueCallback<String>?) {
        FinAppTrace.d(TAG, String.format("callJS('%s',%s)", name, data))
        webView.evaluateJavascript(
            String.format(
                "javascript:FinChatJSBridge.webSubscribeCallBackHandler('%s',%s,%s)",
                name, data, getWebViewId()), CallJsCallback(callback)
        )
    }

    /**
     * Identity hash of the inner FinWebView; it stays the same for that object's lifetime.
     */
    fun getWebViewId() = webView.hashCode()

    fun initFilePicker(activity: Activity) {
        filePicker = FileChooserHelper(activity)
    }

    fun loadUrl(url: String) {
        webView.loadUrl(url)
    }

    /**
     * Every result goes to both receivers whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        apisManager.notifyActivityResult(requestCode, resultCode, data)
        filePicker?.onActivityResult(requestCode, resultCode, data)
    }

    fun onCreate() {
        apisManager.notifyCreate()
    }

    fun onDestroy() {
        apisManager.destroy()
    }

    fun onNewIntent(intent: Intent?) {
        apisManager.notifyNewIntent(intent)
    }

    fun onPause() {
        apisManager.pause()
    }

    fun onResume() {
        apisManager.resume()
    }

    fun reload() {
        webView.reload()
    }

    fun setOnWebViewScrollListener(l: OnWebViewScrollListener) {
        onWebViewScrollListener = l
    }

    fun setWebChromeClientCallback(callback: WebChromeClientCallback?) {
        webChromeClientCallback = callback
    }

    /**
     * Returns false when nothing was navigated, so the host can carry out its own back handling.
     */
    fun webViewGoBack(): Boolean {
        if (canWebViewGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    private inner class AppWebChromeClient : WebChromeClient() {

        /**
         * Progress is shown only for http(s) pages. For example, 45 shows the bar at 45, while 0
         * or 100 hides it.
         */
        override fun onProgressChanged(webView: WebView, newProgress: Int) {
            super.onProgressChanged(webView, newProgress)
            val url = webView.url
            Log.d(TAG, "onProgressChanged webView url : $url")
            if (!URLUtil.isNetworkUrl(url)) return

            progressBar.progress = newProgress
            progressBar.visibility = if (newProgress in 1..99) View.VISIBLE else View.GONE
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            Log.d(TAG, "onReceivedTitle title : $title")
            // For example, "about:blank" also counts as a URL title and is ignored.
            if (URLUtil.isValidUrl(title) || URLUtil.isAboutUrl(title)) {
                // 当title为url格式的时候，不更新title，保持默认值
                return
            }
            webChromeClientCallback?.onReceivedTitle(title)
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: com.tencent.smtt.sdk.ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // With no picker, false tells the WebView that no chooser was opened.
            return filePicker?.onShowFileChooser(filePathCallback, fileChooserParams) ?: false
        }

        override fun openFileChooser(
            uploadMsg: com.tencent.smtt.sdk.ValueCallback<Uri>,
            acceptType: String,
            capture: String
        ) {
            filePicker?.openFileChooser(uploadMsg, acceptType, capture)
        }
    }

    private inner class AppWebViewClient : WebViewClient() {

        /**
         * A matching URL is sent to an ACTION_VIEW activity, and true cancels the load.
         * startActivity throws ActivityNotFoundException if no activity handles it.
         */
        private fun handleRouterUrl(url: String?): Boolean {
            if (url != null && url.startsWith(getRouterUrlScheme())) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)
                return true
            }
            return false
        }

        /**
         * Runs on every page start because each new document starts with a fresh window.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            setEnv()
            super.onPageStarted(view, url, favicon)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (handleRouterUrl(request?.url?.toString())) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Both the request-based and the string-based overloads share the same router check.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (handleRouterUrl(url)) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

    }

    /**
     * Receives every scroll change of the inner web view while it is set.
     */
    @Keep
    interface OnWebViewScrollListener {
        fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int)
    }

    @Keep
    interface WebChromeClientCallback {
        fun onReceivedTitle(title: String?)
    }
}
