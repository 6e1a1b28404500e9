/*
 * Connects a BridgeWebView to native actions so the page's JavaScript can call them by name.
 * attach stores the host activity and web view, then registers fixed "fin_" handlers plus any
 * handlers supplied by the webViewManager. Each handler parses its payload, either as key-value
 * params through BridgeUtils or as JSON through gson. It then acts on the activity, for example to
 * log in, open screens, style the status bar, show dialogs or return a result intent, and answers
 * through BridgeUtils.respondSuccess or respondError. Handlers that check their input answer with
 * error code 100 when the payload is missing or cannot be parsed.
 */
package com.syvonix.finchat

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.app.TaskManager
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.model.cgws.PortfolioData
import com.syvonix.finochat.model.cgws.ShowModal
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.jsbridge.PromptModel
import com.syvonix.finochat.model.jsbridge.PromptModelResp
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.model.room.WebToAlbum
import com.syvonix.finochat.modules.common.ForbiddenDialog
import com.syvonix.finochat.modules.common.FragmentContainerActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.sendBroadcast
import com.syvonix.finochat.sdk.IWebViewManager
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finochat.sdkcommon.R
import com.google.gson.GsonBuilder
import com.github.lzyzsd.jsbridge.BridgeWebView
import org.jetbrains.anko.alert
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionInfo

class WebBridge {
    /**
     * Built on first access, which happens inside attach after both lateinit fields are assigned;
     * reading it any earlier would touch uninitialized fields and throw.
     */
    private val openRoomBridge: OpenRoomBridge by lazy {
        OpenRoomBridge(activity, webView)
    }

    /**
     * Assigned only by attach. Every handler reads these, so a handler firing before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var webView: BridgeWebView

    /**
     * The two fields must be set before any registration, because
     * openRoomBridge.registerOpenRoomHandler forces the lazy construction from them.
     */
    fun attach(activity: AppCompatActivity, webView: BridgeWebView) {
        this.activity = activity
        this.webView = webView

        registerLoginWithPasswordHandler()
        registerLoginWithTokenHandler()
        registerOpenConversationHandler()
        openRoomBridge.registerOpenRoomHandler()
        registerOpenWebViewHandler()
        registerCloseWebViewHandler()
        registerSetStatusBarColorHandler()
        registerTranslucentStatusBarHandler()
        registerOpenPhotoBrowserHandler()
        registerGetSessionHandler()
        registerShowModalHandler()
        registerSendPortfolioHandler()
        registerSwanSendProductHandler()
        registerForwardToRoomHandler()

        registerOpenPortfolioDetailHandler()
        registerSwanSendMessageToConsultRoomHandler()

        registerWebViewHandlers()
        registerShowPromptModalHandler()
    }

    /**
     * The payload is a parameter string turned into a map by BridgeUtils.parseParams. Username and
     * password go to accountManager.login as they are, even when null. The reply waits for the
     * login callback.
     */
    private fun registerLoginWithPasswordHandler() {
        webView.registerHandler("fin_loginWithPassword") { data, function ->
            if (data != null) {
                val params = BridgeUtils.parseParams(data)
                if (params != null) {
                    val username = params["username"] as String?
                    val password = params["password"] as String?

                    ServiceFactory.getInstance().accountManager
                        .login(username, password, object : SimpleCallBack<Any>() {
                            // Forwards the login failure's own code to the page; a null message is
                            // sent as an empty string.
                            override fun onError(code: Int, message: String?) {
                                BridgeUtils.respondError(function, code, message ?: "")
                            }

                            override fun onSuccess(data: Any?) {
                                BridgeUtils.respondSuccess(function)
                            }
                        })
                    // Leaving here means the fallback error 100 below is sent only when the data
                    // or the parsed params are null.
                    return@registerHandler
                }
            }
            BridgeUtils.respondError(function, 100)
        }
    }

