/*
 * Lets the user pick a new avatar for a room and uploads it as that room's avatar. The avatar can
 * be one of the built-in drawables in the grid, or a photo taken with the camera or chosen from
 * the gallery. Camera and gallery results come back through onActivityResult, go through a square
 * UCrop crop, and the cropped file is shown in the header image. Both paths store their choice in
 * avatarUri, which is the state they share. The confirm menu item opens avatarUri, uploads its
 * content to the session media cache, then sets the returned content URI as the room avatar and
 * finishes the activity on success.
 */
package com.syvonix.finochatmessage.detail.view

import android.Manifest
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.loader.utils.roomavatar.RoomAvatarHelper
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileUtils
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.capture.CapturedUriHolder
import com.syvonix.utility.views.LoadingDialog
import com.makeramen.roundedimageview.RoundedImageView
import com.yalantis.ucrop.UCrop

import com.bumptech.glide.Glide

import java.io.File

import org.gallarel.androidsdk.listeners.MXMediaUploadListener
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.util.ResourceUtils

class RoomAvatarActivity : BaseActivity() {

    /**
     * Read from the intent in onCreate and used again at confirm time to look the room up a second
     * time.
     */
    private var roomId: String? = null

    /**
     * Where the camera app writes the photo; onActivityResult reads it back from here rather than
     * from the result intent.
     */
    private var captureUri: Uri? = null

    /**
     * The image that confirm will upload; set either by the crop result or by a grid icon click,
     * and left null until one of those happens.
     */
    private var avatarUri: Uri? = null
    /**
     * Lazily created so it only exists once an upload starts; showMessage dismisses it on every
     * outcome.
     */
    private val loadingDialog by lazy { LoadingDialog(this, "正在设置头像") }

    companion object {
        const val EXTRA_ROOM_ID = "EXTRA_ROOM_ID"
        /**
         * Request codes for the gallery and camera; UCrop.REQUEST_CROP is handled in the same
         * switch in onActivityResult.
         */
        const val INTENT_PICK_IMAGE = 1
        const val INTENT_CAPTURE_IMAGE = 2
    }

    /**
     * Crops the picked or captured image to a 1:1 square of at most 800x800, saved as JPEG at
     * quality 100. It always writes to the same file in cacheDir, so each crop overwrites the last
     * one. The result arrives in onActivityResult under UCrop.REQUEST_CROP.
     */
    private fun startCrop(uri: Uri) {
        val options = UCrop.Options().apply {
            setCompressionFormat(Bitmap.CompressFormat.JPEG)
            setCompressionQuality(100)
            setHideBottomControls(true)
            setFreeStyleCropEnabled(false)
        }
        UCrop.of(uri, Uri.fromFile(File(cacheDir, "Demo_Crop_Avatar.jpeg")))
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(800, 800)
            .withOptions(options)
            .start(this@RoomAvatarActivity)
    }

    /**
     * Shows UCrop's error message, or a generic message when the result intent carries none.
     */
    private fun showCropError(intent: Intent) {
        val cropError = UCrop.getError(intent)
        Toast.makeText(
            this@RoomAvatarActivity,
            cropError?.message ?: "未知错误",
            Toast.LENGTH_SHORT
        )
            .show()
    }

    /**
     * Wrapped in runOnUiThread so the upload and API callbacks can call it from any thread. It
     * also closes the loading dialog, so every success and failure path ends the spinner; a null
     * or empty message falls back to generic text.
     */
    private fun showMessage(message: String?) {
        runOnUiThread {
            Toast.makeText(
                this@RoomAvatarActivity,
                if (message.isNullOrEmpty()) "未知错误" else message,
                Toast.LENGTH_LONG
            )
                .show()
            loadingDialog.dismiss()
        }
    }


