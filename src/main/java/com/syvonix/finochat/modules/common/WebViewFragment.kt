/*
 * Hosts a web page in a JavaScript-bridge WebView, with a load progress bar, a tappable error
 * view, file-chooser and download handling, and page titles passed to the host through
 * onReceivedTitle. onViewCreated reads the address and an optional feedback image path from the
 * arguments and registers extra bridge handlers. initWebView then builds the WebView, attaches its
 * clients and loads the page, and onActivityCreated afterwards injects the bridge into that view.
 * The url field is shared state: page callbacks keep it current, and load, retry and error display
 * all read it, while about:blank serves only as a placeholder. Chooser callbacks are held in two
 * fields until onActivityResult answers them.
 */
package com.syvonix.finochat.modules.common

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.syvonix.finochat.components.content.getAppName
import com.syvonix.finochat.model.jsbridge.GlobalFeedbackResp
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.sdk.IWebViewManager
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceFactory

import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable

import org.jetbrains.anko.alert
import org.gallarel.androidsdk.util.Log

/**
 * Views and clients are created in onViewCreated and torn down in onDestroyView, while the extra
 * bridge handlers live from onViewCreated until onDestroy.
 */
@SuppressLint("CheckResult")
class WebViewFragment : BaseFragment() {

    companion object {
        const val TAG = "WebViewFragment"
        private const val URL_ABOUT_BLANK = "about:blank"
        /**
         * Request code that tags the image chooser launch; onActivityResult and
         * onActivityResultAboveL ignore results that carry any other code.
         */
        private const val FILE_CHOOSER_RESULT_CODE = 10000
    }

    /**
     * Replaced by the EXTRA_URL argument in onViewCreated, which gives null if that argument is
     * missing, and then by every page start or finish other than about:blank, so a retry after
     * showError reloads the last real page.
     */
    var url: String? = URL_ABOUT_BLANK
    /**
     * These hold pending callbacks from the page's file input: this one comes from the
     * openFileChooser variants, and the array one comes from onShowFileChooser. Each is set to
     * null once it has been answered.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    private lateinit var mRootViewGroup: ViewGroup
    private lateinit var webView: BridgeWebView
    /**
     * When false, onBackPressed returns false instead of stepping back through page history,
     * unless skipping web history is configured.
     */
    var canGoBack = true
    /**
     * Handlers added for this fragment only; registered with the web view manager in
     * onViewCreated, then unregistered and cleared in onDestroy.
     */
    private val dynamicHandlers = ArrayList<IWebViewManager.WebViewHandler>()

    var onReceivedTitle: ((title: String) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fc_fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        url = arguments?.getString("EXTRA_URL")
        val feedbackUri = arguments?.getString("EXTRA_FEEDBACK_IMAGE_URI")

        // Only when a feedback image path is passed does the page get a fin_getImage handler,
        // which answers with that image as encoded by onHandle.
        if (feedbackUri != null) {
            val handler = object : IWebViewManager.Handler {
                override fun handle(activity: Activity, data: String, function: IWebViewManager.CallbackFunction) {
                    onHandle(data, feedbackUri, function)
                }
            }
            dynamicHandlers.add(IWebViewManager.WebViewHandler("fin_getImage", handler))
        }

        // Handlers are registered before the WebView exists; the bridge itself is wired to the
        // view later, in onActivityCreated.
        ServiceFactory.getInstance().webViewManager.registerHandlers(dynamicHandlers)
        mRootViewGroup = view as ViewGroup
        initWebView(mRootViewGroup)

        initErrorView()
    }

