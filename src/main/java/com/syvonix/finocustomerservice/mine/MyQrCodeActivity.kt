/*
 * Shows the signed-in user's avatar, name, role and QR code on a square card, and lets the user
 * share that card to WeChat. loadProfile fetches the staff details, then PosterRenderer builds a
 * cover bitmap and, when an applet share config exists, a share poster with its shareId and QR
 * image URL. Those results are stored in fields that the share button's click handlers read later.
 * So a click made before rendering finishes sends no image, but its statistics events are still
 * logged.
 */
package com.syvonix.finocustomerservice.mine

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.finochat.utils.canShareApplet
import com.syvonix.finochat.widget.ShareWechatFragment
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.poster2.PosterRenderer
import com.makeramen.roundedimageview.RoundedImageView
import org.jetbrains.anko.dip
import java.net.URLEncoder

class MyQrCodeActivity : BaseActivity() {

    companion object {

    }

    /**
     * loadProfile looks up views, so it has to run after setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_qr_code)

        val tbMyQrCode = findViewById<Toolbar>(R.id.tb_my_qr_code)
        initToolBar(tbMyQrCode)

        loadProfile()
    }

    /**
     * Filled by the renderAppletCover callback and used as the mini-program thumbnail; while it is
     * null, the mini-program share is skipped.
     */
    private var cardBitmap: Bitmap? = null

    /**
     * Poster from renderSharePoster, sent as an image to chat (scene 0) or to moments (scene 1);
     * it stays null when there is no applet config.
     */
    private var shareBitmap: Bitmap? = null

    /**
     * Set only by the share poster callback; where it is still null, the share parameters and
     * statistics use an empty string instead.
     */
    private var shareId: String? = null

    /**
     * Assigned only when the poster callback supplies a non-null URL; otherwise the statistics
     * events report it as an empty id.
     */
    private var qrUrl = ""

