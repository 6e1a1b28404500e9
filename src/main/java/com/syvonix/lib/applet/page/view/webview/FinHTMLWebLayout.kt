/*
 * Hosts a com.tencent.smtt WebView for applet HTML pages and relays its page and chrome events to
 * the owning FinAppHomeActivity and to a host-supplied WebLayoutCallback. logEventDetail answers
 * "initPage" itself and wraps every other event for the WebApisManager, while logEvent writes
 * results back into the page as a FinChatJSBridge callback script. A page-state listener remembers
 * the last main-frame network URL that failed, so that page's finish does not publish
 * onWebviewLoad. Back navigation is offered only when history holds a network URL at or before the
 * current entry.
 */
package com.syvonix.lib.applet.page.view.webview

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.api.WebApisManager
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.display.NumberUtils
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.interfaces.IReporter
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.model.Event
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView

/**
 * Only the four-argument constructor sets the lateinit fields and inflates the views, so building
 * through the primary constructor alone leaves webView unset and any later call throws.
 */
class FinHTMLWebLayout constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IReporter, SwipeWebView.SwipeListener {

    private lateinit var appConfig: AppConfig
    private lateinit var progressBar: ProgressBar
    lateinit var webView: FinHTMLWebView
    private var chromeClient: FinWebChromeClient? = null
    private lateinit var callback: WebLayoutCallback
    /**
     * One-shot flag: when set, the next history update clears the WebView history and resets it to
     * false.
     */
    var needClearWebViewHistory = false

    /**
     * The cast to FinAppHomeActivity is deferred, but initViews reads activity, so a context of
     * any other type fails with ClassCastException during construction.
     */
    private val activityLazy = lazy {
        context as FinAppHomeActivity
    }
    private val activity by activityLazy
    private lateinit var webApisManager: WebApisManager

