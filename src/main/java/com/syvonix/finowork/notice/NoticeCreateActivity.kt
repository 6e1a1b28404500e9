/*
 * Builds a screen for composing a work notice from text, at most one attachment and a set of
 * receivers, then sends it through the view model. Pickers and the receiver selector return
 * through onActivityResult, which writes into NoticeCreateViewModel. LiveData observers set up in
 * onCreate redraw the attachment area, the upload progress and the receiver summary from that
 * state. The view model's connection binds FileUploadService in onCreate and unbinds it in
 * onDestroy. Text changes and attachment changes invalidate the options menu, so
 * onPrepareOptionsMenu recomputes whether Send is enabled. Losing the network while this listener
 * is registered cancels the upload.
 */
package com.syvonix.finowork.notice

import androidx.recyclerview.widget.DividerItemDecoration
import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.router.RouterMap
import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.syvonix.finowork.R
import com.syvonix.finochat.components.content.checkPermissions
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.text.fileExt
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.components.view.noMoreClick
import com.syvonix.finochat.model.space.UploadFile
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.image.matisse.GifSizeFilter
import com.syvonix.finochat.repository.image.matisse.MatisseGlideEngine
import com.syvonix.finochat.repository.matrix.size
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.repository.upload.FileUploadService
import com.syvonix.finochat.repository.upload.SharedDataItem
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.INetworkManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileIcon
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finowork.model.NoticeRefreshEvent
import com.syvonix.finowork.model.NoticeUser
import com.google.gson.JsonElement
import com.jakewharton.rxbinding2.widget.RxTextView
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.ui.BasePreviewActivity
import kotlinx.android.synthetic.main.activity_notice_create.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.util.JsonUtils
import org.gallarel.androidsdk.util.Log

/**
 * Reached through the ARouter path, and registered as a network listener so a dropped connection
 * can abort an in-progress attachment upload.
 */
@Route(path = RouterMap.WORK_NOTICE_CREATE_ACTIVITY)
class NoticeCreateActivity : BaseActivity(), INetworkManager.NetworkEventListener {

    companion object {
        private const val TAG = "NoticeCreateActivity"
        /**
         * Request codes for startActivityForResult; onActivityResult dispatches on these three
         * values, so they must stay distinct.
         */
        private const val REQ_SELECT_RECEIVER = 256
        private const val REQ_PICK_IMAGE = 512
        private const val REQ_PICK_FILE = 768
    }