    private fun loadProfile() {
        // The avatar request is skipped once the activity is destroyed.
        if (!isDestroyed) {
            val ivAvatar = findViewById<RoundedImageView>(R.id.iv_mine_avatar)
            val userId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: ""
            ImageLoaders.userAvatarLoader()
                .loadByUserId(ivAvatar.context, userId, ivAvatar)
        }

        // The card is made square, with each side equal to the screen width minus 100dp. For
        // example, a width of 1080 px at density 3 gives 1080 - 300 = 780 px per side.
        val flCode = findViewById<FrameLayout>(R.id.fl_qr_code)
        val layoutParams = flCode.layoutParams
        layoutParams.width = resources.displayMetrics.widthPixels - dip(100)
        layoutParams.height = resources.displayMetrics.widthPixels - dip(100)

        // Applet share settings registered for the IM share type
        val appletConfig = ServiceFactory.getInstance()
            .getOptions().swan.shareAppletParams.values
            .firstOrNull { it.params().shareType == "SWAN_IM" }?.params()

        val dlgLoading = loadingDialog()
        dlgLoading.toggleVisibility(true)
        val userId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        // The second argument is true only when the configured business type is "TAMP".
        val disposable = orderApi.getStaffDetails(userId, ServiceFactory.getInstance().getOptions().swan.businessType == "TAMP")
            .asyncIO()
            .subscribe({ detail ->
                findViewById<TextView>(R.id.tv_name).text = detail.name
                // Uses the first role, or empty text when roles is null or empty.
                findViewById<TextView>(R.id.tv_role).text = detail.roles?.takeIf { it.isNotEmpty() }?.get(0) ?: ""

                // The cover is rendered even without an applet config, with an empty title in that
                // case.
                PosterRenderer.renderAppletCover(this, findViewById(R.id.ll_activity), detail, appletConfig?.title ?: "") {
                    cardBitmap = it
                }
                appletConfig?.let { config ->
                    PosterRenderer.renderSharePoster(this, findViewById(R.id.ll_activity), detail, config) { shareId, url, bitmap ->
                        this.shareId = shareId
                        this.shareBitmap = bitmap

                        if (url != null) {
                            if (!isDestroyed) {
                                Glide.with(this).load(url).into(findViewById<ImageView>(R.id.iv_qr_code))
                            }
                            qrUrl = url
                        }

                        // The loading dialog is closed here when there is an applet config;
                        // on success without one, it is closed right after this block.
                        dlgLoading.toggleVisibility(false)
                    }
                }
                // Without a config, no poster callback runs to close the dialog, so it is closed
                // here.
                if (appletConfig == null) dlgLoading.toggleVisibility(false)
            }, {
                // On failure the dialog is only closed; the name and role views keep their layout
                // defaults.
                dlgLoading.toggleVisibility(false)
            })
        // Disposing on destroy stops the subscriber from touching views after the activity is
        // gone.
        onDestroyDisposer.add(disposable)

        // The share button is visible only when the swanShare option is enabled.
        findViewById<android.widget.TextView>(R.id.bt_share)
            .visibility = if (ServiceFactory.getInstance().getOptions().appConfig.swan.swanShare) View.VISIBLE else View.GONE
        findViewById<android.widget.TextView>(R.id.bt_share).setOnClickListener {
            // Without an applet config, the click does nothing.
            appletConfig?.let {
                val shareId = shareId ?: ""
                val staffId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: ""
                // Builds type=VIEW_STUDIO&value=<URL-encoded JSON of staffId and shareId>, which
                // is appended as the query of the applet path.
                val shareParams = "type=VIEW_STUDIO&value=${URLEncoder.encode(mapOf("staffId" to staffId, "shareId" to shareId).toJson(), "utf-8")}"
                ShareWechatFragment(true, true,{
                    // When applets can be shared, a mini-program card is sent, titled with the
                    // display name plus the fixed suffix shown. Otherwise the poster is sent to
                    // chat as a plain image.
                    if (canShareApplet()) {
                        val path = "${appletConfig.path}?$shareParams"
                        cardBitmap?.let {
                            ARouter.getInstance().navigation(WechatShareApi::class.java).shareMiniProgramToWeChat(
                                this, appletConfig.miniProgramId, path,
                                "${ServiceFactory.getInstance().sessionManager.currentSession?.myUser?.displayname ?: ""}专栏",
                                appletConfig.description, it, appletConfig.type
                            )
                        }
                        StatisticsManager.onEvent(
                                "click", "shareToFriend", *StatisticsManager.appParams,
                                "share_id" to (this@MyQrCodeActivity.shareId ?: ""),
                                "fcid" to ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                                "from" to "VISITING_CARD",
                                "type" to "MESSAGE",
                                "resource_id" to "",
                                "content_id" to "")
                    } else {
                        shareBitmap?.let { ARouter.getInstance().navigation(WechatShareApi::class.java).shareImageToWeChat(this, it, 0) }
                        StatisticsManager.onEvent(
                            "click", "shareToFriend", *StatisticsManager.appParams,
                            "share_id" to (this@MyQrCodeActivity.shareId ?: ""),
                            "fcid" to ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                            "from" to "VISITING_CARD",
                            "type" to "MESSAGE",
                            "resource_id" to "",
                            "content_id" to "")
                    }

                    // Logged after either chat branch, with the QR URL as the id.
                    StatisticsManager.onEvent("click", "me_studio_qrcode_friends", "id" to qrUrl)
                }, {
                    // The second callback shares the poster to moments (scene 1) and logs the
                    // share with type QRCODE.
                    shareBitmap?.let { ARouter.getInstance().navigation(WechatShareApi::class.java).shareImageToWeChat(this, it, 1) }

                    StatisticsManager.onEvent(
                        "click", "shareToMoments", *StatisticsManager.appParams,
                        "share_id" to (this@MyQrCodeActivity.shareId ?: ""),
                        "fcid" to ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                        "from" to "VISITING_CARD",
                        "type" to "QRCODE",
                        "resource_id" to "",
                        "content_id" to "")

                    StatisticsManager.onEvent("click", "me_studio_qrcode_wechat", "id" to qrUrl)
                })
                    .show(supportFragmentManager, "wechat")
            }
        }
    }

    override fun slideBackDisable(): Boolean = true
}
