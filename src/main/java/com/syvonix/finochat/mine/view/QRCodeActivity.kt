/*
 * Shows the signed-in user's QR card and lets the user save or share it. loadQrCode builds a JSON
 * payload on an IO thread from the user id, the API host and a timestamp. ZXing encodes it into a
 * 300 px bitmap with the avatar drawn in the middle. Glide puts the bitmap into the card, and a
 * snapshot of the card is then written as a PNG into a per-user directory, which the share button
 * reads back. The save button runs a background thread that snapshots the card through the drawing
 * cache on the UI thread and writes a JPEG to MediaStore or to Downloads. The options menu opens a
 * bottom sheet whose one item starts the scanner.
 */
package com.syvonix.finochat.mine.view

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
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
import android.view.Gravity
import android.view.View
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvonix.finochat.components.content.appName
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.content.getShareIntents
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.components.view.getBitmap
import com.syvonix.finochat.model.qrcode.QrCodeModel
import com.syvonix.finochat.model.qrcode.UserAddingPayload
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.UserKt.getAccountFromId
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.sdkcommon.R as SdkR

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import com.jakewharton.rxbinding2.view.RxView

import com.kennyc.bottomsheet.BottomSheet

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.EnumMap
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

import org.gallarel.androidsdk.util.Log
import org.gallarel.androidsdk.util.StorageHelper

@SuppressLint("CheckResult")
@Route(path = RouterMap.MINE_PERSON_QRCODE_ACTIVITY)
class QRCodeActivity : BaseActivity() {

    /**
     * Resolved on first use to a child of "<createFileDir>/MyQRCode" named by the user id; the !!
     * throws if there is no current session at that moment.
     */
    private val qrCodeDirectoryLazy = lazy {
        File("${StorageHelper.createFileDir(this)}/MyQRCode",
                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
    }

    /**
     * Built once, on the first show from the options menu; the single item has id 0, which is the
     * only id the listener acts on, and it starts the scanner with true.
     */
    private val popupWindowLazy = lazy {
        val builder = BottomSheet.Builder(this)
        builder.addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this, 0, getString(R.string.fc_scan), null))
        builder.setListener(SimpleBottomSheetListener(null,
                { _, item, _ ->
                    when (item.itemId) {
                        0 -> {
                            ServiceFactory.getInstance().chatUIManager.scanQrCode(this, true)
                        }
                    }
                }
        ))