    /**
     * Created on first use and scoped to this activity, so receivers, the selected file and the
     * service connection live in the view model rather than in activity fields.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(NoticeCreateViewModel::class.java) }

    /**
     * Both branches report under REQ_PICK_IMAGE, and onActivityResult reads the result with the
     * same SDK_INT < Q test. Below Q it asks for storage permission and opens Matisse for one
     * image or video. On Q and later it opens the system picker for images only.
     */
    private fun pickImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), {
                Matisse.from(this)
                        .choose(MimeType.ofImage() + MimeType.ofVideo())
                        .theme(R.style.Matisse_Dracula)
                        .countable(true)
                        .maxSelectable(1)
                        .originalEnable(true)
                        .addFilter(GifSizeFilter(320, 320, 3 * Filter.K * Filter.K))
                        .gridExpectedSize(dip(120))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.7f)
                        .imageEngine(MatisseGlideEngine())
                        .forResult(REQ_PICK_IMAGE)
            })
        } else {
            startActivityForResult(
                    Intent(Intent.ACTION_PICK)
                            .setType("image/*"),
                    REQ_PICK_IMAGE)
        }

    }

    /**
     * Opens the system content picker for any MIME type with multiple selection off, after the
     * storage permission check; the result arrives as REQ_PICK_FILE.
     */
    private fun pickFile() {
        checkPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), {
            startActivityForResult(
                    Intent(
                            Intent.ACTION_GET_CONTENT
                    ).apply {
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                        type = "*/*"
                    },
                    REQ_PICK_FILE
            )
        })

    }

    /**
     * Sends the trimmed editor text through sendTextNotice. onError shows the error as a toast and
     * onLoading shows or hides the loading dialog. The subscription joins onDestroyDisposer so it
     * ends with the activity. The subscribe error callback only logs.
     */
    private fun sendNotice() {
        val dialog = loadingDialog()
        onDestroyDisposer.add(et_notice.text.toString()
                .trim()
                .let { viewModel.sendTextNotice(it) }
                .onError { toast(it.error) }
                .onLoading { dialog.toggleVisibility(it) }
                .subscribe({
                    // On success it confirms with a toast, posts NoticeRefreshEvent on RxBus,
                    // notifies "notice" through the client's notification manager and closes the
                    // screen.
                    toast(getString(R.string.send_ok))
                    RxBus.post(NoticeRefreshEvent())
                    FinoChatClient.getInstance().notificationManager.notifyEvent(
                            "notice",
                            null
                    )
                    finish()
                    // finish() only schedules the close, so this statistics event still runs after
                    // it.
                    StatisticsManager.onEvent("done", "work_notify")
                }, {
                    Log.e(TAG, "sendNotice", it)
                })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored, so the previous attachment and receivers stay
        // unchanged.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {

            REQ_PICK_IMAGE -> {
                var sharedDataItem: SharedDataItem? = null
                // Reads the Matisse original-enable extra. It falls back to true when data is null
                // or the extra is absent.
                val shouldCompress = data?.getBooleanExtra(BasePreviewActivity.EXTRA_RESULT_ORIGINAL_ENABLE, true)
                        ?: true
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // Below Q the Matisse selection is copied into a mutable list. If that list is
                    // empty, the items are rebuilt from the result's extras bundle.
                    val list = Matisse.obtainResult(data).map { SharedDataItem(it) }
                            .let {
                                MutableList(
                                        it
                                                .size
                                ) { index -> it[index] }
                            }
                            .let { dataList ->
                                when {
                                    dataList.isNotEmpty() -> dataList
                                    else -> SharedDataItem
                                            .getSharedDataItemsFromBundle(data?.extras)
                                }
                            }


                    // Every item gets the flag and the nameSpace, but only the first is attached
                    // below.
                    list.forEach {
                        it.apply {
                            this.isOriginalEnable = shouldCompress
                            this.nameSpace = "fan.server"
                        }
                    }
                    sharedDataItem = list[0]
                } else {
                    // On Q and later the single URI in data.data is used when present. Otherwise
                    // the first item is taken from the extras bundle.
                    sharedDataItem = (if (data?.data != null) {
                        SharedDataItem(data.data!!)
                    } else {
                        SharedDataItem
                                .getSharedDataItemsFromBundle(data?.extras)[0]
                    })?.apply {
                        this.isOriginalEnable = shouldCompress
                        this.nameSpace = "fan.server"
                    }
                }
                // Hands the chosen item to attachSharedItem only when one was built.
                sharedDataItem?.let { payload ->
                    viewModel.attachSharedItem(payload)
                }
            }


            REQ_PICK_FILE -> {
                // Collects items from the result intent and falls back to the extras bundle when
                // the intent yields none, as the image branch does.
                val files = ArrayList(
                        SharedDataItem
                                .listSharedDataItems(data)
                )
                        .let { list ->
                            when {
                                list.isEmpty() -> SharedDataItem
                                        .getSharedDataItemsFromBundle(
                                                data?.extras
                                        )
                                else -> list
                            }
                        }
                files.forEach {
                    it.apply {
                        this.nameSpace = "fan.server"
                    }
                }
                // Only the first file is attached, matching the single-selection picker.
                viewModel.attachSharedItem(files[0])
            }
            REQ_SELECT_RECEIVER -> {
                data?.let {
                    // These extra keys must match the ones passed to NoticeSelectorActivity in the
                    // receiver click listener.
                    viewModel.users = data.getParcelableArrayListExtra("EXTRA_RECEIVERS")
                    viewModel.organizations = data.getParcelableArrayListExtra("EXTRA_ORGANIZATIONS")
                    viewModel.notifyAll = data.getBooleanExtra("EXTRA_TO_ALL", false)
                    // Posting Unit to completion is the signal that makes the avatar list and
                    // receiver summary observers redraw.
                    viewModel.completion.value = Unit
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_create)
        val toolbar = findViewById<Toolbar>(R.id.tb_notice_create)
        initToolBar(toolbar)
        // fanType from the launching intent overrides the view model's noticeType when present.
        intent.getStringExtra("fanType")?.let {
            viewModel.noticeType = it
        }
        // A "share" notice starts addressed to everyone. completion is set before its observers
        // exist, but LiveData hands the latest value to new observers, so the summary still
        // appears.
        if (viewModel.noticeType == "share") {
            viewModel.notifyAll = true
            viewModel.completion.value = Unit
        }

        // Prefills the editor only with non-empty content.
        intent.getStringExtra("content")?.let {
            if (it.isNotEmpty()) {
                et_notice.setText(it)
            }
        }

        // A non-empty "message" extra is parsed as JSON into a message. Only a MediaMessage
        // prefills the attachment: its size (0 when null), a downloadable URL from the current
        // session (null without one), and an UploadFile built from the body, URL and MIME type
        // with status 5.
        intent.getStringExtra("message")?.let {
            if (it.isNotEmpty()) {
                val json = gson.fromJson(it, JsonElement::class.java)
                val msg = JsonUtils.toMessage(json)
                if (msg is MediaMessage) {
                    viewModel.fileSize = msg.size ?: 0L
                    viewModel.fileUri = ServiceFactory.getInstance().sessionManager.currentSession
                            ?.contentManager?.getDownloadableUrl(msg.url, false)

                    viewModel.selectedFile.value = UploadFile("", msg.body, msg.url, msg.mimeType, true, 5, 0, msg.url)
                }
            }
        }

        Intent(
                this@NoticeCreateActivity,
                FileUploadService::class.java
        ).run {
            // BIND_AUTO_CREATE starts the upload service if needed; onDestroy unbinds the same
            // connection.
            bindService(this, viewModel.connection, Context.BIND_AUTO_CREATE)
        }
        // Each text change invalidates the menu so onPrepareOptionsMenu re-checks the text rule
        // for Send.
        onDestroyDisposer.add(findViewById<EditText>(R.id.et_notice)
                .run { RxTextView.textChangeEvents(this) }
                .subscribe {
                    invalidateOptionsMenu()
                })
        findViewById<RelativeLayout>(R.id.rl_notice_receiver)
                .setOnClickListener {
                    // Passes the current users and organizations so the selector opens with the
                    // existing choice.
                    startActivityForResult<NoticeSelectorActivity>(REQ_SELECT_RECEIVER, "EXTRA_RECEIVERS" to viewModel.users, "EXTRA_ORGANIZATIONS" to viewModel.organizations)
                }
        // Attachment area. Null resets it to the upload button with no icon, background or
        // description. A file shows an image through Glide from viewModel.fileUri, or an icon
        // chosen by file extension. The menu is invalidated because Send depends on the file's
        // status.
        viewModel.selectedFile.observeOpt {
            invalidateOptionsMenu()
            if (it == null) {
                iv_upload.visibility = View.VISIBLE
                iv_close.visibility = View.GONE
                iv_icon.setImageBitmap(null)
                rl_attachment.background = null
                tv_desc.text = ""
            } else {
                if (it.mimeType.contains("image/")) {
                    Glide.with(this@NoticeCreateActivity)
                            .load(viewModel.fileUri)
                            .into(iv_icon)
                } else {
                    iv_icon.setImageResource(FileIcon.getFileIcon(it.name.fileExt.orEmpty()))
                }
                // The fixed label appears only for an image whose status is 5; every other file
                // shows its name.
                tv_desc.text = if (it.mimeType.contains("image/") && it.status == 5) {
                    "已上传"
                } else {
                    it.name
                }
                iv_upload.visibility = View.GONE
                iv_close.visibility = View.VISIBLE
                rl_attachment.setBackgroundResource(R.drawable.bg_attachment)
            }
        }
        observe(viewModel.progress) {
            // Progress replaces the description text until the next selectedFile change rewrites
            // it.
            tv_desc.text = "正在上传...$it%"
        }
        // The network is checked before the sheet opens. Items 0 and 1 start the image and file
        // pickers. Item 2 (cancel) matches neither test, so tapping it only closes the sheet.
        iv_upload.setOnClickListener {
            val net = FinoChatClient.getInstance().networkManager()
            if (!net.isNetworkConnected) {
                toast("请先链接网络")
            } else {
                BottomSheet.Builder(this)
                        .also {
                            it.addMenuItem(BottomSheetMenuItem(
                                    this,
                                    0,
                                    getString(R.string.album),
                                    null)
                            )
                            it.addMenuItem(BottomSheetMenuItem(
                                    this,
                                    1,
                                    getString(R.string.fc_upload_files_from_native),
                                    null)
                            )
                            it.addMenuItem(BottomSheetMenuItem(
                                    this,
                                    2,
                                    getString(R.string.cancel),
                                    null)
                            )
                            it.setListener(
                                    SimpleBottomSheetListener(
                                            null, { _, item, _ ->
                                                if (item.itemId == 0) {
                                                    pickImage()
                                                } else if (item.itemId == 1) {
                                                    pickFile()
                                                }
                                            })
                            )
                        }.show()
            }
        }
        iv_close.setOnClickListener {
            // Cancels the upload through the view model. The selectedFile observer then redraws
            // the area if the view model clears the file.
            viewModel.cancelUpload()
        }
        // Horizontal avatar strip of the selected users, loaded by each user's fcid.
        rv_avatar.apply {
            this.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            this.addItemDecoration(DividerItemDecoration(context, RecyclerView.HORIZONTAL))
            val adapter = BaseAdapter<NoticeUser>()
            adapter.item(R.layout.item_notice_avatar, { user, _ ->
                itemView.findViewById<ImageView>(R.id.iv_notice_avatar)
                        .apply {
                            ImageLoaders
                                    .userAvatarLoader()
                                    .loadByUserId(context, user.fcid, this)
                        }
            })
            observe(viewModel.completion) {
                // Only the first three users get avatars. For example, with 5 users the strip
                // shows 3, while tv_num below still shows 5.
                adapter.setData(viewModel.users.take(3))
            }
            this.adapter = adapter
        }
        // Receivers are summarised in a fixed order: users, then organizations, then "everyone",
        // then nothing. The organizations branch returns early so tv_organizations stays
        // visible. The empty branch hides it and returns. The other two branches fall through and hide it.
        observe(viewModel.completion) {
            if (viewModel.users.isNotEmpty()) {
                // The count uses the full list size, not the three shown avatars.
                tv_num.text = "${viewModel.users.size}人"
                rv_avatar.visibility = View.VISIBLE
            } else if (viewModel.organizations.isNotEmpty()) {
                tv_num.text = "${viewModel.organizations.size}组"
                rv_avatar.visibility = View.GONE
                tv_organizations.visibility = View.VISIBLE
                tv_organizations.text = viewModel.organizations.joinToString(",") { it.name }
                return@observe
            } else if (viewModel.notifyAll) {
                tv_num.text = "所有人"
                rv_avatar.visibility = View.GONE
            } else {
                tv_num.text = ""
                rv_avatar.visibility = View.GONE
                tv_organizations.visibility = View.GONE
                return@observe
            }
            tv_organizations.visibility = View.GONE
        }

    }

    /**
     * Inflates the Send item and subscribes to its clicks through noMoreClick. Each call to this
     * method adds another subscription to onDestroyDisposer. With no users, no organizations and
     * notifyAll off, it asks for confirmation before sending. Otherwise it sends at once.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.finowork_menu_send, menu)
        val resendItem = menu.findItem(R.id.send)
        onDestroyDisposer.add(resendItem
                .noMoreClick()
                .subscribe {
                    if (viewModel.users.isEmpty() && viewModel.organizations.isEmpty() && !viewModel.notifyAll) {
                        alert {
                            title = getString(R.string.no_receiver_hint)
                            negativeButton(getString(R.string.cancel)) {}
                            positiveButton(R.string.confirm) {
                                // No receiver chosen: send to the current user
                                viewModel.users = viewModel.users
                                        .also {
                                            // Adds to the existing users list in place. The entry
                                            // is built from the current session's user id, display
                                            // name (empty when null) and avatar URL, so a current
                                            // session is required here.
                                            it.add(NoticeUser(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                                                    ServiceFactory.getInstance().sessionManager.currentSession!!.myUser.displayname ?: "",
                                                    ImageLoaders.userAvatarLoader()
                                                            .getUrl(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)))
                                        }
                                sendNotice()
                            }
                        }.show()
                    } else {
                        sendNotice()
                    }
                })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Back always asks first. Confirming cancels any upload before closing, and declining keeps
     * the draft.
     */
    override fun onBackPressed() {
        alert {
            title = getString(R.string.exit_edit_confirm)
            negativeButton(getString(R.string.cancel)) {}
            positiveButton(R.string.confirm) {
                viewModel.cancelUpload()
                finish()
            }
        }.show()
    }

    /**
     * Send is enabled only when the trimmed text is non-empty and the attachment status is not 1.
     * With no attachment, null != 1 passes. Text of only spaces trims to empty and disables it.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu
                ?.findItem(R.id.send)
                ?.run {
                    isEnabled = et_notice.text.trim().isNotEmpty() && viewModel.selectedFile.value?.status != 1
                }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the bindService call in onCreate.
        unbindService(viewModel.connection)
    }

    override fun onResume() {
        super.onResume()
        // Registered on resume and removed on stop, so network events are handled only between
        // these two callbacks.
        FinoChatClient.getInstance().networkManager().addNetworkEventListener(this)
    }

    override fun onStop() {
        super.onStop()
        FinoChatClient.getInstance().networkManager().removeNetworkEventListener(this)
    }

    /**
     * A disconnect shows a toast and cancels the upload; a reconnect is only logged.
     */
    override fun onNetworkConnectionUpdate(isConnected: Boolean) {
        Log.e("NoticeCreateActivity", "$isConnected")
        if (!isConnected) {
            toast("上传失败，请重新上传")
            viewModel.cancelUpload()
        }
    }
}