    private fun launchCamera() {
        val file = FileUtils.createImageInDICM()
        captureUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileUtils.toContentUri(this, file)
        } else {
            Uri.fromFile(file)
        }
        CapturedUriHolder.setCapturedUri(captureUri)
        startActivityForResult(
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, captureUri),
            INTENT_CAPTURE_IMAGE
        )
    }

    /**
     * Item 0 (camera) asks for CAMERA and storage permissions; item 1 (gallery) asks only for
     * storage. The matching launcher is passed to checkPermissions as the callback.
     */
    private fun showSourceSheet() {
        com.kennyc.bottomsheet.BottomSheet.Builder(this)
            .addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this@RoomAvatarActivity, 0, "拍摄", null))
            .addMenuItem(com.kennyc.bottomsheet.menu.BottomSheetMenuItem(this@RoomAvatarActivity, 1, "从手机选择", null))
            .setListener(object : com.kennyc.bottomsheet.BottomSheetListener {
                override fun onSheetDismissed(sheet: com.kennyc.bottomsheet.BottomSheet, `object`: Any?, dismissType: Int) {
                }

                override fun onSheetItemSelected(sheet: com.kennyc.bottomsheet.BottomSheet, item: MenuItem?, `object`: Any?) {
                    when (item?.itemId) {
                        0 -> this@RoomAvatarActivity.checkPermissions(
                            arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            this@RoomAvatarActivity::launchCamera
                        )

                        1 -> this@RoomAvatarActivity.checkPermissions(
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            this@RoomAvatarActivity::startAlbum
                        )
                    }
                }

                override fun onSheetShown(sheet: com.kennyc.bottomsheet.BottomSheet, `object`: Any?) {
                }
            })
            .show()
    }

    /**
     * Asks for any openable image through a chooser; the picked URI returns as the intent's data.
     */
    private fun startAlbum() {
        //调用图库选择图片
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(Intent.createChooser(intent, "选择照片"), INTENT_PICK_IMAGE)
    }

    /**
     * Gallery and camera results both fall through to startCrop, and the crop result returns early
     * so it is never cropped again. Example: the user picks a gallery image, INTENT_PICK_IMAGE
     * yields data.data, startCrop runs, and the next call with REQUEST_CROP stores avatarUri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            val uri = when (requestCode) {
                // A missing result intent exits silently, while an intent without a URI shows a
                // toast.
                INTENT_PICK_IMAGE -> (data ?: return).data ?: run {
                    Toast.makeText(this, "获取选中图片失败", Toast.LENGTH_SHORT).show()
                    return
                }
                // EXTRA_OUTPUT makes the camera write to captureUri, so that stored value is used
                // instead of the result intent.
                INTENT_CAPTURE_IMAGE -> captureUri ?: run {
                    Toast.makeText(this, "获取拍照图片失败", Toast.LENGTH_SHORT).show()
                    return
                }
                UCrop.REQUEST_CROP -> {
                    if (data == null) return
                    // Stores the cropped file and previews it in the header.
                    avatarUri = UCrop.getOutput(data)
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, avatarUri)
                    Glide.with(this@RoomAvatarActivity)
                        .load(bitmap)
                        .into(findViewById<RoundedImageView>(R.id.avatar))
                    val gridview = findViewById<GridView>(R.id.gv_avatar_default)
                    val adapter = gridview.adapter as AvatarDefaultAdapter
                    // Position 0 never shows its check mark, so selecting it clears the mark from
                    // any built-in icon chosen earlier.
                    adapter.setSelectedPosition(0)
                    return
                }
                else -> return
            }
            startCrop(uri)
        } else if (resultCode == UCrop.RESULT_ERROR && data != null) {
            showCropError(data)
        }
    }

    /**
     * Fills the header with the room's current avatar and sets up the grid of choices. The labels
     * and title differ for channels and groups.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_avatar)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)
        roomId = intent.getStringExtra(EXTRA_ROOM_ID)

        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        val room = session.dataHandler.getRoom(roomId)
        // With no avatar URL set, RoomAvatarHelper draws the avatar from the joined members;
        // otherwise the stored avatar is loaded from its downloadable URL.
        if (room.avatarUrl.isNullOrBlank()) {
            val list = room.joinedMembers.toList()
            val roomAvatarHelper = RoomAvatarHelper(applicationContext, room, list)
            roomAvatarHelper.load(findViewById(R.id.avatar) as RoundedImageView, false)
        } else {
            val url = ServiceFactory.getInstance().sessionManager.mediaCache!!.downloadableUrl(room.avatarUrl, -1, -1)
            ImageLoaders.chatMsgLoader().loadUrlImage(this, url, findViewById(R.id.avatar) as RoundedImageView)
        }


        findViewById<TextView>(R.id.roomLabel).text = RoomUtils.getRoomDisplayName(
            this, ServiceFactory.getInstance().sessionManager.currentSession!!, room, 2
        )
        findViewById<TextView>(R.id.tv_avatar_select_hint).text =
            if (room.state.isChannel) "请选择频道头像" else "请选择群头像"

        val defaultGridView = findViewById<GridView>(R.id.gv_avatar_default)
        val avatarDefaultAdapter = AvatarDefaultAdapter()
        defaultGridView.adapter = avatarDefaultAdapter
        title = if (room.state.isChannel) "选择频道头像" else "选择群头像"


    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_room_avatar, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Confirm opens whatever avatarUri points to. When nothing was chosen, or the resource cannot
     * be opened, the activity just finishes with no change. Otherwise it uploads the stream, then
     * updates the room avatar with the content URI from the upload. Success shows a message and
     * closes the screen; any error shows its message and leaves the screen open.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.room_avatar_confirm ->
                ResourceUtils.openResource(this, avatarUri, null)?.let {
                    loadingDialog.show()
                    ServiceFactory.getInstance().sessionManager.currentSession!!.mediasCache.uploadContent(it.mContentStream, null, it.mMimeType, null, object : MXMediaUploadListener() {
                        override fun onUploadComplete(uploadResponse: String?, contentUri: String?) {
                            ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(roomId).updateAvatarUrl(contentUri, object : ApiCallback<Void?> {
                                override fun onSuccess(info: Void?) {
                                    showMessage("头像修改成功")
                                    finish()
                                }
                                override fun onMatrixError(e: MatrixError) = showMessage(e.localizedMessage)
                                override fun onNetworkError(e: Exception) = showMessage(e.localizedMessage)
                                override fun onUnexpectedError(e: Exception) = showMessage(e.localizedMessage)
                            })
                        }

                        // The message shows the server status code and error text joined by " : ".
                        override fun onUploadError(uploadId: String?, serverResponseCode: Int, serverErrorMessage: String?) = showMessage("$serverResponseCode : $serverErrorMessage")
                    })

                } ?: finish()
        }
        // Every item, confirm included, is also passed to the superclass handler.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Grid of avatarIcons.size cells. Cell 0 opens the camera/gallery sheet and never shows a
     * selection mark. Every other cell picks a built-in drawable.
     */
    inner class AvatarDefaultAdapter : BaseAdapter() {

        private val avatarIcons = listOf(
            R.drawable.sdk_avatar_ic_photo,
            R.drawable.channel_avatar_ic_default1,
            R.drawable.channel_avatar_ic_default2,
            R.drawable.channel_avatar_ic_default3,
            R.drawable.channel_avatar_ic_default4,
            R.drawable.channel_avatar_ic_default5,
            R.drawable.channel_avatar_ic_default6,
            R.drawable.channel_avatar_ic_default7
        )

        /**
         * -1 means no built-in icon is selected.
         */
        private var selectedPosition = -1
        /**
         * Called after a crop with 0, which clears the check mark from all built-in icons.
         */
        fun setSelectedPosition(position: Int) {
            selectedPosition = position
            notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Recycled views keep their old listener and check-mark state, so both are set again
            // on every bind.
            val view = convertView ?: layoutInflater.inflate(
                R.layout.item_avatar_default, parent, false
            )
            val imageView = view.findViewById<ImageView>(R.id.iv_avatar_default_icon)

            if (position == 0) {
                view.setOnClickListener { showSourceSheet() }
                view.findViewById<ImageView>(R.id.iv_avatar_default_selected).visibility = View.GONE
                Glide.with(this@RoomAvatarActivity)
                    .load(R.drawable.sdk_avatar_ic_photo)
                    .into(imageView)
            } else {
                // The cell position indexes avatarIcons directly, so positions 1 to 7 map to the
                // seven default drawables.
                val iconId = avatarIcons[position]
                Glide.with(this@RoomAvatarActivity)
                    .load(iconId)
                    .into(imageView)

                view.setOnClickListener {
                    // One tap updates the check mark, the header preview and avatarUri together.
                    selectedPosition = position
                    notifyDataSetChanged()

                    Glide.with(this@RoomAvatarActivity)
                        .load(iconId)
                        .into(findViewById<RoundedImageView>(R.id.avatar))
                    // Build an android.resource:// URI for the chosen built-in avatar
                    val resource = resources
                    // An android.resource URI lets confirm pass the built-in drawable to
                    // openResource, just as it passes a cropped file.
                    avatarUri = Uri.parse(
                        ContentResolver.SCHEME_ANDROID_RESOURCE +
                                "://" + resource.getResourcePackageName(iconId)
                                + '/' + resource.getResourceTypeName(iconId)
                                + '/' + resource.getResourceEntryName(iconId)
                    )
                }
                val checkImageView =
                    view.findViewById<ImageView>(R.id.iv_avatar_default_selected)
                checkImageView.visibility =
                    if (selectedPosition == position) View.VISIBLE else View.GONE
            }
            return view
        }


        /**
         * No item objects are used; cells are built from their position alone.
         */
        override fun getItem(position: Int): Void? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Includes the photo cell at position 0, so the grid has eight cells.
         */
        override fun getCount(): Int {
            return avatarIcons.size
        }
    }


}