    private fun initErrorView() {
        view?.findViewById<FrameLayout>(R.id.errorView)?.apply {
            // throttleFirst drops taps within one second of an accepted one, so a double tap
            // starts one retry; each retry loads about:blank and then the saved url.
            RxView.clicks(this)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe({ loadUrl(true) }, { Log.e(TAG, it.localizedMessage) })
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView(rootViewGroup: ViewGroup) {
        // Built on the application context and added in code rather than inflated; it stays hidden
        // until loadCurrentUrl shows it.
        webView = BridgeWebView(ServiceFactory.getInstance().sessionManager.applicationContext).apply {
            setBackgroundColor(ContextCompat.getColor(ServiceFactory.getInstance().sessionManager.applicationContext, R.color.color_f6f6f6))
            visibility = View.GONE
        }
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.layoutParams = params
        rootViewGroup.addView(webView)
        val finoChatOption = ServiceFactory.getInstance().sessionManager.applicationContext
        // Remote debugging of page contents is turned on only when the app is built as debuggable.
        val enableDebug = finoChatOption.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        WebView.setWebContentsDebuggingEnabled(enableDebug)

        webView.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // 添加 ua
            userAgentString = "$userAgentString FinChat"
            domStorageEnabled = true
            databaseEnabled = true
            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_DEFAULT
            savePassword = false
            allowFileAccessFromFileURLs = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }

        webView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                this@WebViewFragment.view?.findViewById<ProgressBar>(R.id.progressBar)?.apply {
                    progress = newProgress
                    // The bar shows only mid-load: both 0 and 100 hide it, so a finished page
                    // leaves no bar behind.
                    visibility = if (newProgress in 1..99) View.VISIBLE else View.GONE
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {

                Log.e(TAG, "onReceivedTitle realTitle : $title")
                // about:blank, which showError and retry load, is titled with the app name when a
                // context is attached, or left empty otherwise.
                val realTitle = if (title == URL_ABOUT_BLANK) context?.let { getAppName(it) } ?: "" else title
                if (realTitle.isNotEmpty() && !realTitle.startsWith("http://") && !realTitle.startsWith("https://")) {
                    this@WebViewFragment.onReceivedTitle?.invoke(realTitle)
                }
                // Server error pages lead their title with the code ("404 Not Found") or are titled
                // just "Error". A page titled "Order 5004" or "Error codes" stays shown.
                if (realTitle.startsWith("404") || realTitle.startsWith("500") || realTitle.equals("error", true)
                        || realTitle.contains("页面不存在") || realTitle.contains("Webpage not available", true)) {
                    if (!realTitle.startsWith("http://") && !realTitle.startsWith("https://")) {
                        Log.e(TAG, "onReceivedTitle $realTitle")
                        showError()
                    }
                }
            }

            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams): Boolean {
                // Returning true tells the WebView this fragment will answer the callback, which
                // happens in onActivityResult after the chooser closes.
                uploadMessageAboveL = filePathCallback
                openImageChooserActivity()
                return true
            }

            // Platforms older than onShowFileChooser (API 21) call these, matched by signature, to
            // fill the single-Uri callback; the three-argument one overrides the hidden platform method.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                uploadMessage = uploadMsg
                openImageChooserActivity()
            }

            fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                uploadMessage = uploadMsg
                openImageChooserActivity()
            }

