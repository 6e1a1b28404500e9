/*
 * Scans QR codes either live from the camera or from an image picked in the album, and sends the
 * decoded text down one shared path. The camera starts in onCreate once the CAMERA permission is
 * granted, starts again on every onStart, and stops in onStop. Album picks go through
 * mediaChooser, which downsamples the image, decodes it off the main thread and then calls
 * onScanQRCodeSuccess like a live scan. QRCodeParser.parse then picks one of three outcomes: hand
 * the text back to the caller, open or join a room, or close the screen. The join screen is opened
 * for a result, and onActivityResult closes this screen when the join succeeds.
 */
package com.syvonix.finochat.modules.common

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.graphics.decodeInSampleSize
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.upload.ResourceUtils
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.MediaChooser
import com.syvonix.finochat.widget.FuncType
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_qrcode_scan.*

class QrCodeScanActivity : BaseActivity(), QRCodeView.Delegate {

    companion object {
        private const val LOG_TAG = "QrCodeScanActivity"

        const val EXTRA_BROWSER = "EXTRA_BROWSER"

        /**
         * Request code passed by joinChannel and matched in onActivityResult to detect a finished
         * join.
         */
        private const val REQ_CHANNEL_JOIN = 18

        /**
         * Intent extra key that carries the raw scanned text back to the activity that launched
         * this one.
         */
        private const val SCAN_RESULT = "SCAN_RESULT"
    }

    private var disposable: Disposable? = null

    // The callback reads only the first picked item, so any extra selections are ignored.
    private val mediaChooser = MediaChooser(this, 1) { items ->
        val bitmap = decodeInSampleSize { options ->
            val result = ResourceUtils.openResource(
                this@QrCodeScanActivity,
                items[0].uri,
                items[0].getMimeType(this)
            )

            // decodeInSampleSize supplies the options for downsampling, and the stream is closed
            // right after decoding so the resource is not held open.
            val bitmap = BitmapFactory.decodeStream(result.mContentStream, null, options)
            result.close()
            bitmap
        }

        // A null from the decoder becomes an empty string, so "no QR code found" reaches the
        // success lambda and is told apart from a thrown error there.
        Single.fromCallable {
            QRCodeDecoder.syncDecodeQRCode(bitmap) ?: ""
        }.asyncIO()
            .subscribe({
                // Both an empty result and an error show the same "cannot recognise" toast; only
                // the error is logged.
                if (it.isNotEmpty()) {
                    onScanQRCodeSuccess(it)
                } else {
                    Toast.makeText(this, "无法识别二维码", Toast.LENGTH_SHORT).show()
                }
            }, {
                Toast.makeText(this, "无法识别二维码", Toast.LENGTH_SHORT).show()
                Log.e(LOG_TAG, "syncDecodeQRCode", it)
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_qrcode_scan)

        initToolBar(toolbar, null)

        qrCodeView.setDelegate(this)

        checkPermissions(Manifest.permission.CAMERA, granted = {
            qrCodeView.startCamera()
            qrCodeView.startSpot()
        })

        // The "my QR code" entry is shown only when the personQrCode config flag is on and a user
        // session exists; otherwise it is hidden.
        if (ServiceFactory.getInstance().options.appConfig.mine.personQrCode &&
            ServiceFactory.getInstance().sessionManager.currentSession != null
        ) {
            tv_qrcode_my_qrcode.visibility = View.VISIBLE
            tv_qrcode_my_qrcode.setOnClickListener {
                ARouter.getInstance().build("/finomine/qrCodeActivity")
                    .navigation(this)
            }
        } else {
            tv_qrcode_my_qrcode.visibility = View.GONE
        }


    }

    override fun slideBackDisable(): Boolean = true

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Item id 1 is the id matched in onOptionsItemSelected to open the album picker.
        menu.add(0, 1, 0, "相册")
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            1 -> {
                // The chosen image comes back through onActivityResult, which forwards it to
                // mediaChooser.
                mediaChooser.onFuncClick(FuncType.ALBUM)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposes only if a subscription is held and still active.
        if (disposable?.isDisposed != true) {
            disposable?.dispose()
        }
        qrCodeView.onDestroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // onStop stops the camera, so it is restarted here each time the screen becomes visible
        // again.
        qrCodeView.startCamera()
        qrCodeView.showScanRect()
        qrCodeView.startSpot()
    }

    override fun onStop() {
        qrCodeView.stopCamera()
        super.onStop()
    }

    @SuppressLint("CheckResult")
    override fun onScanQRCodeSuccess(result: String?) {
        Log.i(LOG_TAG, "onScanQRCodeSuccess -> result : $result")
        QRCodeParser.parse(this, intent, result,
            {
                // First outcome: return the raw text as RESULT_OK and close the scanner.
                setResult(RESULT_OK, Intent().putExtra(SCAN_RESULT, result))
                finish()
            },
            { roomId, inviteUserId, preset, domain, federation ->
                val session = ServiceFactory.getInstance().sessionManager.currentSession
                val room = session?.dataHandler?.getRoom(roomId, false)
                // No session: log only. Room not in the local data handler: go through the join
                // flow. Room already known: open it directly.
                if (session == null) {
                    Log.i(LOG_TAG, "onScanQRCodeSuccess -> no active session")
                } else if (room == null) {
                    joinChannel(roomId, inviteUserId, preset, domain, federation)
                } else {
                    val postCard = ARouter.getInstance()
                        .build("/finoroom/roomActivity")
                        .withString("roomId", roomId)
                    // CLEAR_TOP makes an existing room activity in the task come to the front, and
                    // the activities above it are removed, instead of a new one being stacked on
                    // top.
                    postCard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    postCard.navigation(this)
                }
            },
            {
                // Third outcome: just close the scanner.
                finish()
            })

        // 2秒后继续扫描
        qrCodeView.postDelayed({
            // This delay is set after every parse, whatever the outcome.
            qrCodeView.startSpot()
        }, 2000)
    }

    private fun joinChannel(
        roomId: String,
        inviteUserId: String,
        preset: String? = null,
        domain: String? = null,
        federation: Boolean?
    ) {
        // A null federation is sent as false, and the screen is opened with REQ_CHANNEL_JOIN so
        // its result comes back here.
        ARouter.getInstance().build("/finoroom/channelIntroductionActivity")
            .withString("roomId", roomId)
            .withString("inviteUserId", inviteUserId)
            .withBoolean("isQrCode", true)
            .withString("preset", preset)
            .withString("domain", domain)
            .withBoolean("federation", federation ?: false)
            .navigation(this, REQ_CHANNEL_JOIN)
    }

    // Ambient brightness changes are ignored.
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
        Log.d(LOG_TAG, "onScanQRCodeOpenCameraError:")
        Toast.makeText(this, "摄像头无法启动或被已占用", Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closes the scanner only when the join screen returns RESULT_OK with JOIN_CHANNEL_SUCCESS
        // set to true. Otherwise scanning goes on.
        if (requestCode == REQ_CHANNEL_JOIN && resultCode == RESULT_OK) {
            if (data?.getBooleanExtra("JOIN_CHANNEL_SUCCESS", false) == true) {
                finish()
            }
        }

        // Called for every request code, including REQ_CHANNEL_JOIN, so mediaChooser can pick out
        // the album results.
        mediaChooser.onActivityResult(requestCode, resultCode, data)
    }
}