    constructor(
        context: Context,
        appConfig: AppConfig,
        webApisManager: WebApisManager,
        callback: WebLayoutCallback
    ) : this(context) {
        this.webApisManager = webApisManager
        this.appConfig = appConfig
        this.callback = callback
        initViews()
    }

    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Stays a no-op until initViews has created the chrome client.
        chromeClient?.onActivityResult(requestCode, resultCode, data)
    }

    fun loadPage(url: String?) {
        visibility = View.VISIBLE
        webView.loadUrlThrottled(url)
    }

    fun evaluateJavascript(value: String?, callback: ValueCallback<String?>?) {
        webView.evaluateJavascript(value, callback)
    }

    override fun onSwipe(distance: Float) {
        callback.onSwipe(distance)
    }

    /**
     * 执行 WebView 中的 JavaScript
     * @param script JavaScript
     */
    private fun evaluateScript(script: String?) {
        webView.loadJavascript(script)
    }

    override fun logEvent(callbackId: String?, result: String?) {
        // callbackId and result are inserted unquoted, so both must already be valid JavaScript
        // expressions, such as a number and a JSON text.
        val logContent = String.format("webCallback, callbackId=%s, result=%s", callbackId, result)
        FinAppTrace.d(TAG, logContent)
        val js = String.format("javascript:FinChatJSBridge.webInvokeCallbackHandler(%s,%s)", callbackId, result)
        evaluateScript(js)
    }

    override fun logError(callbackId: String?, result: String?) {
    }

    override fun logWarning(event: String?, params: String?, callbackId: String?) {
    }

    override fun logDebug(event: String?, params: String?, callbackId: String?) {
    }

    override fun logErrorDetail(event: String?, params: String?, callbackId: String?) {
    }

    override fun logEventDetail(event: String?, params: String?, callbackId: String?) {
        FinAppTrace.d(TAG, String.format("web api invoke, event=%s, params=%s, callbackId=%s", event, params, callbackId))
        // "initPage" is answered directly with the current page's view id and never reaches the
        // WebApisManager.
        if ("initPage" == event) {
            val js =
                String.format("javascript:FinChatJSBridge.webInvokeCallbackHandler(%s,%s)", callbackId, getCurrentPageWebViewId())
            evaluateScript(js)
            return
        }
        FinAppTrace.d("Page", String.format("web api invoke, event=%s, params=%s, callbackId=%s", event, params, callbackId))
        val e = Event(event, params, callbackId)
        // This layout is passed along as the IReporter for the event.
        webApisManager.invokeWebApi(e, this)
    }

    fun canGoBackInHistory(): Boolean {
        val webBackForwardList = webView.copyBackForwardList()
        val currentIndex = webBackForwardList.currentIndex
        // An index of 0 means the first entry, and -1 means an empty list, so there is nothing
        // behind it.
        if (currentIndex < 1) {
            return false
        }

        for (i in currentIndex downTo 0) {
            val item = webBackForwardList.getItemAtIndex(i)
            if (item != null && URLUtil.isNetworkUrl(item.url)) {
                if (webView.canGoBack()) {
                    return true
                }
            }
        }

        return false
    }

    fun goBackIfPossible(): Boolean {
        if (canGoBackInHistory()) {
            webView.goBack()
            return true
        }
        return false
    }

    fun getCurrentPageWebViewId(): Int {
        val currentPage = callback.getCurrentWebView()
        // A missing current page gives a null viewId, which is passed through NumberUtils.orZero
        // before the conversion to Int.
        return NumberUtils.orZero(currentPage?.viewId).toInt()
    }

    fun getUrl(): String? {
        return webView.url
    }

    private fun initViews() {
        val v = LayoutInflater.from(context).inflate(R.layout.fin_applet_html_web_layout, this)
        progressBar = v.findViewById(R.id.progressBar)
        webView = v.findViewById(R.id.webView)
        // Returning false leaves the long press unconsumed, so default handling still runs.
        webView.setOnLongClickListener {
            false
        }
        val webViewClient = FinWebViewClient(appConfig, object : FinWebViewClient.PageStateListener {
            // This is per-listener state shared by the three callbacks below: set on a main-frame
            // network error and cleared when a new network page starts.
            private var errorUrl: String? = null

            override fun onPageStarted2(view: com.tencent.smtt.sdk.WebView, url: String) {
                if (URLUtil.isNetworkUrl(url)) {
                    // 重置错误状态
                    errorUrl = null
                }
            }

            override fun onHistoryUpdated(
                view: com.tencent.smtt.sdk.WebView, url: String, isReload: Boolean
            ) {
                callback.onHistoryUpdated()
                if (needClearWebViewHistory) {
                    view.clearHistory()
                    needClearWebViewHistory = false
                }
                FinAppTrace.d("Page", "doUpdateVisitedHistory url : $url")
            }

            override fun onPageFinishedCallback(view: com.tencent.smtt.sdk.WebView, url: String) {
                FinAppTrace.d("Page", "WebViewClient onPageFinished url : $url & errorNetworkUrl : $errorUrl")
                // 只有未发生错误的 html 才发布 webviewload
                if (URLUtil.isNetworkUrl(url)) {
                    // A finish for the same URL that just failed publishes nothing, so only pages
                    // that loaded without error emit onWebviewLoad.
                    if (TextUtils.equals(url, errorUrl)) {
                        return
                    }
                    activity.publishEvent("onWebviewLoad", "{}", getCurrentPageWebViewId())
                }
            }

            override fun onErrorCallback(webView: WebView, url: String, isForMainFrame: Boolean) {
                FinAppTrace.d(TAG, "WebViewClient onReceivedError url : $url & isForMainFrame : $isForMainFrame")
                // Errors from subframes or non-network URLs neither mark the page nor publish
                // onWebviewError.
                if (URLUtil.isNetworkUrl(url) && isForMainFrame) {
                    errorUrl = url
                    activity.publishEvent("onWebviewError", "{}", getCurrentPageWebViewId())
                }
            }

        })
        webView.webViewClient = webViewClient
        chromeClient = FinWebChromeClient(activity, object : FinWebChromeClient.ChromeCallback {
            override fun onProgress(view: WebView?, newProgress: Int) {

                if (view == null) {
                    return
                }
                val url = view.url
                FinAppTrace.d(TAG, "onProgressChanged webView url : $url")

                if (!URLUtil.isNetworkUrl(url)) {
                    // 非网页地址，不显示进度条
                    return
                }

                progressBar.progress = newProgress
                // The bar is shown only for progress from 1 to 99. For example, 50 shows it, while
                // 0 or 100 hides it.
                progressBar.visibility = if (1 > newProgress || 99 < newProgress) View.GONE else View.VISIBLE
            }

            override fun onTitle(view: WebView?, title: String?) {
                FinAppTrace.d(TAG, "onReceivedTitle title : $title")
                // Titles that look like URLs are dropped, so the host never shows a raw address as
                // the title, and a null title is sent as an empty string.
                if (!URLUtil.isValidUrl(title) && !URLUtil.isAboutUrl(title) && !URLUtil.isDataUrl(title) && !URLUtil.isNetworkUrl(title)) {
                    callback.onReceivedTitle(title ?: "")
                }
            }
        })
        webView.webChromeClient = chromeClient
        webView.setJsHandler(this@FinHTMLWebLayout)
        webView.setSwipeListener(this)
    }

    /**
     * The host supplies the current page view and receives swipe, history and title notifications.
     */
    interface WebLayoutCallback {
        fun getCurrentWebView(): FinPageWebView?

        fun onSwipe(distance: Float)

        fun onHistoryUpdated()

        fun onReceivedTitle(title: String)
    }

    companion object {
        private const val TAG = "FinHTMLWebLayout"
    }
}
