/*
 * Builds and shows a QR code that lets others join one chat room, and offers to forward the room
 * link, share the code or save it as a JPEG. onCreate checks the intent's roomId and the room,
 * fills the header, and calls loadQrCode, which builds the bitmap on an IO thread and stores it in
 * qrCodeBitmap. The QR text wraps a payload holding the room id, the current user id, the API
 * host, an expiry time and the channel kind, and the room avatar is drawn over the centre of the
 * code. Sharing reads qrCodeBitmap, so it only works once loading has finished. Sharing and saving
 * write an image of the whole llQRCode layout, not the raw bitmap.
 */
package com.syvonix.finochatmessage.detail.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.content.getAppName
import com.syvonix.finochat.components.content.getShareIntents
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.components.view.getBitmap
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.model.qrcode.QrCodeModel
import com.syvonix.finochat.model.qrcode.RoomAddingPayload
import com.syvonix.finochat.model.share.ShareIntentWrapper
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.implement.GlideUriCache
import com.syvonix.finochat.repository.image.loader.utils.roomavatar.RoomAvatarHelper
import com.syvonix.finochat.repository.matrix.ChannelType
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.ChannelKt.getChannelType
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.finochat.widget.ShareViewHolder
import com.syvonix.finochatmessage.R
import com.syvonix.utility.views.LoadingDialog
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.EnumMap
import java.util.Locale

import io.reactivex.Observable
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.alert
import org.jetbrains.anko.longToast
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.message.Signal
import org.gallarel.androidsdk.util.Log
import org.gallarel.androidsdk.util.StorageHelper

/**
 * Screen for one room, named by the "roomId" intent extra. Most of its state lives in lazy fields,
 * which read the current session when they are first used.
 */
@SuppressLint("CheckResult")
class RoomQRCodeActivity : BaseActivity() {

    /**
     * May be null if the extra is missing; onCreate stops the screen before any other use when it
     * is null or blank.
     */
    private val roomId by lazy { intent.getStringExtra("roomId") }
    /**
     * Null when there is no current session or the session's data handler has no room with this
     * id.
     */
    private val room: Room? by lazy {
        ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(roomId)
    }

    /**
     * Resolves to <storage dir>/RoomQRCode/<myUserId>/<roomId>. It is first evaluated when the
     * user shares, and it throws if there is no current session at that moment.
     */
    private val qrCodeDirectory by lazy {
        File(StorageHelper.createFileDir(this), "RoomQRCode")
            .let { returnFile ->
                val currentSession = ServiceFactory.getInstance().sessionManager.currentSession
                    ?: throw NullPointerException()
                File(
                    returnFile,
                    currentSession.myUserId
                )
                    .let { returnFile ->
                        File(returnFile, roomId)
                    }
            }
    }

    private val loadingDialog by lazy { LoadingDialog(this, getString(R.string.fc_is_loading)) }

    /**
     * Stays null until loadQrCode's subscriber receives a bitmap; showShareSheet will not open the
     * sheet while it is null.
     */
    private var qrCodeBitmap: Bitmap? = null

    private var pasteDialog: com.kennyc.bottomsheet.BottomSheet? = null
    /**
     * Created on the first share and reused by later shares.
     */
    private var shareDialog: com.kennyc.bottomsheet.BottomSheet? = null

