/*
 * Builds and sends a new work task from a text body, an optional single attachment, a set of
 * receivers, a deadline and a reminder setting. TaskCreateViewModel holds all of this state; the
 * activity writes into it from intent extras, view events and the results of the receiver
 * selector, reminder screen and media chooser, and redraws by observing its fields. Changes to the
 * receiver lists are announced by setting taskSaved, which drives both the avatar row and the
 * receiver summary. The send menu item validates deadline, reminder and receivers in a fixed order
 * before calling createTask, and finish() always saves a draft that the next empty launch can
 * offer to restore.
 */
package com.syvonix.finowork.task

import com.syvonix.finochat.router.RouterMap
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.components.recyclerview.item
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.TimePickerView
import com.bumptech.glide.Glide
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.text.formatDate
import com.syvonix.finochat.components.text.getFileExt
import com.syvonix.finochat.components.text.zeroTimeDate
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
import com.syvonix.finochat.repository.matrix.size
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FileIcon
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.MediaChooser
import com.syvonix.finochat.widget.FuncType
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finowork.R
import com.syvonix.finowork.model.NoticeUser
import com.syvonix.finowork.model.TaskRefreshEvent
import com.syvonix.finowork.notice.NoticeSelectorActivity
import com.syvonix.utility.utils.attrColor
import com.syvonix.utility.utils.hideSoftInput
import com.google.gson.JsonElement

import com.jakewharton.rxbinding2.widget.textChangeEvents
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem

import java.util.ArrayList
import java.util.Calendar

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.util.JsonUtils

/**
 * Registered under this router path so the screen can be opened by route rather than by class.
 */
@Route(path = RouterMap.WORK_TASK_CREATE_ACTIVITY)
class TaskCreateActivity : BaseActivity() {
    /**
     * Request codes that let onActivityResult tell the receiver selector result apart from the
     * reminder screen result.
     */
    companion object {
        private const val REQUEST_RECEIVER = 0x100
        private const val REQUEST_REMIND = 0x101
    }

    /**
     * Lazy because ViewModelProviders.of needs the activity to be attached to its application,
     * which is not yet true while fields are initialised.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(TaskCreateViewModel::class.java)
    }

    /**
     * Only the first entry of the chosen files is passed on, so the task carries one attachment at
     * most.
     */
    private val mediaChooser = MediaChooser(this, 1) { fileInfo ->
        viewModel.attachFile(fileInfo[0])
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_create)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Optional extras prefill the task: plain text, a serialized media message and a list of
        // receivers serialized as JSON.
        val content = intent.getStringExtra("content")

        if (!(content.isNullOrEmpty())) {
            findViewById<EditText>(R.id.et_notice).setText(content)
        }

        val messageJson = intent.getStringExtra("message")
        if (!messageJson.isNullOrEmpty()) {
            // The message JSON is parsed to a tree first so JsonUtils can pick the concrete
            // message type; only media messages turn into an attachment.
            val message = JsonUtils.toMessage(gson.fromJson(messageJson, JsonElement::class.java))
            if (message is MediaMessage) {
                viewModel.fileSize = message.size ?: 0L
                // The attachment preview for images loads from this downloadable URL, not from the
                // message's content URL.
                viewModel.fileUrl = ServiceFactory.getInstance().sessionManager.currentSession?.contentManager?.getDownloadableUrl(message.url, false)
                viewModel.uploadedFile.value = UploadFile(
                    "",
                    message.body,
                    message.url,
                    message.mimeType,
                    true,
                    5,
                    0,
                    message.url
                )
            }
        }

        val receivers = intent.getStringArrayListExtra("receivers")
        if (receivers != null) {
            // Each receiver string is parsed separately into a NoticeUser.
            viewModel.receivers = ArrayList(receivers.map {
                gson.fromJson(it, NoticeUser::class.java)
            })
            // Signals that the receiver list changed so the avatar row and receiver summary
            // redraw.
            viewModel.taskSaved.value = Unit
        }

        // The draft is offered only on a plain launch with no prefilled content, message or
        // receivers; both buttons store an empty draft, so the question is asked once per saved
        // draft.
        if (content.isNullOrEmpty() && messageJson.isNullOrEmpty() && receivers == null && viewModel.draft.isNotEmpty()) {
            alert {
                message = "是否使用上次保存的草稿?"
                positiveButton("使用") {
                    viewModel.restoreDraft()
                    findViewById<EditText>(R.id.et_notice).setText(viewModel.message)
                    findViewById<EditText>(R.id.et_notice).setSelection(viewModel.message.length)
                    viewModel.storeDraft("")
                }
                negativeButton("不使用") {
                    viewModel.storeDraft("")
                }
            }.show()
        }

