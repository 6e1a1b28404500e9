/*
 * Turns a chosen attachment function into a permission check followed by an activity launched for
 * result from the room activity. onFuncTypeSelected is the only entry point. For every type except
 * business card, it hands a launcher method to roomActivity.checkPermissions, and that method
 * builds the intent and starts it with a request code: 1 for files, 2 for photo and video capture,
 * and 3 for album picks. The business-card selector gets 14. The capture launchers first choose an
 * output URI by API level and store it in outputUri and CapturedUriHolder before starting the
 * camera.
 */
package com.syvonix.finochatmessage.capture

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.finocontactsapi.SelectorService
import com.syvonix.finochat.repository.image.matisse.GifSizeFilter
import com.syvonix.finochat.repository.image.matisse.MatisseGlideEngine
import com.syvonix.finochat.repository.matrix.isServiceRoom
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.finochat.widget.FuncType
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import org.jetbrains.anko.dip

class RoomAttachLauncher(private val roomActivity: RoomActivity) {

    /**
     * Last capture destination chosen by launchCamera or launchCameraVideo. It is null until a
     * capture is launched and is overwritten by each new one.
     */
    var outputUri: Uri? = null

    fun onFuncTypeSelected(funcType: FuncType) {
        when (funcType) {
            FuncType.CAMERA             -> {
                // CAMERA and CAMERA_VIDEO both request CAMERA and WRITE_EXTERNAL_STORAGE. The
                // launcher is passed as a function reference, so the intent is built only if
                // checkPermissions invokes it.
                roomActivity.checkPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    ::launchCamera
                )
                // Called once the permission request is made, not from the launch callback, so the
                // event does not depend on what checkPermissions does with the launcher.
                reportCameraEvent()
            }
            FuncType.CAMERA_VIDEO       -> {
                roomActivity.checkPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    ::launchCameraVideo
                )
                reportCameraEvent()
            }
            FuncType.FILE               -> {
                roomActivity.checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ::launchFileIntent)
            }
            FuncType.ALBUM              -> {
                roomActivity.checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), ::launchPhotoSelect)
            }
            FuncType.BUSINESS_CARD      -> {
                // Because of the ?. call, nothing is launched if ARouter returns no
                // SelectorService. 14 is the request code passed to the selector.
                ARouter.getInstance()
                    .navigation(SelectorService::class.java)
                    ?.selectForBusinessCard(roomActivity, 14)
            }
            else                        -> {
            }
        }
    }

    private fun reportCameraEvent() {
        // Only service rooms are counted, and the event carries the room id.
        if (roomActivity.room.isServiceRoom) {
            StatisticsManager.onEvent("click", "msg_room_camera", "id" to roomActivity.room.roomId)
        }
    }

    private fun launchCamera() {
        // Q and later get a MediaStore URI named with the current time. N through P wrap a new
        // DCIM file in a content URI, and older versions pass the raw file URI.
        outputUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            FileUtils.getUriImageQ(
                roomActivity,
                "image_${System.currentTimeMillis()}.jpg", "image/jpeg"
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileUtils.toContentUri(
                roomActivity,
                FileUtils.createImageInDICM()
            )
        } else {
            Uri.fromFile(FileUtils.createImageInDICM())
        }
        // The destination is stored before startActivityForResult, so it is recorded before any
        // result can come back.
        CapturedUriHolder.setCapturedUri(outputUri)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        // Request code 2 is shared with video capture, so the code alone does not tell which kind
        // of capture was taken.
        roomActivity.startActivityForResult(intent, 2)
    }

    private fun launchCameraVideo() {
        val file = FileUtils.createVideoInDICM()
        outputUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            FileUtils.getUriVideoQ(
                roomActivity,
                "video_${System.currentTimeMillis()}.mp4", "video/mp4"
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileUtils.toContentUri(roomActivity, file)
        } else {
            Uri.fromFile(file)
        }
        CapturedUriHolder.setCapturedUri(outputUri)
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        // Recording is limited to 10 seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
        // The size limit is in bytes: 1024 * 1024 * 60 = 62,914,560. It is written as a Long.
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024 * 60L)
        roomActivity.startActivityForResult(intent, 2)
    }

    private fun launchFileIntent() {
        val fileIntent = Intent(Intent.ACTION_GET_CONTENT)
        fileIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        fileIntent.type = "*/*"
        roomActivity.startActivityForResult(fileIntent, 1)
    }

    private fun launchPhotoSelect() {
        // Matisse picker before Android Q, the system image picker from Q on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The Matisse path lists images and videos, allows up to 9 with numbered selection and
            // the original-size option, uses 120dp grid cells, and applies GifSizeFilter(320, 320,
            // 3 * 1024 * 1024).
            Matisse.from(roomActivity)
                .choose(MimeType.ofImage() + MimeType.ofVideo())
                .apply {
                    theme(R.style.Matisse_Dracula)
                    countable(true)
                    maxSelectable(9)
                    originalEnable(true)
                    addFilter(GifSizeFilter(320, 320, 3 * 1024 * 1024))
                    gridExpectedSize(roomActivity.dip(120))
                    restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    thumbnailScale(0.7f)
                    imageEngine(MatisseGlideEngine())
                    // Uses the same request code 3 as the system picker below, so both paths
                    // report through one code.
                    forResult(3)
                }
        } else {
            val intent = Intent(Intent.ACTION_PICK)
                .setType("image/*")
            roomActivity.startActivityForResult(intent, 3)
        }
    }
}
