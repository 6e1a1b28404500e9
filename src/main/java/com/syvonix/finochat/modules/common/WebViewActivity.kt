/*
 * Hosts a WebViewFragment in a full-screen activity. The companion launchers pack the URL, title,
 * theme, room id, option flag and web-app JSON into the Intent. The static callJs helpers forward
 * JavaScript-bridge calls to the fragment of whichever instance last ran onCreate or onResume.
 * When options are allowed, onCreateOptionsMenu builds a grid bottom sheet that can forward,
 * favorite, share to WeChat, copy, refresh, open externally or toggle a web-app install for the
 * page. Forward, favorite and share either send the raw URL or first fetch a server URL preview,
 * depending on the isUrlPreview option. Activity results, key presses and new intents are offered
 * first to handlers from the web view manager in ServiceFactory.
 */
package com.syvonix.finochat.modules.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.syvonix.finochat.components.graphics.tint
import com.syvonix.finochat.components.text.or
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.model.forward.ForwardUrl
import com.syvonix.finochat.model.room.UrlPreviewReq
import com.syvonix.finochat.model.room.UrlPreviewResp
import com.syvonix.finochat.model.space.FileReq
import com.syvonix.finochat.repository.netdisk.NetdiskService
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.sdk.IWebViewManager
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finoapplet.finoappletapi.AppletService
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.copyToClipboard
import com.kennyc.bottomsheet.BottomSheet

import io.reactivex.Observable

import org.json.JSONObject
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.UrlInfo
import org.gallarel.androidsdk.rest.model.message.UrlMessage

class WebViewActivity : AbstractWebViewActivity() {
    /**
     * Read once, on first use, from the launching Intent and then cached. It is null for
     * startFeedback and startForResult launches, which put no room extra. onNewIntent never calls
     * setIntent, so a later Intent does not change it.
     */
    private val roomId by lazy {
        intent.getStringExtra("EXTRA_ROOM_ID")
    }

    companion object {

        private const val TAG = "WebViewActivity"

        /**
         * When false, onCreateOptionsMenu inflates no menu and builds no bottom sheet. A missing
         * extra reads as true.
         */
        private const val EXTRA_SHOW_OPTION = "EXTRA_SHOW_OPTION"

        /**
         * Static, so callJs and callJsByRaw reach the fragment of whichever WebViewActivity last
         * ran onCreate or onResume. While it is null, both calls do nothing and the callback is never invoked.
         */
        private var webFrag: WebViewFragment? = null

        /**
         * JvmStatic and JvmOverloads let Java callers use this as a static method with any
         * trailing defaults dropped. The URL goes in twice: as a top-level extra and inside the
         * "args" bundle, next to the fragment class name. webApp, when non-empty, must be a JSON
         * object; createBottomSheet reads its appId and installed keys.
         */
        @JvmStatic
        @JvmOverloads
        fun start(
            context: Context,
            url: String,
            title: String? = null,
            theme: Int = 0,
            roomId: String? = null,
            showOption: Boolean = true,
            webApp: String? = null
        ) {

            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra("EXTRA_URL", url)
                    .putExtra("args", Bundle().apply {
                        putString("EXTRA_URL", url)
                    })
                    .putExtra("fragment", WebViewFragment::class.java.name)
                    .putExtra("EXTRA_THEME", theme)
                    .putExtra("title", title)
                    .putExtra("EXTRA_ROOM_ID", roomId)
                    .putExtra(EXTRA_SHOW_OPTION, showOption)
                    .putExtra("EXTRA_WEB_APP",webApp)
            )
        }

