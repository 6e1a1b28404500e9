/*
 * Shows a WeChat QR code for the room whose id arrives in the intent, with the room's name and
 * avatar, and lets the user share or save it. The room is resolved through the current session; if
 * none is found the activity closes at once. In onCreate, the app asks the server for a sense id
 * built from the room and user ids, then Glide downloads the QR image into ivQRCode and also
 * stores it in qrCodeBitmap. Saving and sharing draw an off-screen layout into a bitmap, so they
 * only work once that download has succeeded; until then they show the load-error toast.
 */
package com.syvonix.finochatmessage.detail.view

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.syvonix.finochatmessage.R
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.components.view.getBitmap
import com.syvonix.finochat.model.SenseIdReq
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.finochat.utils.canShareApplet
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.finochat.widget.ShareWechatFragment

import java.io.File
import java.net.URLEncoder

import com.alibaba.android.arouter.launcher.ARouter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.activity_room_wechat_qrcode.*

import org.jetbrains.anko.dip
import org.gallarel.androidsdk.util.Log

// 频道二维码
class RoomWeChatQRCodeActivity : BaseActivity() {

    /**
     * The intent and the session are not read until first use, which happens at the room check in
     * onCreate.
     */
    private val roomIdLazy = lazy { intent.getStringExtra("roomId") }
    /**
     * This is null when there is no current session or its data handler does not know the room;
     * onCreate treats null as an invalid channel.
     */
    private val roomLazy = lazy {
         ServiceFactory.getInstance()
                 .sessionManager.currentSession?.dataHandler?.getRoom(roomId)
    }
    private val room by roomLazy
    private val roomId by roomIdLazy
    /**
     * Set only by Glide's success callback below, so it stays null until the QR image has arrived,
     * or for good if the load fails.
     */
    private var qrCodeBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_wechat_qrcode)
        initToolBar(toolbar, "微信二维码")
        // Checking room here also resolves roomId. The non-null assertions further down depend on
        // this early return.
        if (room == null) {
            Toast.makeText(this, "无效频道", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        tvName.text = RoomUtils.getRoomDisplayName(
                this,
                ServiceFactory.getInstance().sessionManager.currentSession,
                room
        )
        // room!! holds after the guard. Because room was found through currentSession, a session
        // existed when it was resolved.
        ImageLoaders.roomAvatarLoader().load(
                this,
                ServiceFactory.getInstance().sessionManager.currentSession!!,
                room!!,
                ivAvatar
        )
        loadQrCode()
        // The dialog's first action tries a mini-program share and falls back to an image share
        // with scene 0; its second action always shares the image with scene 1.
        tvShare.setOnClickListener {
            ShareWechatFragment(
                true,
                true,
                ::onShareToWeChatFriends,
                { shareToWeChat(1) }
            ).show(supportFragmentManager, "wechat")
        }

        tvSaveToPhone.setOnClickListener {
            saveQrCodeToPhone()
        }
    }

    private fun saveQrCodeToPhone() {
        // The save needs the downloaded QR image. Without it, the user sees the same toast as a
        // failed load.
        if (qrCodeBitmap == null) {
            showLoadError(null)
            return
        }
        // The poster is rendered before the permission request, from the view state at the time of
        // the tap.
        val shareBitmap = createShareBitmap()
        checkPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            // 以上需要外部存储和读存储权限
            val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            // Files go to a qr folder under the public DCIM directory, named by the current
            // millisecond time, e.g. DCIM/qr/<millis>.jpg.
            val qrDir = "${dcim.absolutePath}${File.separator}qr"

            val fileName = "${System.currentTimeMillis()}.jpg"
            val file = File(qrDir, fileName)
            val result = FileUtils.saveBitmap(file, shareBitmap, Bitmap.CompressFormat.JPEG)
            // A null result means saveBitmap did not produce a file, so no toast or media scan
            // follows.
            if (result != null) {
                Toast.makeText(this, "图片保存在：${result.absolutePath}", Toast.LENGTH_SHORT).show()
                // 最后通知图库更新
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).also {
                    // The scanner broadcast carries the file's URI so the gallery can index the
                    // new image.
                    it.data = Uri.fromFile(file)
                })
            }
        }
    }

    private fun onShareToWeChatFriends() {
        if (canShareApplet()) {
            // Takes the first configured applet whose shareType is SWAN_IM, the same type used in
            // the QR image URL.
            val miniProgramParams = ServiceFactory.getInstance().options.swan
                .shareAppletParams
                .values
                .firstOrNull { it.params().shareType == "SWAN_IM" }?.params()
            val bitmap = createAppletBitmap()
            if (miniProgramParams == null || bitmap == null) {
                showLoadError(null)
                return
            }
            // This is the same ENTER_ROOM payload that loadQrCode sends: a JSON map of roomId and
            // staffId, URL-encoded so its braces and quotes travel as one query value.
            val path =
                "pages/login/index?type=ENTER_ROOM&value=${URLEncoder.encode(
                    mapOf("roomId" to roomId,
                            "staffId" to ServiceFactory.getInstance().sessionManager.currentSession?.myUserId).toJson(),
                    "utf-8"
                )}"
            // If no WechatShareApi provider is found, navigation can return null and the share
            // does nothing.
            val shareApi = ARouter.getInstance().navigation(WechatShareApi::class.java)
            shareApi?.shareMiniProgramToWeChat(
                this,
                miniProgramParams.miniProgramId,
                path,
                miniProgramParams.title,
                miniProgramParams.description,
                bitmap,
                miniProgramParams.type
            )
        } else {
            // When applets can't be shared, this falls back to the plain image share with scene 0.
            shareToWeChat(0)
        }
    }

    /**
     * scene is passed straight to shareImageToWeChat: 0 from the friends fallback, 1 from the
     * dialog's second action.
     */
    private fun shareToWeChat(scene: Int) {
        val bitmap = createShareBitmap()
        if (bitmap == null) {
            showLoadError(null)
            return
        }
        val shareApi = ARouter.getInstance().navigation(WechatShareApi::class.java)
        shareApi?.shareImageToWeChat(this, bitmap, scene)
    }

    private fun loadQrCode() {
        // For example, with roomId r1 this is type=ENTER_ROOM&value= followed by the encoded JSON
        // of r1 and the user id.
        val value = "type=ENTER_ROOM&value=${URLEncoder.encode(
            mapOf("roomId" to roomId,
                "staffId" to ServiceFactory.getInstance().sessionManager.currentSession?.myUserId).toJson(),
            "utf-8"
        )}"
        val singleSenseId = { apiService.getWechatSenseId(SenseIdReq(value)).asyncIO() }
        val disposable = singleSenseId().subscribe({ senseIdRsp ->
            val imageURL =
                "${RetrofitUtil.apiHost()}wechat-service/wxa/qrcode/share?type=SWAN_IM&senseId=${senseIdRsp.senseId}&path=pages/login/index"
            // The memory cache is skipped but the disk cache keeps everything, so a reload can
            // reuse the disk copy.
            Glide.with(this@RoomWeChatQRCodeActivity)
                .applyDefaultRequestOptions(
                    RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .asBitmap()
                .load(
                    GlideUrl(
                        imageURL, LazyHeaders.Builder().addHeader(
                            "X-Consumer-Custom-ID",
                            ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
                        ).build()
                    )
                )
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: com.bumptech.glide.request.target.Target<Bitmap>?,
                            isFirstResource: Boolean
                    ): Boolean {
                        showLoadError(e?.localizedMessage)
                        // Returning false lets Glide go on with its normal failure handling for
                        // ivQRCode.
                        return false
                    }

                    override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: com.bumptech.glide.request.target.Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                    ): Boolean {
                        // Storing the bitmap here is what enables save and share. Returning false
                        // still lets Glide put the image into ivQRCode.
                        qrCodeBitmap = resource
                        return false
                    }
                })
                .into(ivQRCode)
        }, {
            // Here it is the sense id request that failed, so no image load is attempted.
            showLoadError("getWechatSenseId")
            Log.e("RoomWeChatQRCodeActivity", "getWechatSenseId", it)
        })

        // The subscription is kept in onDestroyDisposer instead of being dropped.
        onDestroyDisposer.add(disposable)
    }

    /**
     * The error detail only goes to the log; the user always sees the same fixed message.
     */
    private fun showLoadError(error: String?) {
        Log.d("RoomWeChatQRCodeActivity", " onLoadFailed : $error")
        Toast.makeText(this, "二维码加载失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds the mini-program thumbnail from the avatar and name currently on screen. It does not
     * need the QR image.
     */
    private fun createAppletBitmap(): Bitmap? {
        val view =
                LayoutInflater.from(this).inflate(
                        R.layout.layout_room_share_applet,
                        llQRCode,
                        false
                )
        // ivAvatar's current bitmap is copied, so the thumbnail shows whatever the avatar loader
        // has drawn so far.
        view.findViewById<ImageView>(R.id.avatar).setImageBitmap(ivAvatar.getBitmap())
        view.findViewById<TextView>(R.id.name).text = this.tvName.text
        // The view is never attached to a window, so it is measured at exactly 200 by 160 dp and
        // laid out by hand before drawing.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(dip(200), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dip(160), View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view.getBitmap()
    }

    private fun createShareBitmap(): Bitmap? {
        // Without a downloaded QR image there is no poster, and callers treat null as a load
        // error.
        qrCodeBitmap ?: return null
        val view =
            LayoutInflater.from(this)
                .inflate(
                    R.layout.layout_room_share_applet_post,
                    findViewById(android.R.id.content),
                    false
                )
        view.findViewById<ImageView>(R.id.avatar).setImageBitmap(ivAvatar.getBitmap())
        view.findViewById<TextView>(R.id.name).text = this.tvName.text
        // The room topic fills the description; if there is no topic, the field is left empty.
        view.findViewById<TextView>(R.id.description)
            .text = room?.getRoomTopicProperty()?.topic
        view.findViewById<ImageView>(R.id.qrCode).setImageBitmap(qrCodeBitmap)
        // The poster is measured at the display's full pixel size, so on a 1080 by 2340 screen the
        // saved or shared bitmap is 1080 by 2340.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                resources.displayMetrics.widthPixels,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                resources.displayMetrics.heightPixels,
                View.MeasureSpec.EXACTLY
            )
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return view.getBitmap()
    }
}