    /**
     * Same flow as password login, but it reads a single "token" parameter and calls
     * loginWithToken.
     */
    private fun registerLoginWithTokenHandler() {
        webView.registerHandler("fin_loginWithToken") { data, function ->
            if (data != null) {
                val params = BridgeUtils.parseParams(data)
                if (params != null) {
                    val token = params["token"] as String?

                    ServiceFactory.getInstance().accountManager
                        .loginWithToken(token, object : SimpleCallBack<Any>() {
                            override fun onError(code: Int, message: String?) {
                                BridgeUtils.respondError(function, code, message ?: "")
                            }

                            override fun onSuccess(data: Any?) {
                                BridgeUtils.respondSuccess(function)
                            }
                        })
                    return@registerHandler
                }
            }
            BridgeUtils.respondError(function, 100)
        }
    }

    private fun registerOpenConversationHandler() {
        // Ignores the payload. It opens ConversationFragment inside FragmentContainerActivity with
        // the chat title and answers success right away, without waiting for the screen to appear.
        webView.registerHandler("fin_openConversation") { _, function ->
            FragmentContainerActivity.start(
                context = activity,
                fragment = "com.syvonix.finochat.conversation.view.ConversationFragment",
                title = activity.getString(R.string.chat)
            )
            BridgeUtils.respondSuccess(function)
        }
    }

    private fun registerOpenWebViewHandler() {
        webView.registerHandler("fin_openWebView") { data, function ->
            if (data != null) {
                val params = BridgeUtils.parseParams(data)
                // A params map without "url" still opens WebViewActivity, with an empty string,
                // and still answers success.
                if (params != null) {
                    val url = params["url"] as String?
                    WebViewActivity.start(activity, url ?: "")
                    BridgeUtils.respondSuccess(function)
                    return@registerHandler
                }
            }
            BridgeUtils.respondError(function, 100)
        }
    }

    private fun registerCloseWebViewHandler() {
        // finish only asks the activity to close, so the success reply after it is still sent.
        webView.registerHandler("fin_closeWebView") { _, function ->
            activity.finish()
            BridgeUtils.respondSuccess(function)
        }
    }

