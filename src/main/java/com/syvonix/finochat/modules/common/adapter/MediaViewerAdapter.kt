/*
 * Shows a swipeable pager of full-screen images and lets the user save the current one to device
 * storage. Each page is inflated per position, and its image is loaded either through the avatar
 * loader or through Glide, depending on the viewType passed in. A tap closes the screen and a long
 * press opens a bottom sheet. The save action either downloads the media through the current
 * session's media cache or uses a local file directly, then writes it out, with the write path
 * depending on the Android version.
 */
package com.syvonix.finochat.modules.common.adapter

import android.Manifest
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.bindToLifecycleSafely
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.ImageOptions
import com.syvonix.finochat.repository.matrix.downloadMedia
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ISessionManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import java.io.File

class MediaViewerAdapter(
    private val activity: BaseActivity,
    private val data: List<MediaViewerData>,
    private val viewType: Int
) : PagerAdapter() {
    
    /**
     * The page view itself is the key object returned from instantiateItem, so identity comparison
     * is enough.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val currData = data[position]
        val v = activity.layoutInflater
            .inflate(R.layout.fc_item_media_viewer, container, false)
        val photoView = v.findViewById<AppCompatImageView>(R.id.photoView)

        photoView.setOnClickListener {
            activity.onBackPressed()
        }
        photoView.setOnLongClickListener {
            showSheetMenu(currData)
            true
        }

        // viewType 1 loads user avatars and 2 loads room avatars; any other value leaves the image
        // empty.
        when (viewType) {
            1 -> {
                val url = currData.userId
                val loader = ImageLoaders.userAvatarLoader()
                // A non-blank user id takes priority; the url is used only when the id is missing.
                if (!url.isNullOrBlank()) {
                    loader.loadByUserId(activity, currData.userId, photoView)
                } else {
                    loader.loadByUrl(activity, currData.url, photoView)
                }
            }
            2 -> {
                Glide.with(activity)
                    .load(currData.url)
                    .apply(ImageOptions.roomAvatarOptions)
                    .into(photoView)
            }
        }
        // Adding at index 0 works because the pager tracks pages through isViewFromObject, not
        // child order.
        container.addView(v, 0)
        return v
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView(obj as View)
    }

    /**
     * Builds a list of (label, action) pairs whose positions become menu item ids, so the list
     * order decides which action each tap runs.
     */
    private fun showSheetMenu(data: MediaViewerData) {
        val list = mutableListOf<Pair<Int, () -> Unit>>()
        val url = data.url
        
        // A missing MIME type defaults to image/webp, so items with no type still get the save
        // option.
        val mimeType = data.mimeType.let {
            if (it.isNullOrEmpty()) "image/webp" else it 
        }
        val name = data.name
        // Without a name, the file is named from the current millisecond time plus ".webp", which
        // matches the default MIME type.
        val fileName = name.let {
            if (it.isNullOrEmpty()) "${System.currentTimeMillis()}.webp" else it
        }

        // Non-image items get only the cancel entry, at index 0; image items get save at 0 and
        // cancel at 1.
        if (mimeType.startsWith("image/")) {
            list.add(R.string.save_image to {
                when (viewType) {
                    1 -> {
                        val sessionManager: ISessionManager = ServiceFactory.getInstance().sessionManager
                        // This expects an active session and dereferences it with !!.
                        val mediaCache = sessionManager.currentSession!!.mediasCache
                        // The download runs on an IO thread, is tied to the activity lifecycle,
                        // and passes the resulting File to saveMedia.
                        mediaCache.downloadMedia(url, mimeType)
                            .bindToLifecycleSafely(activity)
                            .asyncIO()
                            .subscribe({
                                saveMedia(it, fileName, mimeType)
                            }, {
                                Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT).show()
                            })
                    }
                    2 -> {
                        // Values that do not start with "http" are treated as local file paths and
                        // saved without downloading.
                        if (!url.startsWith("http")) {
                            saveMedia(File(url), fileName, mimeType)
                        } else {
                            val sessionManager: ISessionManager = ServiceFactory.getInstance().sessionManager
                            val mediaCache = sessionManager.currentSession!!.mediasCache
                            mediaCache.downloadMedia(url, mimeType)
                                .bindToLifecycleSafely(activity)
                                .asyncIO()
                                .subscribe({
                                    saveMedia(it, fileName, mimeType)
                                }, {
                                    Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT)
                                        .show()
                                })
                        }
                    }
                    else -> {}
                }
            })
        }

        // Cancel has an empty action, so choosing it only dismisses the sheet.
        list.add(R.string.cancel to {})
        // Each menu item's id is its index in the action list
        list.mapIndexed { index, pair ->
            com.kennyc.bottomsheet.menu.BottomSheetMenuItem(activity, index, activity.getString(pair.first), null)
        }.toMutableList().let {
            val builder = com.kennyc.bottomsheet.BottomSheet.Builder(activity)
            builder.setMenuItems(it)
            builder.setListener(SimpleBottomSheetListener(null) { _, menuItem, _ ->
                val action = list[menuItem.itemId].second
                action()
            })
            builder.create().show()
        }
    }

    private fun saveMedia(source: File, fileName: String, mimeType: String) {
        // On Android Q and later, the file goes through a content Uri from FileUtils, so no
        // storage permission is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val uri: Uri? = FileUtils.getUriQ(activity, fileName, mimeType)
            // Short-circuiting skips the copy when no Uri could be created, and that case counts
            // as a failure.
            val success = uri != null && FileUtils.saveFileQ(activity, source, uri)

            // The toast uses literal success and failure strings rather than string resources.
            val m = if (success) {
                "保存成功"
            } else {
                "保存失败"
            }
            Toast.makeText(activity, m, Toast.LENGTH_SHORT).show()
        } else {
            // Before Q, writing to the public Downloads folder needs the write permission, and the
            // save runs only once it is granted.
            activity.checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, granted = {
                val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val target = FileUtils.saveFileTo(source, downloadDir, fileName)
                val m = if (target == null) {
                    // The toast is only built in each branch; the single show() call below
                    // displays whichever one was chosen.
                    Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT)
                } else {
                    val filePath = target.absolutePath
                    // Both a scanner connection and the scan broadcast are used, so the saved file
                    // gets indexed into the media store.
                    MediaScannerConnection.scanFile(activity, arrayOf(filePath), null) { path, uri ->
                        Log.i("ExternalStorage", "Scanned: $path," + "Uri:" + uri)
                    }
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                        data = Uri.parse("file://$filePath")
                    }
                    activity.sendBroadcast(intent)
                    Toast.makeText(activity, "${activity.getString(R.string.saved)}至$filePath", Toast.LENGTH_SHORT)
                }
                m.show()
            })
        }
    }
}
