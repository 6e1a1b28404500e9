/*
 * Shows one shared-disk file, fetched by the id passed in the intent. onCreate asks
 * SharedDiskViewModel to load the file and then observes three streams. An error shows the
 * rl_delete panel and hides the actions. A file detail inflates an image, video or generic-file
 * view into fl_container and fills in the metadata. A deleted id confirms removal by toast, RxBus
 * event and finish. The toolbar's more item opens a bottom sheet whose actions all work on the
 * last loaded sharedFile, and delete is offered only after the permission callback has set
 * canDelete.
 */
package com.syvonix.finochat.netdisk.shareddisk

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.syvonix.finochat.components.text.chatTs2String
import com.syvonix.finochat.components.text.formatFileSize
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.model.space.SharedDiskFile
import com.syvonix.finochat.model.space.SpaceFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.netdisk.R
import com.syvonix.finochat.netdisk.api2.NetdiskApi
import com.syvonix.finochat.netdisk.shareddisk.upload.canPreview
import com.syvonix.finochat.netdisk.shareddisk.upload.downloadFile
import com.syvonix.finochat.netdisk.shareddisk.upload.forwardFile
import com.syvonix.finochat.netdisk.shareddisk.upload.shareToAdviserZone
import com.syvonix.finochat.netdisk.shareddisk.viewmodel.SharedDiskViewModel
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileIcon
import com.syvonix.finocustomerserviceapi.ConsultService

import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage

/**
 * Opened through ARouter at this path. Callers pass EXTRA_NETDISK_ID and may pass isPublishView.
 */
@Route(path = "/finonetdisk/sharedDiskDetail")
class SharedDetailActivity : BaseActivity() {

    /**
     * Read from the intent on first use, which is the loadFileById call in onCreate.
     * getStringExtra can return null, so id is nullable.
     */
    private val idDelegate = lazy { intent.getStringExtra("EXTRA_NETDISK_ID") }
    private val id by idDelegate
    /**
     * Stays null until fileDetail emits. Until then the publish button and every bottom-sheet
     * action do nothing.
     */
    private var sharedFile: SharedDiskFile? = null
    /**
     * Defaults to true when the caller leaves the extra out, so the publish button shows by
     * default.
     */
    private val isPublishViewDelegate = lazy { intent.getBooleanExtra("isPublishView", true) }
    private val isPublishView by isPublishViewDelegate

