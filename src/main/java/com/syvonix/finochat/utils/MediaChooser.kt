/*
 * Launches the camera, the video recorder, a file picker or an image album once the needed
 * permissions are granted, and turns each returned result into a list of SharedDataItem passed to
 * onChoose. onFuncClick starts a flow under its own request code, and the host activity must
 * forward its onActivityResult to this object so the matching branch runs. Camera and video
 * captures share lastPictureUri, which holds the output location from launch until the result
 * arrives. From Android Q on, the album is the system picker returning one image; earlier versions
 * use Matisse with multi-select up to maxCount.
 */
package com.syvonix.finochat.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.repository.image.matisse.GifSizeFilter
import com.syvonix.finochat.repository.image.matisse.MatisseGlideEngine
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.widget.FuncType
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import org.jetbrains.anko.dip

/**
 * 拍照、录像、相册与文件选择，选择结果通过 onChoose 回调，并带上是否使用原图
 */
class MediaChooser(
    private val activity: Activity,
    private val maxCount: Int,
    private val onChoose: (List<SharedDataItem>) -> Unit
) {

    /**
     * These request codes tell apart which launch a result belongs to, so they must not match
     * other request codes used by the host activity.
     */
    companion object {
        const val REQUEST_CODE_ALBUM = 11
        const val REQUEST_CODE_CAMERA = 12
        const val REQUEST_CODE_FILES = 13
    }

    /**
     * The output location handed to the capture app. The camera branch reads the location from
     * here rather than from the returned intent, and clears it after reporting.
     */
    private var lastPictureUri: Uri? = null

    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = FileUtils.createImageInDICM()
        lastPictureUri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                FileUtils.toContentUri(activity, file)
            else
                Uri.fromFile(file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, lastPictureUri)
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    private fun launchCameraVideo() {
        val file = FileUtils.createVideoInDICM()
        lastPictureUri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                FileUtils.toContentUri(activity, file)
            else
                Uri.fromFile(file)
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, lastPictureUri)
            // The duration limit is in seconds, and the size limit is 60 × 1024 × 1024 =
            // 62,914,560 bytes.
            putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10)
            putExtra(MediaStore.EXTRA_SIZE_LIMIT, 60L * 1024L * 1024L)
        }
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA)
    }

    private fun launchFileIntent() {
        // Multiple selection is only requested when maxCount is greater than 1, so a maxCount of 1
        // or less gives single selection.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
            .setType("*/*")
        activity.startActivityForResult(intent, REQUEST_CODE_FILES)
    }

    private fun launchPhotoSelect() {
        // On Q and later, ACTION_PICK returns a single image, so maxCount and video selection do
        // not apply on this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent(Intent.ACTION_PICK).setType("image/*").apply {
                activity.startActivityForResult(this, REQUEST_CODE_ALBUM)
            }
        } else {
            Matisse.from(activity)
                .choose(MimeType.ofImage() + MimeType.ofVideo())
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .maxSelectable(maxCount)
                .originalEnable(true)
                .addFilter(GifSizeFilter(320, 320, 3 * 1024 * 1024))
                .gridExpectedSize(activity.dip(120))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.7f)
                .imageEngine(MatisseGlideEngine())
                .forResult(REQUEST_CODE_ALBUM); // 设置作为标记的请求码
        }
    }


    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // A cancelled or failed result returns early without calling onChoose, so callers get no
        // callback on cancel.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CODE_CAMERA -> {
                // If no output Uri is held, nothing is reported for a camera result.
                lastPictureUri?.let { uri ->
                    onChoose(listOf(SharedDataItem(uri)))
                    lastPictureUri = null
                }
            }
            REQUEST_CODE_ALBUM -> {
                // This defaults to true when the intent or the extra is missing, so items are
                // marked original unless the extra says false.
                val originalEnable: Boolean = intent?.getBooleanExtra("extra_result_original_enable", true) ?: true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // A missing Uri still calls onChoose, with an empty list.
                    val uri = intent?.data ?: return onChoose(listOf())
                    onChoose(listOf(SharedDataItem(uri).apply {
                        this@apply.isOriginalEnable = originalEnable
                    }))
                } else {
                    val uris = Matisse.obtainResult(intent)
                    onChoose(uris.map { uri ->
                        SharedDataItem(uri).apply {
                            this@apply.isOriginalEnable = originalEnable
                        }
                    })
                }
            }
            REQUEST_CODE_FILES -> {
                // Turning the file picker result into items, whether one or several, is left to
                // SharedDataItem.listSharedDataItems.
                onChoose(SharedDataItem.listSharedDataItems(intent))
            }
        }

    }


    /**
     * Each type asks for its permissions first and launches only through the granted callback. Any
     * FuncType other than these four does nothing.
     */
    fun onFuncClick(funcType: FuncType) {
        when (funcType) {
            FuncType.CAMERA -> activity.checkPermissions(
                *arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                granted = ::launchCamera
            )
            FuncType.CAMERA_VIDEO -> activity.checkPermissions(
                *arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                granted = ::launchCameraVideo
            )
            FuncType.FILE -> activity.checkPermissions(
                *arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                granted = ::launchFileIntent
            )
            FuncType.ALBUM -> activity.checkPermissions(
                *arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                granted = ::launchPhotoSelect
            )
            else -> {}
        }
    }
}