    /**
     * window.statusBarColor exists from API 21 onward, hence the Lollipop target.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun registerSetStatusBarColorHandler() {
        webView.registerHandler("fin_setStatusBarColor") { data, function ->
            val color = try {
                Color.parseColor(data)
            } catch (e: Exception) {
                BridgeUtils.respondError(function, 100)
                return@registerHandler
            }
            val window = activity.window
            // The translucent flag has to be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or
            // the window ignores statusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            // The first child of the content frame stops fitting system windows so the layout can
            // extend under the status bar. requestApplyInsets makes it take the change now. An
            // empty content frame is skipped.
            val mContentView = window.findViewById(Window.ID_ANDROID_CONTENT) as ViewGroup
            val mChildView = mContentView.getChildAt(0)
            if (mChildView != null) {
                mChildView.fitsSystemWindows = false
                androidx.core.view.ViewCompat.requestApplyInsets(mChildView)
            }
            BridgeUtils.respondSuccess(function)
        }
    }

    private fun registerTranslucentStatusBarHandler() {
        // Only adds the translucent flag, with the same inset handling as the color handler; it
        // does not clear an earlier statusBarColor.
        webView.registerHandler("fin_translucentStatusBar") { _, function ->
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            val mContentView = window.findViewById(Window.ID_ANDROID_CONTENT) as ViewGroup
            val mChildView = mContentView.getChildAt(0)
            if (mChildView != null) {
                mChildView.fitsSystemWindows = false
                androidx.core.view.ViewCompat.requestApplyInsets(mChildView)
            }
            BridgeUtils.respondSuccess(function)
        }
    }

    private fun registerOpenPhotoBrowserHandler() {
        webView.registerHandler("fin_openPhotoBrowser") { data, function ->
            val browser = try {
                gson.fromJson(data, WebToAlbum::class.java)
            } catch (e: Exception) {
                null
            }
            if (browser == null) {
                BridgeUtils.respondError(function, 100)
                return@registerHandler
            }
            val noPhotoDes = "不能浏览空图片"
            // A missing or out-of-range index is reset to 0. For example, with three urls an index
            // of 5 or -1 becomes 0, while an index of 2 is kept.
            if (browser.urls?.isNotEmpty() == true) {
                browser.index?.let {
                    if (it < 0 || it > browser.urls!!.size - 1) {
                        browser.index = 0
                    }
                } ?: run {
                    browser.index = 0
                }
                // Each url becomes an "m.image" MediaViewerData whose sender is the current user's
                // id. The !! throws when no session exists.
                val roomMessages = ArrayList<MediaViewerData>()
                browser.urls?.mapTo(roomMessages) {
                    MediaViewerData(
                        "", "m.image", it, "", null, null, null, null, null, "",
                        ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, null, null
                    )
                }

                ServiceFactory.getInstance().roomManager.startImageViewer(
                    activity,
                    roomMessages,
                    browser.index ?: 0,
                    null,
                    null
                )
            } else {
                // A null or empty url list only shows a toast, yet the page still gets success.
                Toast.makeText(activity, noPhotoDes, Toast.LENGTH_SHORT).show()
            }
            BridgeUtils.respondSuccess(function)
        }
    }

    private fun registerGetSessionHandler() {
        // Delegates to the shared GetSessionHandler object instead of a lambda.
        webView.registerHandler("fin_getSession", GetSessionHandler)
    }

    private fun registerShowModalHandler() {
        // Shows ShowModal.content in a ForbiddenDialog that cannot be cancelled. Success is
        // answered as soon as the dialog is shown, not when it closes. Any exception, such as bad
        // JSON or a null parse result, is logged and answered with 100.
        webView.registerHandler("fin_showModal") { data, function ->
            try {
                val showModal = gson.fromJson(data, ShowModal::class.java)
                val bundle = Bundle().apply { putString("ARG_KEY_MESSAGE", showModal.content) }
                ForbiddenDialog().apply {
                    arguments = bundle
                    isCancelable = false
                    setEventCallback(object : ForbiddenDialog.EventCallback {
                        override fun onClose(destroy: Boolean) {
                            // Only the "close" action finishes the host activity when the dialog
                            // closes; any other value just lets the dialog close.
                            when (showModal.action) {
                                "close" -> this@WebBridge.activity.finish()
                            }
                        }
                    })
                }.show(activity.supportFragmentManager, "FORBIDDEN_DIALOG")
            } catch (e: Exception) {
                Log.e("JsBridge", e.localizedMessage)
                BridgeUtils.respondError(function, 100)
                return@registerHandler
            }
            BridgeUtils.respondSuccess(function)
        }
    }

    private fun registerShowPromptModalHandler() {
        // The reply is held until the user acts. "CANCEL" comes from the cancel button or from
        // dismissing the dialog, and "CONFIRM" from the confirm button. A confirmAction of "CLOSE"
        // finishes the activity after the reply. Parse errors are not caught in this handler.
        webView.registerHandler("fin_showPromptModal") { data, function ->
            val prompt = gson.fromJson(data, PromptModel::class.java)
            activity.alert(prompt.content.orEmpty(), prompt.title) {
                if (prompt.showCancel) {
                    negativeButton(R.string.cancel) {
                        BridgeUtils.respondSuccess(function, PromptModelResp("CANCEL"))
                        it.dismiss()
                    }
                }
                if (prompt.showConfirm) {
                    positiveButton(R.string.fc_confirm) {
                        BridgeUtils.respondSuccess(function, PromptModelResp("CONFIRM"))
                        it.dismiss()

                        if (prompt.confirmAction == "CLOSE") {
                            activity.finish()
                        }
                    }
                }
                (show() as? android.app.Dialog)?.setOnCancelListener { BridgeUtils.respondSuccess(function, PromptModelResp("CANCEL")) }
            }
        }
    }

    private fun registerSendPortfolioHandler() {
        // Hands the parsed PortfolioData back to the activity's caller as the EXTRA_PORTFOLIO
        // result and closes it. A null parse result skips this, but success is answered either
        // way.
        webView.registerHandler("fin_sendPortfolio") { data, function ->
            val portfolioData = gson.fromJson(data, PortfolioData::class.java)
            portfolioData?.let {
                val intent = Intent().putExtra("EXTRA_PORTFOLIO", portfolioData)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
            BridgeUtils.respondSuccess(function)
        }
    }

    private fun registerSwanSendProductHandler() {
        // Passes the raw payload string, unparsed, as the EXTRA_PRODUCTS result and finishes. A
        // null payload only answers success.
        webView.registerHandler("fin_swanSendProduct") { data, function ->
            data?.let {
                val intent = Intent().putExtra("EXTRA_PRODUCTS", it)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
            BridgeUtils.respondSuccess(function)
        }
    }

    private fun registerWebViewHandlers() {
        // Registers each handler from webViewManager under its own name; a null or empty list
        // registers nothing.
        ServiceFactory.getInstance().webViewManager.handlers?.let {
            if (it.isNotEmpty()) {
                ServiceFactory.getInstance().webViewManager.handlers?.forEach {
                    val name = it.name
                    val handler = it.handler
                    registerHandler(name, handler)
                }
            }
        }
    }

    /**
     * Adapts an external handler. It receives the host activity, the raw payload and the
     * JavaScript callback wrapped in IWebViewManager.CallbackFunction, and it is responsible for
     * replying itself.
     */
    private fun registerHandler(name: String, handler: IWebViewManager.Handler) {
        webView.registerHandler(name) { data, function ->
            handler.handle(activity, data, IWebViewManager.CallbackFunction(function))
        }
    }