    private val viewModelDelegate = lazy { ViewModelProviders.of(this).get(SharedDiskViewModel::class.java) }
    private val viewModel by viewModelDelegate
    /**
     * Stays false until the sharedDiskPermission callback answers. The sheet reads it each time it
     * is built, so a sheet opened before the answer has no delete item.
     */
    private var canDelete = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shared_detail)
        val toolbar = findViewById<Toolbar>(R.id.tb_shared_detail)
        initToolBar(toolbar)

        // This first visibility depends on the flag alone. It is narrowed at the fileDetail
        // observer once canPreview can be checked.
        findViewById<Button>(R.id.bt_publish_view).setVisibility(if (isPublishView) View.VISIBLE else View.GONE)
        findViewById<Button>(R.id.bt_publish_view).setOnClickListener {
            sharedFile?.let {
                shareToAdviserZone(this, it)
            }
        }
        // Asks for delete permission for the current user, or for an empty id when there is no
        // session. The answer can come at any later time.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(ConsultService::class.java)
                .sharedDiskPermission(ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: "") {
                    canDelete = it
                }

        // The loading dialog stays up until either the error observer or the fileDetail observer
        // hides it.
        val dialog = loadingDialog()
        dialog.toggleVisibility(true)

        viewModel.loadFileById(id)
        observe(viewModel.errorMessage) { errorMsg ->
            findViewById<RelativeLayout>(R.id.rl_delete).setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.rl_content).setVisibility(View.GONE)
            // The options menu may not exist yet. The flag lets onCreateOptionsMenu hide the
            // item when it is created later.
            hasError = true
            // moreMenuItem is still null when the menu has not been created, so this call is
            // skipped. hasError covers that case.
            moreMenuItem?.setVisible(false)
            // INVISIBLE keeps the button's space in the layout, while GONE elsewhere removes it.
            findViewById<Button>(R.id.bt_publish_view).setVisibility(View.INVISIBLE)
            dialog.toggleVisibility(false)
        }

        observe(viewModel.fileDetail) { sharedFile ->
            this.sharedFile = sharedFile
            dialog.toggleVisibility(false)
            // Visible only when both hold. For example, isPublishView true but a file that
            // canPreview rejects gives GONE.
            findViewById<Button>(R.id.bt_publish_view).setVisibility(if (isPublishView && canPreview(sharedFile)) View.VISIBLE else View.GONE)
            // "m.image" and "m.video" both inflate item_shared_media_detail with a server
            // thumbnail. Any other type gets the icon, name and size row.
            when (sharedFile.type) {
                "m.image" -> {
                    val imageView = layoutInflater.inflate(R.layout.item_shared_media_detail, findViewById(R.id.fl_container), true)
                    val ivMedia = imageView.findViewById<ImageView>(R.id.iv_media)
                    val ivPlay = imageView.findViewById<ImageView>(R.id.iv_play)
                    // The preview URL comes from netdiskId alone, not from the message content.
                    val file = NetdiskApi.INSTANCE.getThumbnailUrl(sharedFile.netdiskId)
                    ImageLoaders.chatMsgLoader().loadChatPreviewImage(
                        ivMedia.context,
                        file,
                        null,
                        ivMedia
                    )
                    // In this branch the type is "m.image", so the play icon ends up hidden.
                    ivPlay.setVisibility(if (sharedFile.type == "m.video") View.VISIBLE else View.GONE)
                    ivMedia.setOnClickListener {
                        // Converted again on each tap, so the viewer gets the file as it was when
                        // fileDetail last emitted.
                        var file = sharedFile.toSpaceFile()
                        // The mime type falls back to "image/jpeg" when the message or its
                        // mimeType is null.
                        val mediaData = MediaViewerData(
                            file.content ?: "",
                            file.type,
                            file.netdiskID,
                            (file.message as ImageMessage?)?.mimeType ?: "image/jpeg", null, null, null, null,
                            ((file.message as ImageMessage?)?.body), null
                        )
                        // The extension is empty when the name has no dot. Only a getFileType
                        // result of jpg, png or jpeg, after lowercasing, opens roomManager's image
                        // viewer. Every other result goes to the security viewer.
                        val suffix = (FileIcon.getFileType(sharedFile.fileName.substringAfterLast(".", ""))).toLowerCase()
                        if (suffix == "jpg" || suffix == "png" || suffix == "jpeg") {
                            ServiceFactory.getInstance().roomManager.startImageViewer(
                                this, arrayListOf(mediaData), 0, null, null, false, true
                            )
                        } else {
                            openSecurityViewer(mediaData, file)
                        }
                    }
                }
                "m.video" -> {
                    val imageView = layoutInflater.inflate(R.layout.item_shared_media_detail, findViewById(R.id.fl_container), true)
                    val ivMedia = imageView.findViewById<ImageView>(R.id.iv_media)
                    val ivPlay = imageView.findViewById<ImageView>(R.id.iv_play)
                    val file = NetdiskApi.INSTANCE.getThumbnailUrl(sharedFile.netdiskId)
                    ImageLoaders.chatMsgLoader().loadChatPreviewImage(
                        ivMedia.context,
                        file,
                        null,
                        ivMedia
                    )
                    // In this branch the type is "m.video", so the play icon is always shown.
                    ivPlay.setVisibility(if (sharedFile.type == "m.video") View.VISIBLE else View.GONE)

                    (sharedFile.toSpaceFile().message as VideoMessage?)?.let { message ->
                        ivMedia.setOnClickListener {
                            // This listener is set only when the converted message is a non-null
                            // VideoMessage. Otherwise tapping the thumbnail does nothing.
                            var file = sharedFile.toSpaceFile()
                            // Built from the video message itself, serialized to JSON, and its
                            // info. A missing thumbnail URL becomes an empty string.
                            val mediaData = MediaViewerData(
                                message.toJson(),
                                message.msgtype,
                                file.netdiskID,
                                message.info.mimetype, null,
                                message.thumbnailUrl ?: "",
                                message.info.thumbnail_info?.mimetype, null,
                                message.body, null
                            )
                            openSecurityViewer(mediaData, file)
                        }
                    }
                }
                else -> {
                    // attachToRoot is true, so the row is added straight into fl_container and its
                    // root is returned for the lookups below.
                    val fileView =
                        layoutInflater.inflate(
                            R.layout.fc_view_space_detail_file,
                            findViewById(R.id.fl_container),
                            true
                        )
                    val icon = fileView.findViewById<ImageView>(R.id.icon)
                    val title = fileView.findViewById<TextView>(R.id.title)
                    val size = fileView.findViewById<TextView>(R.id.size)

                    // Takes the text after the last dot, for example "report.pdf" gives "pdf". It
                    // picks the icon and does not affect how the file opens.
                    val fileType =
                        FileIcon.getFileType(sharedFile.fileName.substringAfterLast(".", ""))
                    // Uppercased for display, so a formatted size keeps its unit in capitals.
                    val sizeText =
                        formatFileSize(sharedFile.size).toString()
                            .toUpperCase()
                    Glide.with(icon.context)
                        .load(FileIcon.getShareFileIcon(fileType))
                        .into(icon)
                    title.text = sharedFile.fileName
                    size.text = sizeText

                    fileView.setOnClickListener {
                        var file = sharedFile.toSpaceFile()
                        // The mime type and body come from the message as a MediaMessage. Either
                        // can be null and is passed through as is.
                        val mediaData = MediaViewerData(
                            file.content ?: "",
                            file.type,
                            file.netdiskID,
                            (file.message as MediaMessage?)?.mimeType, null, null, null, null,
                            sharedFile.getMessage<MediaMessage>()?.body, null
                        )
                        openSecurityViewer(mediaData, file)
                    }
                }
            }

            // The time comes from updateTime and is formatted by chatTs2String into the
            // collected_at string.
            findViewById<TextView>(R.id.tv_upload_time).text =
                getString(
                    R.string.collected_at,
                    chatTs2String(this, sharedFile.updateTime)
                )
            findViewById<TextView>(R.id.tv_group).text =
                sharedFile.groupName
            // netdiskType "1" marks an internal disk
            findViewById<TextView>(R.id.tv_type).text =
                if (sharedFile.netdiskType == "1") "内部" else "外部"
        }

        // The lambda's id shadows the activity's id. An empty emitted value means the delete
        // failed.
        observe(viewModel.deletedId) { id ->
            if (id.isNotEmpty()) {

                Toast.makeText(this, getString(R.string.net_del_ok), Toast.LENGTH_SHORT).show()
                // The event carries the intent id (this.id), not the value emitted by deletedId.
                RxBus.post(DelFileEvent(this.id))
                this.finish()
            } else {
                Toast.makeText(this, getString(R.string.net_del_failed), Toast.LENGTH_SHORT).show()
            }
        }

    }

    private var moreMenuItem: MenuItem? = null
    /**
     * Set by the error observer so that a menu created later still hides its more item.
     */
    private var hasError = false
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.net_menu_more, menu)
        moreMenuItem = menu.findItem(R.id.menu_more)
        // Covers the order where the error arrives before the menu is created.
        if (hasError) moreMenuItem?.setVisible(false)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_more) {
            // The result is not consumed here. Every selection still reaches the superclass.
            showMoreMenu()
        }

        return super.onOptionsItemSelected(item)
    }

    // Item ids: 0 publish, 1 forward, 2 save to phone, 3 delete, 4 cancel
    private fun showMoreMenu() {
        // The sheet is rebuilt on each open, so canPreview and canDelete are checked again each
        // time.
        val builder = com.kennyc.bottomsheet.BottomSheet.Builder(this)
        // This is false both when no file has loaded and when canPreview rejects it.
        if (sharedFile?.let { canPreview(it) } == true) {
            builder.addMenuItem(
                com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                    this,
                    0,
                    getString(R.string.net_publish_view),
                    null
                )
            )
        }
        builder.addMenuItem(
            com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                this,
                1,
                getString(R.string.forward),
                null
            )
        )
        builder.addMenuItem(
            com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                this,
                2,
                getString(R.string.fc_save_to_phone),
                null
            )
        )

        // Shown only after the permission callback has granted delete.
        if (canDelete)
            builder.addMenuItem(
                com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                    this,
                    3,
                    getString(R.string.delete),
                    null
                )
            )
        builder.addMenuItem(
            com.kennyc.bottomsheet.menu.BottomSheetMenuItem(
                this,
                4,
                getString(R.string.cancel),
                null
            )
        )
        builder.setListener(object : com.kennyc.bottomsheet.BottomSheetListener {
            override fun onSheetItemSelected(bottomSheet: com.kennyc.bottomsheet.BottomSheet, item: MenuItem?, `object`: Any?) {
                // If the file has not loaded, every tap is ignored. The cancel id 4 matches no
                // branch and just closes the sheet.
                val shareFile = sharedFile ?: return
                when (item?.itemId) {
                    0 -> {
                        shareToAdviserZone(this@SharedDetailActivity, shareFile)
                    }
                    1 -> {
                        forwardFile(this@SharedDetailActivity, shareFile)
                    }
                    2 -> {
                        downloadFile(this@SharedDetailActivity, shareFile)
                    }
                    3 -> {
                        // Delete asks for confirmation first. It does not call the view model
                        // directly.
                        showDeleteDialog(shareFile)
                    }
                }
            }

            override fun onSheetShown(bottomSheet: com.kennyc.bottomsheet.BottomSheet, `object`: Any?) {}
            override fun onSheetDismissed(bottomSheet: com.kennyc.bottomsheet.BottomSheet, `object`: Any?, dismissEvent: Int) {}
        })
        builder.show()
    }

    /**
     * Opens the security viewer route with the viewer data and the file, and isShowMenu set to
     * false.
     */
    private fun openSecurityViewer(mediaData: MediaViewerData, file: SpaceFile) {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finoroom/securityViewerActivity")
            .withParcelable("extra", mediaData)
            .withParcelable("file", file)
            .withBoolean("isShowMenu", false)
            .navigation(this)
    }

    private fun showDeleteDialog(file: SharedDiskFile) {
        // Only the positive button starts deletion. The outcome comes back through the deletedId
        // observer in onCreate.
        alert(Appcompat) {
            this.title = getString(R.string.net_del_file_title)
            this.positiveButton(R.string.delete) {
                // Passes the file's netdiskId, which the loaded file supplies, rather than the
                // intent id.
                viewModel.deleteFile(file.netdiskId)
            }
            this.negativeButton(R.string.cancel) {}
        }.show()

    }

    companion object
}