    /**
     * Glide neither reads nor writes its memory or disk cache here, so ivQRCode always shows the
     * bitmap just generated rather than a cached one.
     */
    private val requestOptions = RequestOptions()
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.NONE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_room_qr_code)
        initToolBar(toolbar)

        // Both checks return right after finish(). The code below throws on a null room, and
        // loadQrCode would build a payload for a missing id.
        if (roomId.isNullOrBlank()) {
            toast("无效频道")
            finish()
            return
        }
        if (room == null) {
            toast("无效频道")
            finish()
            return
        }

        tvName.text =
            RoomUtils.getRoomDisplayName(
                this,
                ServiceFactory.getInstance().sessionManager.currentSession,
                room
            )

        // Throws if the session vanished between the room lookup and here; the room is also
        // re-checked with ?: because it is a lazy nullable property.
        val currentSession = ServiceFactory.getInstance().sessionManager.currentSession
            ?: throw NullPointerException()

        ImageLoaders.roomAvatarLoader().load(
            this,
            currentSession,
            room ?: throw NullPointerException(),
            ivAvatar
        )
        tvScan.text = getString(R.string.fc_scan_to_join_channel, getAppName())
        loadQrCode()

        rlCopyUrl.setOnClickListener { showPasteDialog() }

        // The isSwan feature flag hides the share and save entries. Their click listeners are
        // still attached, but hidden views receive no taps.
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isSwan) {
            tvShare.visibility = View.GONE
        } else {
            tvShare.visibility = View.VISIBLE
        }
        tvShare.setOnClickListener {
            showShareSheet()
        }
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isSwan) {
            tvSaveToPhone.visibility = View.GONE
        } else {
            tvSaveToPhone.visibility = View.VISIBLE
        }
        tvSaveToPhone.setOnClickListener {
            saveQrCodeWithPermission()
        }
    }

    /**
     * The cancel and confirm handlers both dismiss pasteDialog; the alert is shown directly and is
     * not stored there.
     */
    @SuppressLint("CheckResult")
    private fun showPasteDialog() {
        alert(R.string.fc_paste_to_friend_tip, R.string.fc_channel_url_copied) {
            negativeButton(R.string.cancel) {
                pasteDialog?.dismiss()
            }
            positiveButton(com.syvonix.finochat.sdkcommon.R.string.fc_go_to_paste) {
                // The room display name set in onCreate becomes the forwarded text.
                val text = tvName.text
                val jsonObject = JsonObject()
                jsonObject.addProperty(
                    "inviter",
                    (ServiceFactory.getInstance().sessionManager.currentSession
                        ?: throw NullPointerException()).myUserId
                )
                jsonObject.addProperty("roomId", roomId)
                // One signal covers the whole text, from 0 to its length; for a name "Team" it
                // spans 0..4. The signal carries inviter and roomId as JSON, so the receiver can
                // turn the name into a join link.
                val signal = listOf(
                    Signal(
                        "#",
                        jsonObject,
                        0,
                        text.length
                    )
                )
                val forwardText = ForwardText(text.toString(), signal)
                com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IForwardManager::class.java)
                    .sendForward(this@RoomQRCodeActivity, forwardText)
                pasteDialog?.dismiss()
            }
        }.show()
    }

    /**
     * Shows the expiry date at once, then builds the QR bitmap asynchronously and displays it.
     * Failures are only logged, so the image view stays empty.
     */
    private fun loadQrCode() {
        // The QR code stays valid until midnight seven days from now
        val calendar = Calendar.getInstance().apply {
            // Milliseconds are not cleared. For example, 3 Mar 15:42:10.123 becomes 10 Mar
            // 00:00:00.123, and dueTs carries the extra 123 ms.
            add(Calendar.DAY_OF_MONTH, 7)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        // Only the month and day are shown; the time of day is implied by the midnight cut-off.
        val dueDate = SimpleDateFormat("MM月dd日", Locale.getDefault()).format(calendar.time)
        tvScan2.text = getString(R.string.fc_scan_to_join_channel_time, dueDate)
        // Because of subscribeOn(io) below, this block runs on an IO thread. That lets the
        // blocking Glide get and the file decode run without stalling the UI.
        val observable = Observable.create<Bitmap> { emitter ->
            val apiHost = Uri.parse(ServiceFactory.getInstance().options.apiURL).host
            val dueTs = calendar.timeInMillis
            val isShare = room?.let { getChannelType(it) } == ChannelType.SHARE
            // SHARE rooms get isShare = true and "public_chat"; PUBLIC rooms get false and
            // "public_chat"; every other type, or a null room, gets false and "private_chat".
            val pullType = if (room?.let { getChannelType(it) } == ChannelType.PUBLIC || room?.let { getChannelType(it) } == ChannelType.SHARE)
                "public_chat" else "private_chat"
            val json = RoomAddingPayload(
                roomId,
                (ServiceFactory.getInstance().sessionManager.currentSession
                    ?: throw NullPointerException()).myUserId,
                apiHost,
                dueTs,
                isShare,
                pullType
            ).toJson()
            // The room payload is already a JSON string, so the QR text is JSON that holds another
            // JSON document as a string field.
            val qrCodeModel = QrCodeModel(1, "roomAdding", json)
            val qrCodeText = qrCodeModel.toJson()
            val requiredWidth = 50
            val requiredHeight = 50
            val options = BitmapFactory.Options()
            options.outWidth = requiredWidth
            options.outHeight = requiredHeight
            // RGB_565 decodes the avatar file without alpha and with half the memory of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565
            val avatarUrl = room?.avatarUrl
            // With no avatar URL, a composite avatar is built from up to 4 members. The result
            // comes back through the listener, and only there is the emitter finished.
            if (avatarUrl.isNullOrBlank()) {
                val roomMembers = RoomSummaryUtils.getRoomMembersForBuildAvatar(room, 4)
                RoomAvatarHelper(
                    applicationContext,
                    room ?: throw NullPointerException(),
                    roomMembers
                )
                    .load(object : RoomAvatarHelper.RoomAvatarListener {
                        override fun onReady(file: File?) {
                            // A null avatar file still yields a plain QR code. The `return` inside
                            // run leaves onReady after signalling the error, so onNext is never
                            // called with nothing.
                            val qrCode = if (file == null) {
                                generateQrCode(qrCodeText, 300, Color.BLACK, Color.WHITE, null)
                                    ?: run {
                                        emitter.onError(Throwable("Both Room avatar and QrCode are null."))
                                        return
                                    }
                            } else {
                                // If decoding fails, bitmap is null and overlayLogo returns the
                                // plain code.
                                val bitmap =
                                    BitmapFactory.decodeFile(file.absolutePath, options)
                                generateQrCode(qrCodeText, 300, Color.BLACK, Color.WHITE, bitmap)
                                    ?: run {
                                        emitter.onError(Throwable("QrCode is null."))
                                        return
                                    }
                            }
                            emitter.onNext(qrCode)
                            emitter.onComplete()
                        }
                    })
            } else {
                // submit(200, 200).get() blocks until Glide delivers the avatar. If it throws,
                // Observable.create passes the exception to the error consumer, which logs it.
                val glideUrl = GlideUriCache.getUrl(avatarUrl)
                val avatar: Bitmap? =
                    Glide.with(this).asBitmap().load(glideUrl)
                        .submit(200, 200).get()
                val qrCode =
                    generateQrCode(qrCodeText, 300, Color.BLACK, Color.WHITE, avatar)
                if (qrCode != null) {
                    emitter.onNext(qrCode)
                    emitter.onComplete()
                } else {
                    emitter.onError(Throwable("QrCode is null."))
                }
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The subscription is tied to the activity lifecycle, so a result that arrives after the
        // screen closes does not touch destroyed views.
        observable.bindToLifecycle(this)
            .subscribe({
                qrCodeBitmap = it
                Glide.with(this)
                    .applyDefaultRequestOptions(requestOptions)
                    .asBitmap()
                    .load(it)
                    .into(ivQRCode)
            }, { Log.e("RoomQRCodeActivity", "loadQRCode", it) })
    }

    /**
     * Called by showShareSheet when there is no bitmap or no file to share.
     */
    private fun onQrCodeLoadFailed(error: String? = null) {
        Log.d("RoomQRCodeActivity", "loadQRCode onLoadFailed : $error")
        toast("二维码加载失败")
        loadingDialog.dismiss()
    }

    /**
     * The argument is only null-checked. The file content is a snapshot of the llQRCode layout,
     * written to the same path that showShareSheet then checks.
     */
    private fun saveQrCodeBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            val file = File(qrCodeDirectory, "$roomId.jpg")
            val bitmap = llQRCode.getBitmap()
            FileUtils.saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG)
        }
    }

    /**
     * Both storage permissions are requested. Writing runs on a new plain thread, so toasts go
     * through runOnUiThread. Android Q and later write through a content URI; older versions write
     * a file into the public Downloads folder.
     */
    private fun saveQrCodeWithPermission() {
        checkPermissions(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            {
                Thread(Runnable {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        saveQrCodeToGallery()
                    } else {
                        saveQrCodeToDownloads()
                    }
                }).start()
            }
        )
    }

    /**
     * Captures llQRCode's drawing cache as a JPEG. Every exit path tries to turn the cache off
     * again, and any unexpected exception ends in the outer catch, which shows the failure toast.
     */
    private fun saveQrCodeToDownloads() {
        try {
            llQRCode.isDrawingCacheEnabled = true
            val drawingCache = llQRCode.drawingCache
            val directory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )

            if (!directory.exists()) {
                directory.mkdir()
            }

            // The name is the current time in milliseconds, e.g. 1700000000000.jpg, so repeated
            // saves create new files. The exists/delete step only matters when two saves land in
            // the same millisecond.
            val file = File(directory, "${System.currentTimeMillis()}.jpg")

            if (file.exists()) {
                file.delete()
            }

            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val fos: FileOutputStream?
            try {
                fos = FileOutputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                runOnUiThread { toast("保存失败") }
                return
            }

            // With no cache bitmap there is nothing to write. The stream is closed and the cache
            // disabled, as on the normal path.
            if (drawingCache == null || fos == null) {
                fos?.close()
                llQRCode.isDrawingCacheEnabled = false
                return
            }

            // JPEG at quality 90, which drops the alpha channel of the snapshot.
            drawingCache.compress(Bitmap.CompressFormat.JPEG, 90, fos)

            try {
                fos.flush()
                fos.close()
                drawingCache.recycle()
                runOnUiThread {
                    longToast("图片保存在：${file.absolutePath}")
                }
            } catch (e: IOException) {
                Log.e("RoomQRCodeActivity", "saveQrCode()", e)
            }

            // 发送广播，通知刷新图库的显示
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(file)
            sendBroadcast(intent)

            llQRCode.isDrawingCacheEnabled = false
        } catch (e: Exception) {
            Log.e("RoomQRCodeActivity", "saveQrCode() -> failed : $e")
            runOnUiThread { toast("保存失败") }
        }
    }

    /**
     * Writes the llQRCode snapshot to a content URI from FileUtils.getUriImageQ, named by the
     * current millisecond. `saved` is false when no stream opens, the cache is null or compress
     * fails. The finally block disables the cache in all cases.
     */
    private fun saveQrCodeToGallery() {
        val uri = FileUtils.getUriImageQ(
            this,
            "${System.currentTimeMillis()}.jpg",
            "image/jpeg"
        )
        llQRCode.isDrawingCacheEnabled = true
        val drawingCache = llQRCode.drawingCache
        try {
            val ops = contentResolver.openOutputStream(uri, "w")
            // `use` closes the stream even when compress throws; the catch then shows the failure
            // toast.
            val saved = ops?.use {
                drawingCache != null && drawingCache.compress(Bitmap.CompressFormat.JPEG, 90, it)
            } ?: false
            runOnUiThread { toast(if (saved) "图片保存成功" else "图片保存失败") }
        } catch (e: Exception) {
            runOnUiThread { toast("图片保存失败") }
        } finally {
            drawingCache?.recycle()
            llQRCode.isDrawingCacheEnabled = false
        }
    }

    /**
     * Writes the share image first, then opens the sheet only if both the bitmap and the file
     * exist. A new list of share targets for that file is inflated and bound on each call.
     */
    private fun showShareSheet() {
        saveQrCodeBitmap(qrCodeBitmap)
        val file = File(qrCodeDirectory, "$roomId.jpg")
        if (qrCodeBitmap != null && file.exists()) {
            val view = LayoutInflater.from(this).inflate(R.layout.fc_bottom_sheet_share, null)
            val rvShare = view.findViewById<RecyclerView>(R.id.rvShare)
            val btnCancel = view.findViewById<TextView>(R.id.tvCancel)

            rvShare.layoutManager =
                LinearLayoutManager(rvShare.context, LinearLayoutManager.HORIZONTAL, false)
            val adapter = BaseAdapter<ShareIntentWrapper>()
            // The first lambda binds a target into its row. The second runs on tap: it starts that
            // target's intent and closes the sheet.
            adapter.item(R.layout.fc_item_share, ::ShareViewHolder, { data: ShareIntentWrapper, _: Int ->
                bind(data)
            }, { data: ShareIntentWrapper, _: Int ->
                rvShare.context.startActivity(data.intent)
                shareDialog?.dismiss()
            })
            rvShare.adapter = adapter
            adapter.setData(getShareIntents(file.absolutePath))

            // The sheet and its content view are set up only on the first share; later calls show
            // that same dialog.
            if (shareDialog == null) {
                shareDialog = com.kennyc.bottomsheet.BottomSheet.Builder(this).apply {
                    setCancelable(true)
                    setView(view)
                    setListener(null as com.kennyc.bottomsheet.BottomSheetListener?)
                }.create()
            }
            btnCancel.setOnClickListener {
                shareDialog?.dismiss()
            }
            shareDialog?.show()
        } else {
            onQrCodeLoadFailed()
        }
    }

    /**
     * Draws portrait in the centre of qr, directly on qr's pixels, and returns qr. When either
     * bitmap is null the code is returned unchanged.
     */
    private fun overlayLogo(qr: Bitmap?, portrait: Bitmap?): Bitmap? {
        if (qr == null || portrait == null) {
            return qr
        }
        // 获取二维码的宽高
        val qrWidth = qr.width
        val qrHeight = qr.height
        // 获取logo头像的宽高
        val photoWidth = portrait.width
        val photoHeight = portrait.height
        // logo的宽高不应大于二维码的1/5
        // 计算logo的缩放比例
        val scaleFactor = qrWidth / 5.0f / photoWidth
        try {
            val canvas = Canvas(qr)
            // 把logo缩放到合适的比例
            canvas.scale(
                scaleFactor,
                scaleFactor,
                (qrWidth shr 1).toFloat(),
                (qrHeight shr 1).toFloat()
            )
            canvas.drawBitmap(
                portrait,
                ((qrWidth - photoWidth) shr 1).toFloat(),
                ((qrHeight - photoHeight) shr 1).toFloat(),
                null
            )
            canvas.save()
            // Any drawing exception is swallowed, and qr is returned as it is.
            canvas.restore()
        } catch (e: Exception) {
        }

        return qr
    }

    /**
     * Renders text as a size × size QR bitmap, or returns null when encoding throws, for example
     * when the text is too long for a QR code. A non-null logo is drawn in the centre.
     */
    private fun generateQrCode(
        text: String,
        size: Int,
        colorOn: Int,
        colorOff: Int,
        logo: Bitmap?
    ): Bitmap? {
        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        // Level Q can restore about a quarter of the code's data. That is more than the centred
        // logo hides, e.g. a 60 px square on a 300 px code covers 4% of the area. A margin of 1
        // keeps the quiet zone to a single module.
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.Q
        hints[EncodeHintType.MARGIN] = 1
        try {
            val bitMatrix = MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
            // Row-major pixel buffer: for size 300 there are 90 000 entries, and pixel (x, y) sits
            // at index y * 300 + x.
            val pixels = IntArray(size * size)
            for (y in 0 until size) {
                for (x in 0 until size) {
                    pixels[y * size + x] = if (bitMatrix.get(x, y)) colorOn else colorOff
                }
            }
            // createBitmap with a config returns a mutable bitmap, which overlayLogo needs in
            // order to draw on it with a Canvas.
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
            return overlayLogo(bitmap, logo)
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * These lazy view lookups must not be read before setContentView in onCreate. Before that,
     * findViewById returns null, and the non-null type makes the access throw.
     */
    private val toolbar: Toolbar by lazy {
        findViewById<Toolbar>(
            R.id.toolbar
        )
    }
    private val tvName: TextView by lazy {
        findViewById<TextView>(
            R.id.tvName
        )
    }
    private val ivAvatar: ImageView by lazy {
        findViewById<ImageView>(
            R.id.ivAvatar
        )
    }
    private val tvScan: TextView by lazy {
        findViewById<TextView>(
            R.id.tvScan
        )
    }
    private val tvScan2: TextView by lazy {
        findViewById<TextView>(
            R.id.tvScan2
        )
    }
    private val ivQRCode: ImageView by lazy {
        findViewById<ImageView>(
            R.id.ivQRCode
        )
    }
    private val llQRCode: LinearLayout by lazy {
        findViewById<LinearLayout>(
            R.id.llQRCode
        )
    }
    private val rlCopyUrl: LinearLayout by lazy {
        findViewById<LinearLayout>(
            R.id.rlCopyUrl
        )
    }
    private val tvShare: TextView by lazy {
        findViewById<TextView>(
            R.id.tvShare
        )
    }
    private val tvSaveToPhone: TextView by lazy {
        findViewById<TextView>(
            R.id.tvSaveToPhone
        )
    }
}