        /**
         * Adds the feedback image URI only inside the "args" bundle. With no title, theme, room or
         * showOption extras, roomId is null and the options menu is shown by default.
         */
        fun startFeedback(context: Context, url: String, uri: String) {

            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra("EXTRA_URL", url)
                    .putExtra("args", Bundle().apply {
                        putString("EXTRA_URL", url)
                        putString("EXTRA_FEEDBACK_IMAGE_URI", uri)
                    })
                    .putExtra("fragment", WebViewFragment::class.java.name)
            )
        }

        /**
         * Result variant for an Activity caller. It sets only the URL, theme and title, so the
         * "fragment" extra, room id and showOption are absent, and showOption then reads as true.
         */
        @JvmStatic
        @JvmOverloads
        fun startForResult(
            activity: Activity,
            url: String,
            requestCode: Int,
            title: String? = null,
            theme: Int = 0
        ) {
            activity.startActivityForResult(
                Intent(activity, WebViewActivity::class.java)
                    .putExtra("EXTRA_URL", url)
                    .putExtra("args", Bundle().apply {
                        putString("EXTRA_URL", url)
                    })
                    .putExtra("EXTRA_THEME", theme)
                    .putExtra("title", title),
                requestCode
            )
        }

        /**
         * Same extras as the Activity overload, but the result is delivered through the given
         * Fragment's startActivityForResult.
         */
        @JvmStatic
        @JvmOverloads
        fun startForResult(
            fragment: Fragment,
            url: String,
            requestCode: Int,
            title: String? = null,
            theme: Int = 0
        ) {
            fragment.startActivityForResult(
                Intent(fragment.context, WebViewActivity::class.java)
                    .putExtra("EXTRA_URL", url)
                    .putExtra("args", Bundle().apply {
                        putString("EXTRA_URL", url)
                    })
                    .putExtra("EXTRA_THEME", theme)
                    .putExtra("title", title),
                requestCode
            )
        }

        /**
         * JvmStatic exposes this to Java as a static method. The callback is passed through
         * unchanged to WebViewFragment.callJs.
         */
        @JvmStatic
        fun callJs(functionInJs: String, params: String?, callback: com.github.lzyzsd.jsbridge.CallBackFunction?) {

            webFrag?.callJs(functionInJs, params, callback)

        }

        @JvmStatic
        fun callJsByRaw(functionInJs: String, callBack: IWebViewManager.RawCallBack) {
            webFrag?.callJsByRaw(functionInJs, callBack)
        }
    }

    /**
     * Assigned only when onCreateOptionsMenu passes its room and showOption checks. Each later
     * call to onCreateOptionsMenu replaces it with a fresh sheet.
     */
    private lateinit var bottomSheet: BottomSheet


    /**
     * Builds the "more" sheet and its click handling in one pass. Local variables declared here,
     * such as webAppInstalled and webAppMenuItem, are captured by the listener and keep changing
     * across clicks for as long as this sheet lives.
     */
    private fun createBottomSheet() {
        // Reads the fragment URL each time it is called, not when the sheet is built. The request
        // type is the literal "url".
        fun getPreview(): Observable<UrlPreviewResp> {
            return RetrofitUtil.apiService()
                .getUrlPreview(UrlPreviewReq("url", getWebViewFragment()?.url))
        }

        // Captured once, when the sheet is built. Forward, favorite and share use this snapshot.
        // Copy, refresh and open-in-browser read the fragment's current URL at click time instead.
        val url = getWebViewFragment()?.url ?: ""

        // Item ids, not list positions, drive the when block below, so the display order can
        // differ from the id numbers. Ids 5 and 6 sit between favorite and copy.
        val menu = arrayListOf(
            com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                this, 0, getString(R.string.forward), R.drawable.sdk_preview_ico_forward
            ),
            com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                this, 1, getString(R.string.favorite), R.drawable.sdk_preview_ico_collect
            ),
            com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                this, 5, getString(R.string.share_to_wechat), R.drawable.sg_preview_ico_wechat
            ),
            com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                this, 6, getString(R.string.share_to_wechat_timeline), R.drawable.sg_preview_ico_pyq
            ),
            com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                this, 2, getString(R.string.copy), R.drawable.sdk_preview_ico_copy
            ),
            com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                this, 3, getString(R.string.refresh), R.drawable.sdk_preview_ico_refresh
            ),
            com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                this, 4, getString(R.string.open_by_browser), R.drawable.sdk_preview_ico_safari
            )
        )

        val inst = ServiceFactory.getInstance()

        // 是否启用微信
        val enableWechat = inst.options.appConfig.share.shareToWechat
        // With WeChat disabled, items 5 and 6 are removed by id, leaving five items: forward,
        // favorite, copy, refresh, browser.
        if (!enableWechat) {
            menu.removeAll { it.itemId == 5 || it.itemId == 6 }
        }

        // 是否快应用
        var webAppId: String? = null
        var webAppInstalled = false
        var webAppMenuItem: com.kennyc.bottomsheet.menu.BottomSheetMenuItem? = null
        // A null or empty extra adds no web-app item. A non-empty value must parse as a JSON
        // object, because the JSONObject constructor throws otherwise.
        intent.getStringExtra("EXTRA_WEB_APP")?.let { app ->
            if (app.isNotEmpty()) {
                JSONObject(app).let { jo ->
                    webAppId = jo.optString("appId")
                    // optString returns an empty string when appId is missing, so a JSON object
                    // without appId also adds no item. A missing "installed" reads as false.
                    webAppId?.takeIf { it.isNotEmpty() }?.let {
                        webAppInstalled = jo.optBoolean("installed")
                        com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                            this,
                            7,
                            getString(
                                if (webAppInstalled) R.string.fc_cancel_add_to_my_web_app else R.string.fc_add_to_my_web_app
                            ),
                            R.drawable.fc_ic_add_to_my_web_app
                        )
                            .also { menuItem ->
                                webAppMenuItem = menuItem
                                // Inserted at index 2, right after favorite. Example: with WeChat
                                // enabled the order becomes forward, favorite, web app, WeChat,
                                // timeline, copy, refresh, browser. With WeChat disabled the web
                                // app item comes before copy.
                                menu.add(2, menuItem)
                            }
                    }
                }
            }
        }

        // The title embeds the fragment URL as it is at build time. The listener ignores every id
        // outside 0 to 7.
        bottomSheet = BottomSheet.Builder(this)
            .setTitle("网页由${getWebViewFragment()?.url}提供")
            .setColumnCount(5)
            .setStyle(R.style.BottomSheetWebView)
            .setMenuItems(menu)
            .grid()
            .setNegativeButton("取消")
            .setListener(SimpleBottomSheetListener(null, { _, item, _ ->
                when (item.itemId) {
                    //会发送至webview加载的地址
                    0 -> { // forward
                        // Without URL preview, the captured URL is forwarded as plain text.
                        if (!ServiceFactory.getInstance().options.finoWebView.isUrlPreview) {
                            com.alibaba.android.arouter.launcher.ARouter.getInstance()
                                .navigation(IForwardManager::class.java)
                                .sendForward(this@WebViewActivity, ForwardText(url))
                        } else {
                            // On success, a ForwardUrl is built from the preview fields, each
                            // paired with the captured url through or. The image field is left as
                            // an empty string.
                            getPreview()
                                .asyncIO()
                                .subscribe({ urlPreviewResp ->
                                    val forwardUrl = ForwardUrl(
                                        urlPreviewResp.title.or(url),
                                        urlPreviewResp.description,
                                        urlPreviewResp.url.or(url),
                                        urlPreviewResp.image,
                                        "",
                                        urlPreviewResp.domain,
                                        urlPreviewResp.url
                                    )
                                    com.alibaba.android.arouter.launcher.ARouter.getInstance()
                                        .navigation(IForwardManager::class.java)
                                        .sendForward(this@WebViewActivity, forwardUrl)
                                }, {
                                    // If fetching the preview fails, the forward still goes out,
                                    // as plain ForwardText of the captured url.
                                    Log.e(TAG, "getUrlPreview, send as text.", it)
                                    com.alibaba.android.arouter.launcher.ARouter.getInstance()
                                        .navigation(IForwardManager::class.java)
                                        .sendForward(this@WebViewActivity, ForwardText(url))
                                })
                        }
                    }

                    1 -> { // favorite
                        if (!ServiceFactory.getInstance().options.finoWebView.isUrlPreview) {
                            // In the plain path the favorite content is a text Message whose body
                            // is the captured url, serialized with toJson.
                            val message = Message().apply {
                                msgtype = Message.MSGTYPE_TEXT
                                body = url
                            }
                            // Wrapping the message in Observable.just puts the favorite call
                            // inside the subscribe callback of the asyncIO chain, the same way the
                            // preview path runs it.
                            Observable.just(message)
                                .asyncIO()
                                .subscribe({
                                    // Requires a current session: the !! throws
                                    // NullPointerException when getCurrentSession returns null.
                                    // context_id is the room id, or null when none was passed.
                                    NetdiskService.INSTANCE.favorite(
                                        this@WebViewActivity, FileReq(
                                            msgtype = it.msgtype,
                                            content = it.toJson(),
                                            source = "",
                                            userId = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId,
                                            context_id = roomId
                                        )
                                    )
                                }, {
                                    Log.e(TAG, "favorite", it)
                                })
                        } else {
                            // In the preview path the favorite becomes a UrlMessage whose UrlInfo
                            // copies the preview fields. Title and URL are paired with the
                            // captured url through or. A failed preview only logs, and nothing is
                            // favorited.
                            getPreview().map {
                                UrlMessage().apply {
                                    body = it.url.or(url)
                                    info = UrlInfo().apply {
                                        title = it.title.or(url)
                                        this.url = it.url.or(url)
                                        domain = it.domain
                                        image = it.image
                                        description = it.description
                                        proto = it.proto
                                    }
                                }
                            }
                                .asyncIO()
                                .subscribe({
                                    NetdiskService.INSTANCE.favorite(
                                        this@WebViewActivity, FileReq(
                                            msgtype = it.msgtype,
                                            content = it.toJson(),
                                            source = "",
                                            userId = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId,
                                            context_id = roomId
                                        )
                                    )
                                }, {
                                    Log.e(TAG, "favorite", it)
                                })
                        }
                    }
                    // The bitmap comes from R.drawable.def_url_image in the plain path and from
                    // the preview image in the preview path.
                    5, 6 -> { // share to wx or timeline
                        if (!ServiceFactory.getInstance().options.finoWebView.isUrlPreview) {
                            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.def_url_image)
                            // Item 5 maps to scene 0 and item 6 to scene 1. The same mapping is
                            // repeated in the preview branch.
                            val scene = if (item.itemId == 5) 0 else 1
                            com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(WechatShareApi::class.java)?.shareUrlToWeChat(
                                this@WebViewActivity, url, url, "网页分享", bitmap, scene
                            )
                        } else {
                            // Observable.fromFuture waits on Glide's submitted request to get the
                            // preview image. If loading fails, onErrorReturnItem swaps in the
                            // default drawable, which is decoded while the inner chain is built.
                            // Each preview is paired with its bitmap so the subscriber can
                            // destructure both.
                            getPreview().flatMap { preview ->
                                Observable.fromFuture(
                                    com.bumptech.glide.Glide.with(this@WebViewActivity)
                                        .asBitmap()
                                        .apply { load(preview.image) }
                                        .submit()
                                )
                                    .onErrorReturnItem(
                                        BitmapFactory.decodeResource(resources, R.drawable.def_url_image)
                                    )
                                    .map { bitmap -> preview to bitmap }
                            }.asyncIO().subscribe({ p ->
                                val (preview, bitmap) = p
                                val scene = if (item.itemId == 5) 0 else 1
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(WechatShareApi::class.java)?.shareUrlToWeChat(
                                    this@WebViewActivity, preview.url.or(url), preview.title.or(url), preview.description ?: "", bitmap, scene
                                )
                            }, {
                                Log.e(TAG, "getUrlPreview", it)
                            })
                        }
                    }
                    2 -> { // copy
                        // Reads the URL at click time; toString turns the nullable value into text
                        // before it is copied.
                        copyToClipboard(getWebViewFragment()?.url.toString())
                    }
                    3 -> { // refresh
                        getWebViewFragment()?.loadUrl(true)
                    }
                    4 -> { // open by another app
                        // Opens the current page with ACTION_VIEW in another app.
                        val uri = Uri.parse(getWebViewFragment()?.url)
                        val it = Intent().apply {
                            action = Intent.ACTION_VIEW
                            data = uri
                        }
                        // resolveActivity returns null when no installed app handles the Intent; a
                        // toast is shown instead of calling startActivity.
                        if (it.resolveActivity(packageManager) != null) {
                            startActivity(it)
                        } else {
                            Toast.makeText(this@WebViewActivity, "没有找到可启动应用", Toast.LENGTH_SHORT).show()
                        }
                    }
                    7 -> {
                        // Chooses install or uninstall from the captured webAppInstalled flag.
                        // Because the flag and the item title both flip only on success, the next
                        // tap does the opposite action. A failure leaves both unchanged and shows
                        // a toast.
                        webAppId?.takeIf { it.isNotEmpty() }?.let { appId ->
                            if (webAppInstalled) {
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(AppletService::class.java)
                                    .uninstallApp(appId)
                                    .asyncIO()
                                    .subscribe({
                                        // The flag is written back into the captured local, so
                                        // later taps on this sheet see the new state.
                                        webAppInstalled = false
                                        webAppMenuItem?.setTitle(getString(R.string.fc_add_to_my_web_app))
                                        Toast.makeText(
                                            this@WebViewActivity, "已从我的网页应用中移除", Toast.LENGTH_SHORT
                                        ).show()
                                    }, {
                                        Log.e(TAG, "uninstallApp : ${it.localizedMessage}")
                                        Toast.makeText(
                                            this@WebViewActivity, "从我的网页应用中移除失败", Toast.LENGTH_SHORT
                                        ).show()
                                    })
                            } else {
                                // Mirror of the uninstall branch. On success the flag becomes true
                                // and the title switches to the cancel string.
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(AppletService::class.java).installApp(appId)
                                    .asyncIO()
                                    .subscribe({
                                        webAppInstalled = true
                                        Toast.makeText(
                                            this@WebViewActivity, "添加成功", Toast.LENGTH_SHORT
                                        ).show()
                                        webAppMenuItem?.setTitle(getString(R.string.fc_cancel_add_to_my_web_app))
                                    }, {
                                        Log.e(TAG, "installApp : ${it.localizedMessage}")
                                        Toast.makeText(
                                            this@WebViewActivity, "添加失败", Toast.LENGTH_SHORT
                                        ).show()
                                    })
                            }
                        }
                    }
                    else -> Unit
                }
            }))
            .create()
    }

    /**
     * The manager's result handler runs before the base class sees the result. When
     * getResultHandler returns null, only the base class handles it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ServiceFactory.getInstance().getWebViewManager().getResultHandler()?.handle(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The fragment is looked up after super.onCreate, which is where the base activity sets up the
     * content. The static reference then points at this instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置屏幕旋转方式
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        val color = attrColor(R.attr.NAV_TP_color_normal)
        // mutate gives this activity its own drawable state, so tinting it does not change other
        // users of the same close icon. If the drawable cannot be loaded, the toolbar keeps its
        // default icon.
        androidx.core.content.ContextCompat.getDrawable(this, R.drawable.vector_close_widget)?.mutate()?.let {
            findViewById<Toolbar>(R.id.toolbar).navigationIcon = it.tint(color)
        }

        webFrag = super.getWebViewFragment()

        // Clears the activity title, so the toolbar shows no text on creation.
        title = ""
    }

    /**
     * Always returns true for this activity.
     */
    override fun slideBackDisable() = true

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When a handler exists, its result is returned and super.onKeyDown is not called, even if
        // the handler returns false. Only a null handler falls back to the default key handling.
        return ServiceFactory.getInstance().getWebViewManager().getOnNewIntentHandler()
            ?.handleOnKeyDown(keyCode, event)
            ?: super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        // The new Intent goes only to the manager's handler. The activity's own intent, and so
        // roomId and the sheet's web-app extra, keep the launch values.
        super.onNewIntent(intent)
        ServiceFactory.getInstance().getWebViewManager().getOnNewIntentHandler()?.handle(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // The room is looked up only when a room id was passed and a session exists; otherwise
        // room is null and only the showOption flag decides.
        val room = roomId?.let {
            ServiceFactory.getInstance().getSessionManager().getCurrentSession()?.dataHandler?.getRoom(it)
        }

        // Encrypted or secret rooms, and launches with showOption false, get no "more" menu and no
        // sheet. Example: a room with isEncrypted true returns here even when showOption is true.
        if ((room != null && (room.isEncrypted || room.state.is_secret))
            || !intent.getBooleanExtra(EXTRA_SHOW_OPTION, true)
        ) {
            return super.onCreateOptionsMenu(menu)
        }

        menuInflater.inflate(R.menu.fc_menu_more, menu)

        // Built after inflating, so the sheet exists whenever the inflated menu can trigger
        // R.id.more.
        createBottomSheet()

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.more -> {
                // Uses the sheet built in the latest onCreateOptionsMenu, so the URL snapshot and
                // web-app state are the ones from that build.
                bottomSheet.show()
                true
            }
            android.R.id.home -> {
                finish()
                true
            }
            R.id.menu_refresh -> {
                getWebViewFragment()?.loadUrl(true)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Points the static reference at this instance's fragment again. When several instances are
     * stacked, callJs then reaches the one in front.
     */
    override fun onResume() {
        super.onResume()
        webFrag = super.getWebViewFragment()
    }

    override fun onDestroy() {
        // Cleared on destroy so the static field does not keep the fragment after this activity is
        // gone, unless another instance has already set it to its own fragment.
        if (webFrag === super.getWebViewFragment()) {
            webFrag = null
        }
        super.onDestroy()
    }

}