    private fun registerForwardToRoomHandler() {
        // Wraps the raw payload in ForwardContent and passes it to the IForwardManager that
        // ARouter provides. Success is answered at once, whatever the forward does afterwards.
        webView.registerHandler("fin_forwardToRoom") { data, function ->
            ARouter.getInstance().navigation(IForwardManager::class.java)
                .sendForward(activity, ForwardContent(data))
            BridgeUtils.respondSuccess(function)
        }
    }

    private fun registerOpenPortfolioDetailHandler() {
        // Branches on the configured app type. For RETAIL it broadcasts the raw payload under the
        // open-portfolio-detail event. For STAFF it parses InvestmentCollectionInfo and opens its
        // staffUrl in WebViewActivity, or shows a toast when the url is blank. Other app types do
        // nothing. Exceptions are only logged, and success is always answered.
        webView.registerHandler("fin_openPortfolioDetail") { data, function ->
            try {
                val options = ServiceFactory.getInstance().options
                when (options.appType) {
                    AppType.RETAIL.value -> {
                        data?.let {
                            activity.sendBroadcast(
                                "com.syvonix.finochat.event.openportfoliodetail",
                                "openPortfolioDetail",
                                it
                            )
                        }
                    }
                    AppType.STAFF.value -> {
                        data?.let {
                            val portfolioData = GsonBuilder().create().fromJson(
                                data,
                                InvestmentCollectionInfo::class.java
                            ) ?: return@let
                            val staffUrl = portfolioData.staffUrl
                            if (staffUrl.isNullOrBlank()) {
                                Toast.makeText(activity, "不能浏览空链接", Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                WebViewActivity.start(activity, staffUrl, "投资组合")
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                Log.e("JsBridge", ex.localizedMessage)
            }
            BridgeUtils.respondSuccess(function)
        }
    }

    private fun registerSwanSendMessageToConsultRoomHandler() {
        // Enters the consult room with the raw payload through the ConsultService that ARouter
        // provides. It uses TaskManager's current activity, or the web view's context when there
        // is none. A null payload only answers success.
        webView.registerHandler("fin_swanSendMessageToConsultRoom") { data, function ->
            data?.let {
                ARouter.getInstance().navigation(ConsultService::class.java)
                    .enterConsultRoom(TaskManager.currentActivity() ?: webView.context, it, false)
            }
            BridgeUtils.respondSuccess(function)
        }
    }
}
