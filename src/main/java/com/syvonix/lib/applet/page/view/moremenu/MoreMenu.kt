/*
 * Implements a slide-in "more" menu overlay for an applet page: a header with avatar and title, a
 * row of built-in items, and a row of items registered by the host process. toggle() drives
 * everything; showing first refreshes the header and both item lists, then fades in the dimmed
 * background and runs the content enter animation, while hiding reverses both. The isAnimating
 * flag, set by the animation listeners, blocks toggles during a transition. Clicks on built-in
 * items are handled here, and clicks on any other item are sent to the host over the AIDL API.
 * setMoreMenuListener must be called before the menu is first shown.
 */
package com.syvonix.lib.applet.page.view.moremenu

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.device.SdkDependencies
import com.syvonix.lib.applet.display.ContextUtils
import com.syvonix.lib.applet.ipc.IApiCallback
import com.syvonix.lib.applet.main.FinAppDataSource
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.modules.about.AboutAppletActivity
import com.syvonix.lib.applet.modules.webview.WebViewActivity
import com.syvonix.lib.applet.utils.AppInfoUtils
import com.google.gson.reflect.TypeToken
import com.tencent.smtt.sdk.URLUtil
import com.tencent.smtt.sdk.ValueCallback
import org.jetbrains.anko.dip
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.startActivity
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Full-screen overlay whose root click closes the menu. It starts GONE, and its current visibility
 * is what toggle() reads to choose between showing and hiding.
 */
class MoreMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Subclass of TypeToken that keeps the generic type List<MoreMenuItem> at runtime, so Gson can
     * build the list despite type erasure.
     */
    private class MenuItemListType : TypeToken<List<MoreMenuItem>>()

    /**
     * Built-in items (forward, back to home, feedback). It shares the click handler with the
     * registered-items adapter, so onMenuItemClicked tells the two apart only by item id.
     */
    private val innerMenuItemsAdapter by lazy { MoreMenuAdapter(context, ::onMenuItemClicked) }
    /**
     * Items the host registered for this app, filled from loadRegisteredItems.
     */
    private val registerMenuItemsAdapter by lazy { MoreMenuAdapter(context, ::onMenuItemClicked) }

    /**
     * Resolved once, on first use. A null appId becomes "", and that value is then sent in both
     * AIDL calls and in the feedback URL.
     */
    private val appId by lazy { FinAppDataSource.appInfo.appId ?: "" }
    private val appAvatar by lazy { FinAppDataSource.appInfo.appAvatar ?: "" }
    /**
     * Target colour of the background fade. bgValueAnimator runs from transparent to this colour.
     */
    private val backgroundColor by lazy { ContextCompat.getColor(context, R.color.color_99969696) }

    private lateinit var bgValueAnimator: ValueAnimator
    private lateinit var showAnimation: Animation
    private lateinit var hideAnimation: Animation
    /**
     * True from an animation's start to its end. toggle() ignores calls while it is set, so a
     * second tap cannot start a competing animation.
     */
    private var isAnimating = false

    /**
     * Inner-list margin used when registered items are present. dip40 is used when that row is
     * empty.
     */
    private val dip20 by lazy { context.dip(20) }
    private val dip40 by lazy { context.dip(40) }

    /**
     * lateinit, so reading it in buildMenuItems or onMenuItemClicked before setMoreMenuListener
     * has been called throws UninitializedPropertyAccessException.
     */
    private lateinit var moreMenuListener: MoreMenuListener

    private lateinit var svContent: ScrollView
    private lateinit var rlContent: RelativeLayout
    private lateinit var ivAvatar: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvCancel: TextView
    private lateinit var dividerRegisterMenuItems: View
    private lateinit var rvRegisterMenuItems: RecyclerView
    private lateinit var rvInnerMenuItems: RecyclerView

    /**
     * Views must exist before initAnimations, because the animation listeners and the background
     * animator act on this view.
     */
    init {
        initViews()
        initAnimations()
    }

    private fun initViews() {
        val v = inflate(context, R.layout.fin_applet_more_menu, this)
        // The menu closes first, then the about screen opens.
        v.findViewById<RelativeLayout>(R.id.rlAboutApplet).setOnClickListener {
            toggle()
            startAboutApplet()
        }
        ivAvatar = v.findViewById(R.id.ivAvatar)
        tvTitle = v.findViewById(R.id.tvTitle)
        rvInnerMenuItems = v.findViewById<RecyclerView>(R.id.rvInnerMenuItems).apply {
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = innerMenuItemsAdapter
        }
        dividerRegisterMenuItems = v.findViewById(R.id.dividerRegisterMenuItems)
        rvRegisterMenuItems = v.findViewById<RecyclerView>(R.id.rvRegisterMenuItems).apply {
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = registerMenuItemsAdapter
        }
        tvCancel = v.findViewById<TextView>(R.id.tvCancel).apply {
            setOnClickListener { toggle() }
        }
        // Passing a null listener still marks the scroll view clickable. Taps on the content are
        // therefore consumed there and do not reach the root listener that toggles the menu
        // closed.
        svContent = v.findViewById<ScrollView>(R.id.svContent).apply {
            setOnClickListener(null)
        }
        rlContent = v.findViewById(R.id.rlContent)
        // A tap on the dimmed area outside the content closes the menu.
        setOnClickListener { toggle() }
        visibility = View.GONE
    }

    private fun initAnimations() {
        // Enter and exit animations are chosen from the current orientation. For this reason
        // applyMode calls this again after a rotation.
        val (contentEnterAnimRes, contentExitAnimRes) = when (ContextUtils.getScreenOrientation(context)) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                R.anim.fin_applet_more_menu_content_enter_land to R.anim.fin_applet_more_menu_content_exit_land
            }
            else -> {
                R.anim.fin_applet_more_menu_content_enter to R.anim.fin_applet_more_menu_content_exit
            }
        }
        showAnimation = AnimationUtils.loadAnimation(context, contentEnterAnimRes).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    isAnimating = false
                }

                override fun onAnimationStart(animation: Animation?) {
                    isAnimating = true
                }
            })
        }
        hideAnimation = AnimationUtils.loadAnimation(context, contentExitAnimRes).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                // Visibility goes to GONE only when the exit animation finishes, so the content
                // stays on screen while it slides out.
                override fun onAnimationEnd(animation: Animation?) {
                    visibility = View.GONE
                    isAnimating = false
                }

                override fun onAnimationStart(animation: Animation?) {
                    isAnimating = true
                }
            })
        }
        // Fades the overlay between transparent and backgroundColor over 300 ms. showMenu calls
        // start() and hideMenu calls reverse() to fade back out.
        bgValueAnimator =
            ValueAnimator.ofObject(ArgbEvaluator(), Color.TRANSPARENT, backgroundColor).apply {
                addUpdateListener { setBackgroundColor(it.animatedValue as Int) }
                duration = 300L
            }
    }

    /**
     * Builds the built-in row in this order: back to home, then feedback, then forward inserted at
     * index 0 once the page answers. Each item controlled by a config flag is skipped only when
     * that flag is exactly true, so a null uiConfig keeps it.
     */
    private fun buildMenuItems() {
        val menuItems = mutableListOf<MoreMenuItem>()
        // The adapter is given the list only inside the share callback. The back-home and feedback
        // items therefore appear together with the forward item, not before it.
        fun refresh() = innerMenuItemsAdapter.setMenus(menuItems)

        if (FinAppDataSource.appConfig.uiConfig?.isHideBackHome != true) {
            // Back to home is always listed unless config hides it. The listener only decides
            // whether the trailing false argument is passed.
            if (moreMenuListener.isBackToHomeVisible) {
                menuItems += MoreMenuItem(
                    R.id.fin_applet_more_menu_item_back_to_home,
                    R.drawable.fin_applet_more_menu_item_back_to_home,
                    context.getString(R.string.fin_applet_more_menu_back_to_home)
                )
            } else {
                menuItems += MoreMenuItem(
                    R.id.fin_applet_more_menu_item_back_to_home,
                    R.drawable.fin_applet_more_menu_item_back_to_home,
                    context.getString(R.string.fin_applet_more_menu_back_to_home), false
                )
            }
        }
        if (FinAppDataSource.appConfig.uiConfig?.isHideFeedbackAndComplaints != true) {
            menuItems += MoreMenuItem(
                R.id.fin_applet_more_menu_item_feedback_and_complaint,
                R.drawable.fin_applet_more_menu_item_feedback,
                context.getString(R.string.fin_applet_more_menu_feedback_and_complaint)
            )
        }
        // The page's answer to the share check decides how the forward item is added
        (context as FinAppHomeActivity).evaluateJavascript(
            "onShareAppMessage",
            "{\"isCheck\":true}",
            moreMenuListener.shareType,
            object : ValueCallback<String?> {
                override fun onReceiveValue(value: String?) {
                    // Only the exact string "true" counts as a positive share check. Null or any
                    // other answer adds the forward item with the trailing false argument instead.
                    if (value == "true") {
                        menuItems.add(
                            0,
                            MoreMenuItem(
                                R.id.fin_applet_more_menu_item_forward,
                                R.drawable.fin_applet_more_menu_item_forward,
                                context.getString(R.string.fin_applet_more_menu_forward)
                            )
                        )
                    } else {
                        menuItems.add(
                            0,
                            MoreMenuItem(
                                R.id.fin_applet_more_menu_item_forward,
                                R.drawable.fin_applet_more_menu_item_forward,
                                context.getString(R.string.fin_applet_more_menu_forward), false
                            )
                        )
                    }
                    refresh()
                }
            })
    }

    /**
     * Refreshes avatar, title and both item rows. onDone runs right after the two list requests
     * are issued.
     */
    private fun refreshHeader(onDone: () -> Unit) {
        // A blank avatar path hides the image view entirely instead of loading nothing into it.
        if (appAvatar.isBlank()) {
            ivAvatar.visibility = View.GONE
        } else {
            ivAvatar.visibility = View.VISIBLE
            FinAppDataSource.INSTANCE.loadAppAvatar(context, ivAvatar, 5)
        }
        tvTitle.text = FinAppDataSource.appInfo.appTitle ?: ""
        buildMenuItems()
        refreshRegisterMenuItems()
        onDone()
    }

    /**
     * Adjusts spacing around the built-in row to match the registered row. For example, with an
     * empty list both the divider and the row are GONE and the built-in row gets 40dp top and
     * bottom margins. With one or more items the margins are 20dp.
     */
    private fun refreshRegisterMenuItems() {
        loadRegisteredItems { list ->
            context.runOnUiThread {
                registerMenuItemsAdapter.setMenus(list)
                val lp = rvInnerMenuItems.layoutParams as RelativeLayout.LayoutParams
                if (list.isEmpty()) {
                    dividerRegisterMenuItems.visibility = View.GONE
                    rvRegisterMenuItems.visibility = View.GONE
                    lp.topMargin = dip40
                    lp.bottomMargin = dip40
                } else {
                    dividerRegisterMenuItems.visibility = View.VISIBLE
                    rvRegisterMenuItems.visibility = View.VISIBLE
                    lp.topMargin = dip20
                    lp.bottomMargin = dip20
                }
                // Margins were changed on the existing LayoutParams object, so a layout pass is
                // requested to apply them.
                rvInnerMenuItems.requestLayout()
            }
        }
    }

    /**
     * Asks the host, through the AIDL server, for items registered under appId. Parse errors,
     * onFailure, onCancel and a throwing registerCallback all yield an empty list, so callers need
     * not handle errors.
     */
    private fun loadRegisteredItems(onDone: (List<MoreMenuItem>) -> Unit) {
        (context as FinAppHomeActivity).invokeAidlServerApi("getRegisteredMoreMenuItems") {
            try {
                it.registerCallback(appId, object : IApiCallback.ApiCallbackStub() {
                    override fun onResult(param: String?) {
                        try {
                            // The Gson result is returned as given, using the captured
                            // List<MoreMenuItem> type.
                            onDone(SdkDependencies.getGSon().fromJson(param, MenuItemListType().type))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            onDone(emptyList())
                        }
                    }

                    override fun onFailure() {
                        onDone(emptyList())
                    }

                    override fun onCancel() {
                        onDone(emptyList())
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                onDone(emptyList())
            }
        }
    }

    private fun startAboutApplet() {
        context.startActivity<AboutAppletActivity>()
    }

    /**
     * Form-encodes a query value and then turns "+" into "%20". For example, "My App" becomes
     * "My+App" and then "My%20App". A real plus sign is already "%2B" and is left alone. A null
     * value becomes "".
     */
    private fun encodeQueryValue(value: Any?): String =
        URLEncoder.encode(value?.toString() ?: "", "UTF-8").replace("+", "%20")

    /**
     * Does nothing while an animation runs. Otherwise it shows the menu when it is hidden and
     * hides it when it is visible.
     */
    fun toggle() {
        if (isAnimating) {
            return
        }
        this.apply {
            if (visibility != View.VISIBLE) {
                showMenu()
            } else {
                hideMenu()
            }
        }
    }

    private fun showMenu() {
        // Visibility is set before the animation starts, so the content is drawn for the enter
        // animation. isAnimating becomes true only when that animation reports its start.
        refreshHeader {
            context.runOnUiThread {
                visibility = View.VISIBLE
                svContent.startAnimation(showAnimation)
                bgValueAnimator.start()
            }
        }
    }

    /**
     * Does not change visibility itself. The hide animation's end listener sets GONE.
     */
    private fun hideMenu() {
        svContent.startAnimation(hideAnimation)
        bgValueAnimator.reverse()
    }

    private fun onMenuItemClicked(item: MoreMenuItem) {
        // Every click first closes the menu, then performs the item's action.
        toggle()
        val appInfo = (context as FinAppHomeActivity).appInfo
        when (item.id) {
            R.id.fin_applet_more_menu_item_forward -> {
                val jsonObject = JSONObject()
                jsonObject.put("title", appInfo.appTitle ?: "")
                jsonObject.put("desc", appInfo.appDescription ?: "")
                jsonObject.put("imageUrl", appInfo.appThumbnail ?: "")
                jsonObject.put("path", moreMenuListener.path ?: "")
                jsonObject.put("from", "menu")
                // webViewUrl is added only when it is a network URL such as http or https.
                // Otherwise the key is absent from the JSON.
                val webViewUrl = moreMenuListener.webViewUrl
                if (URLUtil.isNetworkUrl(webViewUrl)) {
                    jsonObject.put(
                        "webViewUrl",
                        webViewUrl
                    )
                }
                (context as FinAppHomeActivity).evaluateJavascript(
                    "onShareAppMessage",
                    jsonObject.toString(),
                    moreMenuListener.shareType,
                    null
                )
            }
            R.id.fin_applet_more_menu_item_back_to_home -> {
                (context as FinAppHomeActivity).backToHome()
            }
            R.id.fin_applet_more_menu_item_feedback_and_complaint -> {
                // apiUrl is prepended without encoding. Every query value after it goes through
                // encodeQueryValue.
                val apiUrl = FinAppDataSource.appConfig.apiUrl
                val bindName = AppInfoUtils.getBindName(context)
                val appVersion = appInfo.appVersion
                val sysType: String = SdkDependencies.getAndroidSystemVersion()
                val deviceBrand: String = Build.BRAND
                val deviceModel: String = Build.MODEL
                // Keeps only the last path segment, so "img/logo.png" gives "logo.png". A path
                // with no "/" is kept whole, and a null avatar becomes an empty parameter.
                val appLogo = appInfo.appAvatar?.substringAfterLast("/")
                val url = StringBuilder()
                    .append(apiUrl)
                    .append("/mop/scattered-page/#/feedback?appId=")
                    .append(encodeQueryValue(appId))
                    .append("&appName=")
                    .append(encodeQueryValue(appInfo.appTitle))
                    .append("&bindName=")
                    .append(encodeQueryValue(bindName))
                    .append("&appVersion=")
                    .append(encodeQueryValue(appVersion))
                    .append("&sdkVersion=2.11.43&sysType=")
                    .append(encodeQueryValue(sysType))
                    .append("&deviceBrand=")
                    .append(encodeQueryValue(deviceBrand))
                    .append("&deviceModel=")
                    .append(encodeQueryValue(deviceModel))
                    .append("&appLogo=")
                    .append(encodeQueryValue(appLogo))
                    .toString()
                // Opens the feedback page in the web view screen, titled with the feedback label
                // and passing "close" as its last argument.
                WebViewActivity.start(
                    context,
                    url, context.getString(R.string.fin_applet_more_menu_feedback_and_complaint),
                    "close"
                )
            }
            else -> {
                (context as FinAppHomeActivity).invokeAidlServerApi("onRegisteredMoreMenuItemClicked") {
                    try {
                        it.onRegisteredMoreMenuItemClicked(appId, item.id)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Re-lays out the menu for an orientation. mode is compared only with ORIENTATION_PORTRAIT,
     * and any other value gets the side-panel layout. The menu is hidden first and the animations
     * are reloaded to match the new orientation.
     */
    fun applyMode(mode: Int) {
        hideMenu()
        initAnimations()
        val svLayoutParams = svContent.layoutParams
        val rlLayoutParams = rlContent.layoutParams
        val rvLayoutParams = rvInnerMenuItems.layoutParams as RelativeLayout.LayoutParams
        val cancelTxtBg: Int
        when (mode) {
            Configuration.ORIENTATION_PORTRAIT -> {
                svLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                svLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                rlLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // In portrait the built-in row is never vertically centred, so it sits at the top
                // of the content.
                rvLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL)
                svContent.setBackgroundResource(R.drawable.fin_applet_shape_more_menu)
                cancelTxtBg = R.drawable.fin_applet_selector_more_menu_item_icon_bg
            }
            else -> {
                // The side panel is 310dp wide and as tall as the screen. Its content matches that
                // height so the rows can be centred.
                val screenHeight = ContextUtils.getScreenHeight(context)
                svLayoutParams.width = context.dip(310)
                svLayoutParams.height = screenHeight
                rlLayoutParams.height = screenHeight
                // In the side panel the built-in row is centred vertically only when no registered
                // items exist. With registered items the centring rule is removed.
                loadRegisteredItems { list ->
                    context.runOnUiThread {
                        if (list.isEmpty()) {
                            rvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
                        } else {
                            rvLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL)
                        }
                        rvInnerMenuItems.requestLayout()
                    }
                }
                svContent.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f6f6))
                cancelTxtBg = R.drawable.fin_applet_selector_more_menu_cancel_txt_no_corner_bg
            }
        }
        tvCancel.setBackgroundResource(cancelTxtBg)
    }

    fun setMoreMenuListener(moreMenuListener: MoreMenuListener) {
        this.moreMenuListener = moreMenuListener
    }

    /**
     * Supplies the page state the menu reads when building and handling items: back-to-home
     * availability, the share type passed with both share calls, and the web view URL and path
     * placed in the forward message.
     */
    interface MoreMenuListener {
        val isBackToHomeVisible: Boolean
        val shareType: Int
        val webViewUrl: String?
        val path: String?
    }
}