            override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String,
                                capture: String) {
                uploadMessage = uploadMsg
                openImageChooserActivity()
            }
        }

        webView.webViewClient = object : BridgeWebViewClient(webView) {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d(TAG, "onPageFinished url : $url")
                // about:blank is skipped here and in onPageStarted so the url field keeps the page
                // that failed, not the placeholder that showError loads.
                if (URL_ABOUT_BLANK != url) {
                    this@WebViewFragment.url = url
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Log.d(TAG, "onPageStarted url : $url")
                if (URL_ABOUT_BLANK != url) {
                    this@WebViewFragment.url = url
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only failures of the main document switch to the error view; subresource errors
                // and error codes other than these three leave the page as it is.
                if (request != null && request.isForMainFrame) {
                    if ((error != null && error.errorCode == ERROR_HOST_LOOKUP)
                            || (error != null && error.errorCode == ERROR_CONNECT)
                            || (error != null && error.errorCode == ERROR_TIMEOUT)) {
                        Log.e(TAG, "onReceivedError ${error.errorCode}")
                        showError()
                    }
                }

            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                // Only a main-frame 404 or 500 switches to the error view; other status codes show
                // whatever the server returned.
                if (request != null && request.isForMainFrame) {
                    if ((errorResponse != null && errorResponse.statusCode == 404)
                            || (errorResponse != null && errorResponse.statusCode == 500)) {
                        Log.e("onReceivedHttpError", "${errorResponse.statusCode}")
                        showError()
                    }
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // 证书有误时中止加载
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // tel: links open the dialer, http and https links load in this same WebView, and
                // any other scheme goes to the bridge client's own handling; returning true stops
                // the WebView from navigating by itself.
                if (url.startsWith("tel:")) {
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(url)))
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url)
                } else {
                    return super.shouldOverrideUrlLoading(view, url)
                }
                return true
            }
        }
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val fileName = URLUtil.guessFileName(url, contentDisposition, mimetype)
            requireActivity().alert {
                title = "下载提示"
                message = "是否下载文件$fileName?"
                positiveButton(android.R.string.ok) {
                    val request = android.app.DownloadManager.Request(Uri.parse(url)).apply {
                        setDescription("正在下载...")
                        setTitle(fileName)
                        allowScanningByMediaScanner()
                        setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                        val name = URLUtil.guessFileName(url, contentDisposition, mimetype)
                        // The file is saved under the shared Downloads directory with the guessed
                        // name, and the system notification stays after the download completes.
                        setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name)
                    }
                    val dm = activity?.let { ContextCompat.getSystemService(it, DownloadManager::class.java) }
                    dm?.enqueue(request)
                    val toast = Toast.makeText(requireActivity(), "已经开始下载，请在通知栏查看", Toast.LENGTH_SHORT)
                    toast.show()

                    // With no back history, both buttons finish the host activity, so the screen
                    // closes once the user has chosen.
                    if (!webView.canGoBack()) {
                        activity?.finish()
                    }
                }
                negativeButton(android.R.string.no) {
                    if (!webView.canGoBack()) {
                        activity?.finish()
                    }
                }
            }.show()
        }

        loadUrl()
    }

    /**
     * Shows the WebView, hides the error view and loads url; every load except the placeholder
     * passes through here.
     */
    private fun loadCurrentUrl() {
        webView.visibility = View.VISIBLE
        view?.findViewById<FrameLayout>(R.id.errorView)?.apply {
            isVisible = false
        }
        webView.loadUrl(url)
    }

    override fun onBackPressed(): Boolean {
        // With skipping configured, the base class decides and page history is ignored; otherwise
        // the press steps back one page while history exists.
        return if (ServiceFactory.getInstance().options.finoWebView.isSkipWebHistory) {
            super.onBackPressed()
        } else {
            if (!canGoBack) {
                false
            } else if (webView.canGoBack()) {
                webView.goBack()
                true
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Decodes and compresses on the computation scheduler and answers the bridge on the main
     * thread; the incoming data is never read. Any failure, such as a file that cannot be decoded,
     * reaches the error branch, which replies with code 100001.
     */
    private fun onHandle(data: String, feedbackUri: String, function: IWebViewManager.CallbackFunction?) {
        Observable.just(data)
            .map {
                val bytes = uriToBase64(feedbackUri)
                val base64 = Base64.encodeToString(bytes, Base64.DEFAULT)
                val len = bytes.size
                // The length is the JPEG byte count, not the length of the longer Base64 text; the
                // MIME type is fixed because uriToBase64 always writes JPEG.
                GlobalFeedbackResp(base64, feedbackUri, len, "image/jpeg")
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                function?.success(it)
                Log.e(TAG, "onHandle: ByteArray.size: ${it.size}")
            }, {
                Log.e(TAG, "onHandle", it)
                function?.error(100001, "Android failed to convert image to Base64.")
            })
    }

    /**
     * Returns raw JPEG bytes, not Base64, and onHandle does the encoding. The path is read with
     * the sample size below, so a 4000×3000 photo is written as 2000×1500 at quality 100.
     */
    private fun uriToBase64(imageFile: String): ByteArray {
        val options = BitmapFactory.Options()
        options.inSampleSize = 2 // 图片高宽度都为原来的二分之一，即图片大小为原来的大小的四分之一
        val bitmap = BitmapFactory.decodeFile(imageFile, options)
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        // The bitmap is recycled once compressed, since only the bytes are returned.
        bitmap.recycle()
        val byte = baos.toByteArray()
        baos.close()
        return byte
    }

    /**
     * Calls a handler registered by the page, by name, through the bridge; callBack receives the
     * page's reply.
     */
    fun callJs(functionInJs: String, data: String?, callBack: CallBackFunction?) {
        webView.callHandler(functionInJs, data, callBack)
    }

    fun callJsByRaw(functionInJs: String, callBack: IWebViewManager.RawCallBack) {
        // Evaluates the string as raw script, bypassing bridge handlers; the script's result
        // string goes to callBack.
        webView.evaluateJavascript(functionInJs, callBack::onReceiveValue)
    }

    /**
     * Passing true loads the about:blank placeholder before the saved url, which is how the error
     * view's retry reloads the page.
     */
    fun loadUrl(b: Boolean? = false) {
        if (b == true) {
            webView.loadUrl(URL_ABOUT_BLANK)
        }
        loadCurrentUrl()
    }

    /**
     * A null or blank address is refused with a toast and leaves the current url unchanged.
     */
    fun loadUrl(url1: String?) {
        if (url1.isNullOrBlank()) {
            Toast.makeText(requireActivity(), R.string.fc_can_not_view_empty_url, Toast.LENGTH_SHORT).show()
            return
        }
        url = url1
        loadCurrentUrl()
    }

    /**
     * Clears the page to about:blank and swaps the WebView for the error view; url is left as it
     * was, so tapping the error view retries the same address.
     */
    fun showError() {
        webView.loadUrl("about:blank")
        webView.visibility = View.GONE
        view?.findViewById<FrameLayout>(R.id.errorView)?.apply {
            isVisible = true
        }
    }

    private fun openImageChooserActivity() {
        val i = Intent(Intent.ACTION_GET_CONTENT)
//         设置可以被打开
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        // Only images are offered; the result comes back to onActivityResult under
        // FILE_CHOOSER_RESULT_CODE.
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE)
    }

    /**
     * Answering null tells the WebView the choice was abandoned; both fields are cleared so no
     * stale callback is answered twice.
     */
    private fun cancelFilePathCallback() {
        uploadMessage?.onReceiveValue(null)
        uploadMessage = null
        uploadMessageAboveL?.onReceiveValue(null)
        uploadMessageAboveL = null
    }

    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so the webView built there already exists; the host must be an
        // AppCompatActivity, or this cast throws.
        ServiceFactory.getInstance().jsBridge.inject(activity as AppCompatActivity, webView)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode != FILE_CHOOSER_RESULT_CODE) {
            return
        }

        // A result that arrives with no pending callback is dropped.
        if (null == uploadMessage && uploadMessageAboveL == null) {
            return
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            // 取消上传
            cancelFilePathCallback()
            return
        }
        // Null unless resultCode is RESULT_OK and an intent came back. RESULT_CANCELED was
        // already handled above.
        val result = if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data

        // When both callbacks are pending, only the array one is answered, using the raw intent
        // rather than result, and the single-Uri one stays set.
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent)
        } else if (uploadMessage != null) {
            uploadMessage?.onReceiveValue(result)
            uploadMessage = null
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return
        }

        // With several picks, clipData gives one entry per item, but a non-null dataString then
        // replaces them with that single address; a missing intent gives null.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            var results: Array<Uri>? = null
            if (intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    results = Array(clipData.itemCount) { i ->
                        clipData.getItemAt(i).uri
                    }
                }
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
            uploadMessageAboveL?.onReceiveValue(results)
            uploadMessageAboveL = null
        } else if (resultCode == Activity.RESULT_CANCELED) {
            cancelFilePathCallback()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes the WebView, then calls the page's web_reloadPage handler with empty data each
        // time the fragment resumes; the reply is ignored.
        webView.onResume()
        webView.callHandler("web_reloadPage", "", object : CallBackFunction {
            override fun onCallBack(data: String?) {
            }
        })
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This hint can arrive before onViewCreated has built the WebView, so the call is made
        // only once it exists.
        if (isVisibleToUser && ::webView.isInitialized) {
            webView.callHandler("web_reloadPage", "", object : CallBackFunction {
                override fun onCallBack(data: String?) {
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clients and the download listener are detached, and the view is removed from its parent,
        // before destroy is called.
        webView.webChromeClient = null
        webView.webViewClient = null
        webView.setDownloadListener(null)
        mRootViewGroup.removeView(webView)
        // destory webView
        webView.destroy()
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceFactory.getInstance().webViewManager.unregisterHandlers(dynamicHandlers)
        dynamicHandlers.clear()
    }
}