        // Every edit copies the text into the view model and re-runs onPrepareOptionsMenu, which
        // enables Send only while the trimmed text is non-empty.
        onDestroyDisposer.add(
            findViewById<EditText>(R.id.et_notice).textChangeEvents().subscribe {
                viewModel.message = it.text().toString()
                invalidateOptionsMenu()
            })

        // The current selection is handed to the selector so it opens with it; the chosen lists
        // come back under REQUEST_RECEIVER.
        findViewById<RelativeLayout>(R.id.rl_notice_receiver).setOnClickListener {
            startActivityForResult<NoticeSelectorActivity>(
                REQUEST_RECEIVER,
                "EXTRA_RECEIVERS" to viewModel.receivers,
                "EXTRA_ORGANIZATIONS" to viewModel.organizations
            )
        }

        // A null file means no attachment, so the upload button returns and the preview,
        // background and label are cleared.
        viewModel.uploadedFile.observeOpt { file ->
            invalidateOptionsMenu()

            if (file == null) {
                findViewById<ImageView>(R.id.iv_upload).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_icon).setImageBitmap(null)
                findViewById<RelativeLayout>(R.id.rl_attachment).background = null
                findViewById<TextView>(R.id.tv_desc).text = ""
                return@observeOpt
            }
            // Images get a real preview from fileUrl; other files get an icon chosen by extension,
            // with an empty extension when none can be read.
            if (file.mimeType.contains("image/")) {
                Glide.with(this).load(viewModel.fileUrl).into(findViewById<ImageView>(R.id.iv_icon))
            } else {
                findViewById<ImageView>(R.id.iv_icon).setImageResource(FileIcon.getFileIcon(file.name.getFileExt() ?: ""))
            }
            // Images whose status is 5 show a fixed label instead of the file name.
            findViewById<TextView>(R.id.tv_desc).text =
                if (file.mimeType.contains("image/") && file.status == 5) "已上传" else file.name
            findViewById<ImageView>(R.id.iv_upload).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_attachment).setBackgroundResource(R.drawable.bg_attachment)
        }

        // Progress overwrites the label until the next uploadedFile change redraws it.
        viewModel.uploadProgress.observe {
            findViewById<TextView>(R.id.tv_desc).text = "正在上传..." + it + "%"
        }
        // Item 2 matches no branch, so picking it just closes the sheet.
        findViewById<ImageView>(R.id.iv_upload).setOnClickListener {
            val builder = BottomSheet.Builder(this)
            builder.addMenuItem(BottomSheetMenuItem(this, 0, getString(R.string.album), null))
            builder.addMenuItem(BottomSheetMenuItem(this, 1, getString(R.string.fc_upload_files_from_native), null))
            builder.addMenuItem(BottomSheetMenuItem(this, 2, getString(R.string.cancel), null))
            builder.setListener(SimpleBottomSheetListener(null, { _, item, _ ->
                when (item.itemId) {
                    0 -> mediaChooser.onFuncClick(FuncType.ALBUM)
                    1 -> mediaChooser.onFuncClick(FuncType.FILE)
                }
            }))
            builder.show()
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            viewModel.reset()
        }

        // Horizontal avatar row for chosen users; its adapter redraws whenever taskSaved fires.
        findViewById<RecyclerView>(R.id.rv_avatar).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            addItemDecoration(context.dividerItemDecoration())
            adapter = BaseAdapter<NoticeUser>().apply {
                item(R.layout.item_notice_avatar, { user, _ ->
                    val avatar = itemView.findViewById<ImageView>(R.id.iv_notice_avatar)
                    ImageLoaders.userAvatarLoader().loadByUserId(avatar.context, user.fcid, avatar)
                })
                viewModel.taskSaved.observe {
                    // Only the last three receivers get avatars, e.g. with five receivers the
                    // third, fourth and fifth are shown while tv_num reports all five.
                    setData(viewModel.receivers.takeLast(3))
                }
            }
        }

        // Summary priority is users, then organizations, then everyone, then nothing; the
        // organization line is shown only in the organization branch and hidden after the other
        // branches.
        viewModel.taskSaved.observe {
            if (viewModel.receivers.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_num).text = "${viewModel.receivers.size}人"
                findViewById<RecyclerView>(R.id.rv_avatar).visibility = View.VISIBLE
            } else if (viewModel.organizations.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_num).text = "${viewModel.organizations.size}组"
                findViewById<RecyclerView>(R.id.rv_avatar).visibility = View.GONE
                findViewById<TextView>(R.id.tv_organizations).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_organizations).text = viewModel.organizations.joinToString(",")
                return@observe
            } else if (viewModel.isToAll) {
                findViewById<TextView>(R.id.tv_num).text = "所有人"
                findViewById<RecyclerView>(R.id.rv_avatar).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_num).text = ""
                findViewById<RecyclerView>(R.id.rv_avatar).visibility = View.GONE
                findViewById<TextView>(R.id.tv_organizations).visibility = View.GONE
                return@observe
            }
            findViewById<TextView>(R.id.tv_organizations).visibility = View.GONE
        }

        // Default deadline: 18:00 today, or 18:00 tomorrow once it is past 18:00
        viewModel.endTime.value = zeroTimeDate(System.currentTimeMillis()) + 64800000L +
            (if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 18) 86400000L else 0L)
        // An end time of 0 stands for a task with no deadline.
        viewModel.endTime.observe {
            findViewById<TextView>(R.id.tvEndTime).text =
                if (it == 0L) "长期任务" else formatDate(it, showTime = true)
        }

        // The label reads repeatMode at the moment reminder changes, so repeatMode must be set
        // before reminder, as both here and in onActivityResult.
        viewModel.reminder.observe {
            val repeatMode = viewModel.repeatMode.value
            val intentPresent = if (repeatMode == 1) getString(R.string.work_helper) else getString(R.string.no_remind)
            findViewById<TextView>(R.id.tvRemindTime).text = when (it) {
                1 -> getString(R.string.remind_until_end) + " " + intentPresent
                2 -> getString(R.string.remind_before_1h) + " " + intentPresent
                3 -> getString(R.string.remind_before_2h) + " " + intentPresent
                4 -> getString(R.string.remind_before_1d) + " " + intentPresent
                -1 -> ""
                else -> getString(R.string.no_remind)
            }
        }

        // Initial reminder settings; repeatMode is assigned first for the ordering reason above.
        viewModel.repeatMode.value = 1
        viewModel.reminder.value = 0

        // The soft keyboard is hidden first so it does not cover the picker.
        findViewById<RelativeLayout>(R.id.l_end_time).setOnClickListener {
            hideSoftInput()
            // Confirming stores the picked date in milliseconds; the range starts now and has no
            // upper bound.
            val pvTime = TimePickerView.Builder(this
            ) { date, v ->
                viewModel.endTime.value = date.time
            }
                .setRangDate(Calendar.getInstance(), null)
                .setCancelText("长期任务")
                .setSubmitColor(attrColor(this, R.attr.TP_color_normal))
                .setCancelColor(attrColor(this, R.attr.TP_color_normal))
                .build()

            // The cancel button is rebound so that it clears the deadline to 0 instead of only
            // closing the picker.
            pvTime.findViewById(R.id.btnCancel).setOnClickListener {
                viewModel.endTime.value = 0
                pvTime.dismiss()
            }
            val calendar: Calendar = Calendar.getInstance()
            // The picker always opens on the default deadline (18:00 today, or tomorrow after
            // 18:00), not on the end time already chosen.
            calendar.timeInMillis = zeroTimeDate(System.currentTimeMillis()) + 64800000L +
                (if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 18) 86400000L else 0L)
            pvTime.setDate(calendar)
            pvTime.show()
        }
        findViewById<RelativeLayout>(R.id.task_remind).setOnClickListener {
            // Current reminder settings and deadline are passed in, with 0 for any unset value.
            TaskRemindActivity.start(this, REQUEST_REMIND, viewModel.repeatMode.value ?: 0, viewModel.reminder.value
            ?: 0, viewModel.endTime.value ?: 0)
        }
    }

    override fun finish() {
        // Runs on every close, including after a successful send.
        viewModel.saveDraft()
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is dropped here, so the media chooser below never sees
        // it either.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            REQUEST_RECEIVER -> {
                data?.also {
                    // The selector returns users, organizations and an everyone flag; taskSaved
                    // then redraws the summary and the menu title picks up the new count.
                    viewModel.receivers = it.getParcelableArrayListExtra("EXTRA_RECEIVERS")
                    viewModel.organizations =
                            it.getParcelableArrayListExtra("EXTRA_ORGANIZATIONS")
                    viewModel.isToAll = it.getBooleanExtra("EXTRA_TO_ALL", false)
                    viewModel.taskSaved.value = Unit
                    invalidateOptionsMenu()
                }
            }
            REQUEST_REMIND -> {
                data?.also {
                    // Both values default to 0 when the reminder screen leaves them out.
                    val reminder = it.getIntExtra("RESULT", 0)
                    val remindWay = it.getIntExtra("EXTRA_REMIND_WAY", 0)

                    viewModel.repeatMode.value = remindWay
                    viewModel.reminder.value = reminder
                }
            }
        }
        // The media chooser gets every OK result, including the two request codes already handled
        // above.
        mediaChooser.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.finowork_menu_send, menu)
        // Checks run in order: deadline already past, reminder marked -1, reminder time already
        // past, then receivers; the first failing check shows a dialog and stops the send.
        menu.findItem(R.id.send).noMoreClick().subscribe {
            // A deadline of 0 means no deadline and skips the expiry check.
            if (viewModel.endTime.value!=0L && viewModel.endTime.value!! < System.currentTimeMillis()) {
                alert {
                    message = "任务截止时间已过,请重新设置"
                    positiveButton(android.R.string.ok) {}
                }.show()
            } else if (viewModel.reminder.value == -1) {
                alert {
                    title = "请设置任务提醒时间"
                    negativeButton(getString(R.string.confirm)) {}
                }.show()
            } else if (viewModel.reminder.value != 0
                && (viewModel.endTime.value!!-viewModel.reminder.value!!.remindIntervalMillis()) < System.currentTimeMillis()) {
                alert {
                    title = "提醒时间与任务截止时间冲突，请修改任务提醒"
                    negativeButton(getString(R.string.confirm)) {
                        viewModel.reminder.value = 0
                    }
                }.show()
            }
            else {
                // Any one of users, organizations or everyone counts as having receivers.
                if (viewModel.receivers.isNotEmpty() || viewModel.organizations.isNotEmpty() || viewModel.isToAll) {
                    sendTask()
                } else {
                    alert {
                        title = getString(R.string.no_receiver_hint)
                        negativeButton(getString(R.string.cancel)) {}
                        positiveButton(R.string.confirm) {
                            // With no receivers, confirming adds the signed-in user as the only
                            // receiver, redraws the summary and sends.
                            val list = viewModel.receivers
                            list.add(
                                NoticeUser(
                                    ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                                    ServiceFactory.getInstance().sessionManager.currentSession!!.myUser.displayname ?: "",
                                    ImageLoaders.userAvatarLoader()
                                        .getUrl(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                                )
                            )
                            viewModel.receivers = list
                            viewModel.taskSaved.value = Unit
                            sendTask()
                        }
                    }.show()
                }
            }
        }.run { onDestroyDisposer.add(this) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(R.id.send)
        // Send is also disabled while the attachment status is 1.
        item?.isEnabled =
            findViewById<EditText>(R.id.et_notice).text.trim().isNotEmpty() && viewModel.uploadedFile.value?.status != 1
        // The title counts only individual users, e.g. four selected users give "发送(4)";
        // organizations and everyone add nothing.
        item?.title = "发送${if (viewModel.receivers.size > 0) "(${viewModel.receivers.size})" else ""}"
        return super.onPrepareOptionsMenu(menu)
    }

    private fun sendTask() {
        // The dialog is shown and hidden by onLoading as the request starts and ends.
        val dialog = loadingDialog()
        onDestroyDisposer.add(
            viewModel
                .createTask()
                .onError {
                    // Error messages from the result stream are shown as toasts; a null message
                    // gives an empty toast.
                    toast(it.error ?: "")
                }
                .onLoading {
                    dialog.toggleVisibility(it)
                }
                .subscribe({
                    toast(getString(R.string.send_ok))
                    // Posts a refresh event so other screens listening on RxBus can reload their
                    // task lists.
                    RxBus.post(TaskRefreshEvent())
                    finish()
                    // Runs after finish(), whose saveDraft() has already run, so the empty draft
                    // stored here is the last write.
                    viewModel.storeDraft("")
                }) {
                    toast("发送失败")
                    Log.e("TaskCreateActivity", "sendNotice", it)
                }
        )
    }
}