        return@lazy builder.create()
    }

    private val popupWindow
        get() = popupWindowLazy.value

    private val qrCodeDirectory
        get() = qrCodeDirectoryLazy.value

    /**
     * Turns off both memory and disk caching for the bitmap that loadQrCode passes to Glide.
     */
    private val requestOptions = RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)

    /**
     * Draws the logo in place onto srcImage, centred and scaled so its width is a fifth of the
     * source. For a 300 px code and a 400 px avatar, ratio = 300/5/400 = 0.15, and the logo is
     * drawn at offset (300-400) shr 1 = -50. Its centre is then at -50+200 = 150, the scale pivot,
     * so it stays centred at 60 px wide. A null input returns srcImage untouched, and a drawing
     * failure is swallowed with the same bitmap returned.
     */
    private fun overlayLogo(srcImage: Bitmap?, logo: Bitmap?): Bitmap? {
        if (srcImage == null || logo == null) {
            return srcImage
        }

        val srcWidth = srcImage.width
        val srcHeight = srcImage.height

        val logoWidth = logo.width
        val logoHeight = logo.height
        val ratio = srcWidth / 5f / logoWidth

        try {
            val canvas = Canvas(srcImage)
            canvas.scale(ratio, ratio, (srcWidth shr 1).toFloat(), (srcHeight shr 1).toFloat())
            canvas.drawBitmap(logo, ((srcWidth - logoWidth) shr 1).toFloat(), ((srcHeight - logoHeight) shr 1).toFloat(), null)
            canvas.save()
            canvas.restore()
        } catch (e: Exception) {
            //ignore
        }

        return srcImage
    }

    /**
     * Q error correction lets the code still scan while the centre logo covers part of it. MARGIN
     * 1 keeps the quiet zone to one module, and a failure inside the writer yields null instead of
     * throwing.
     */
    private fun encodeQrCode(content: String, qrCodeSize: Int, foregroundColor: Int, backgroundColor: Int, logo: Bitmap?): Bitmap? {
        val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.Q
        hints[EncodeHintType.MARGIN] = 1

        val encodeResult: BitMatrix
        try {
            encodeResult = MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, hints)
        } catch (e: Exception) {
            return null
        }

        // Pixels are row-major, so with size 300 the module at x=5, y=2 lands at index 2*300+5 =
        // 605.
        val pixels = IntArray(qrCodeSize * qrCodeSize)
        for (y in 0 until qrCodeSize) {
            for (x in 0 until qrCodeSize) {
                if (encodeResult.get(x, y)) {  // 是二维码的点
                    pixels[y * qrCodeSize + x] = foregroundColor
                } else {
                    pixels[y * qrCodeSize + x] = backgroundColor
                }
            }
        }

        // createBitmap returns a mutable bitmap, which overlayLogo needs so it can draw on it with
        // a Canvas.
        val newBitmap = Bitmap.createBitmap(qrCodeSize, qrCodeSize, Bitmap.Config.RGB_565)
        newBitmap.setPixels(pixels, 0, qrCodeSize, 0, 0, qrCodeSize, qrCodeSize)

        return overlayLogo(newBitmap, logo)
    }

    /**
     * Writes the card snapshot under qrCodeDirectory, using the same file name that the share
     * button rebuilds; a null bitmap throws at the !!.
     */
    private fun saveBitmapToCache(bitmap: Bitmap?) {
        val sdcardDir = qrCodeDirectory
        val outputImage = File(sdcardDir,
                "${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}..png")
        FileUtils.saveBitmap(outputImage, bitmap!!, Bitmap.CompressFormat.PNG)
    }

    /**
     * The timestamp is seven days ahead with hours, minutes and seconds zeroed but milliseconds
     * kept. A call on a Tuesday at 15:42:10.123 gives next Tuesday at 00:00:00.123.
     */
    private fun loadQrCode() {
        val calendar = Calendar.getInstance().apply {
            add(Calendar.DATE, 7)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        // If the avatar load throws, the default avatar drawable is used instead. If encodeQrCode
        // returns null, fromCallable emits an error rather than an item, so the failure reaches
        // ErrorLogger.
        val observable = Observable.fromCallable {
            val userId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId

            val parse = Uri.parse(ServiceFactory.getInstance().options.apiURL)

            val payload = UserAddingPayload(userId, parse.host, calendar.timeInMillis).toJson()
            val qrCodeJson = QrCodeModel(1, "userAdding", payload).toJson()
            val imageLoader = ImageLoaders.userAvatarLoader()
            val userAvatarBitmap: Bitmap? = try {
                imageLoader.getUserBitmap(this, userId, 400, false)
            } catch (e: Exception) {
                BitmapFactory.decodeResource(resources, SdkR.drawable.def_avatar)
            }

            encodeQrCode(qrCodeJson, 300, Color.BLACK, Color.WHITE, userAvatarBitmap)
        }

        // The work runs on Schedulers.io and the result is delivered on the main thread, where
        // view access is allowed.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    Glide.with(this).apply {
                        setDefaultRequestOptions(requestOptions)
                    }.asBitmap()
                            .load(bitmap)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    // The image is set before the snapshot so that the saved card
                                    // carries the new code; this saved PNG is the file the share
                                    // button looks for.
                                    findViewById<ImageView>(R.id.qrcode).setImageBitmap(resource)

                                    val view = findViewById<RelativeLayout>(R.id.ll_qrcode)
                                    saveBitmapToCache(view.getBitmap())
                                }
                            })
                }, ErrorLogger)


    }

    /**
     * Both storage permissions are requested together, and the save work runs only inside the
     * callback given to checkPermissions.
     */
    private fun requestStoragePermission() {
        checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), {
            // Compressing and writing happen off the main thread; the drawing cache work and the
            // toasts are posted back with runOnUiThread.
            Thread {
                // On Android 10 and above the image goes through MediaStore; older versions write
                // a file directly into the public Downloads folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // android 10 及以上
                    saveQrCodeToMediaStore()
                } else {
                    // android 10以下
                    saveQrCodeToDownloads()
                }
            }.start()
        })
    }

    // 保存图片到sharedStorage，android 10及以上
    private fun saveQrCodeToMediaStore() {
        // 获取uri
        val uri = FileUtils.getUriImageQ(this@QRCodeActivity,
            "${System.currentTimeMillis()}.jpg", "image/jpeg")
        // The FutureTask runs on the UI thread, and get() blocks this background thread until the
        // drawing cache bitmap is ready.
        val view = findViewById<RelativeLayout>(R.id.ll_qrcode)
        // The drawing cache provides a bitmap of the card layout, built on the UI thread that
        // draws the view. It is turned off again there in finally.
        val bitmap = FutureTask { view.isDrawingCacheEnabled = true; view.drawingCache }.also { runOnUiThread(it) }.get()
        // saved is false when openOutputStream returns null or the bitmap is null; otherwise it is
        // compress's own result.
        try {
            // 跟进uri 获取输出流，参数 w 写入
            val outputStream = contentResolver.openOutputStream(uri, "w")
            // 写入文件
            val saved = outputStream?.use { os ->
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, os)
            } ?: false
            runOnUiThread {
                Toast.makeText(
                    this@QRCodeActivity,
                    if (saved) "图片保存成功" else "图片保存失败",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            runOnUiThread {
                Toast.makeText(
                    this@QRCodeActivity,
                    "图片保存失败",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } finally {
            // bitmap 回收
            runOnUiThread {
                // Recycling and switching the cache off are posted to the UI thread, the thread
                // that built the drawing cache, and they run whether the write succeeded or not.
                bitmap?.recycle()
                view.isDrawingCacheEnabled = false
            }
        }
    }

    // 保存图片到downloads :Downloads
    private fun saveQrCodeToDownloads() {

        // The whole save is wrapped so that any unexpected exception still ends in a failure
        // toast.
        try {
            val view = findViewById<RelativeLayout>(R.id.ll_qrcode)
            val saveBitmap = FutureTask { view.isDrawingCacheEnabled = true; view.drawingCache }.also { runOnUiThread(it) }.get()
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (!downloadDir.exists()) {
                downloadDir.mkdir()
            }
            // 创建保存文件信息
            val file = File(downloadDir, "${System.currentTimeMillis()}.jpg")
            if (file.exists()) {
                file.delete()
            }
            var out: FileOutputStream? = null
            try {
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                out = FileOutputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            // 执行保存操作
            if (saveBitmap == null) return
            if (out == null) return
            saveBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) // 图片转换
            //刷新并关闭流
            try {
                // A flush or close failure is only logged, and the media scan below still runs.
                out.flush()
                out.close()
                runOnUiThread { saveBitmap.recycle() }
                runOnUiThread {
                    val toast =
                        Toast.makeText(
                            this@QRCodeActivity,
                            "图片保存在：${file.absolutePath}",
                            Toast.LENGTH_SHORT
                        )
                    toast.show()
                }
            } catch (e: IOException) {
                Log.e("QRCodeActivity", "saveQrCode()", e)
            }
            // 保存图片后发送广播通知更新数据库
            val uri = Uri.fromFile(file)
            // The scanner broadcast asks the system to index the new file so that it shows up in
            // the gallery.
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            runOnUiThread { view.isDrawingCacheEnabled = false }
        } catch (e: Exception) {
            Log.e("QRCodeActivity", "saveQrCode() -> failed : $e")
            runOnUiThread { Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show() }
        }

    }

    /**
     * Every header field is read from currentSession!!, so opening this screen without a session
     * throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initToolBar(toolbar, getString(R.string.my_qr_code))
        val ivAvatar: ImageView = findViewById(R.id.iv_avatar)
        val userId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
        ImageLoaders.userAvatarLoader().loadByUserId(ivAvatar.context, userId, ivAvatar)
        val tvName: TextView = findViewById(R.id.tv_name)
        tvName.text = ServiceFactory.getInstance().sessionManager.currentSession!!.myUser.displayname
        val tvId: TextView = findViewById(R.id.tv_id)
        tvId.text = getAccountFromId(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
        val tvScan: TextView = findViewById(R.id.tv_scan)
        tvScan.text = getString(R.string.fc_scan_to_add, appName)
        //点击保存事件，并对文件读写权限进行检查
        val tvSaveToDescription: LinearLayout = findViewById(R.id.tv_save_to_phone);
        // throttleFirst drops taps within three seconds of an accepted one. Taps at 0 s, 1 s and
        // 3.5 s run the save at 0 s and 3.5 s only.
        RxView.clicks(tvSaveToDescription)
                .throttleFirst(3, TimeUnit.SECONDS)
                .subscribe { requestStoragePermission() }

        // The QR load starts asynchronously, so the share button can be tapped before the PNG has
        // been written.
        loadQrCode()
        val btShare: TextView = findViewById(R.id.bt_share)
        // If the PNG does not yet exist in qrCodeDirectory, the tap does nothing.
        btShare.setOnClickListener { view ->
            val sdcardDir = qrCodeDirectory
            val shareFile = File(sdcardDir, "${ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId}..png")
            if (shareFile.exists()) {
                val intentList = getShareIntents(shareFile.absolutePath)
                SharePopupWindow(this, intentList).showAtLocation(findViewById<View>(R.id.activity_qrcode), Gravity.BOTTOM, 0, 0)
            }
        }

    }

    /**
     * The "more" menu comes from the shared SDK resources; handling of its item is in
     * onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(SdkR.menu.fc_menu_more, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The first tap on "more" builds the bottom sheet through popupWindowLazy, and later taps
     * reuse it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.more -> {
                popupWindow.show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Catches errors from the QR load subscription, including avatar, encoding or a null result.
     * It only logs them, so a failed load leaves the card without a code and without a saved PNG.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Log.e("RoomQRCodeActivity", "loadQRCode", t)
        }
    }

}
