/*
 * Shows one notice with its reply thread, and lets the user reply to it, mention receivers, attach
 * a file, delete their own replies and recall a notice they created. onCreate binds views to two
 * LiveData streams on NoticeDetailViewModel: detailData fills the header, and replyData drives
 * both the reply count labels and the reply list adapter. Loading starts when openNotice is called
 * with the notice id and status taken from the intent. Typed text and uploaded attachments both go
 * through postReply; on success it clears the input and viewModel.readUsers, posts a
 * NoticeRefreshEvent on RxBus and reloads the replies. readUsers is the shared list of mentioned
 * users: tapping a reply or choosing an @ suggestion fills it, the delete key trims it, and
 * sending turns it into mention ids.
 */
package com.syvonix.finowork.notice

import com.syvonix.finochat.components.recyclerview.item
import com.syvonix.finochat.router.RouterMap
import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.text.formatDate
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.isMe
import com.syvonix.finochat.repository.matrix.size
import com.syvonix.finochat.repository.matrix.uploadFile
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.MediaChooser
import com.syvonix.finochat.utils.initEmotionKeyboard
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.finochat.widget.createNoticeFuncView
import com.syvonix.finowork.R
import com.syvonix.finowork.api.noticeApi
import com.syvonix.finowork.model.AtUser
import com.syvonix.finowork.model.NoticeContent
import com.syvonix.finowork.model.NoticeFile
import com.syvonix.finowork.model.NoticeRefreshEvent
import com.syvonix.finowork.model.NoticeReply
import com.syvonix.finowork.model.NoticeStatus
import com.syvonix.finowork.model.NoticeUser
import com.syvonix.finowork.model.UpdateStatusReq
import com.syvonix.finowork.service.NoticeService
import com.syvonix.utility.utils.copyToClipboard
import com.syvonix.utility.utils.hideSoftInput
import com.syvonix.utility.utils.showSoftInput
import com.syvonix.utility.views.LoadingDialog
import com.jakewharton.rxbinding2.widget.textChanges
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem

import kotlinx.android.synthetic.main.activity_notice_detail.*
import kotlinx.android.synthetic.main.item_notice_reply.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.longToast
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

@Route(path = RouterMap.WORK_NOTICE_DETAIL_ACTIVITY)
class NoticeDetailActivity : BaseActivity() {

    /**
     * Resolved lazily so the ViewModel is only fetched on first use, once the activity is
     * attached; ViewModelProviders.of(this) hands back the same instance across configuration
     * changes.
     */
    private val viewModel by lazy {
        ViewModelProviders
            .of(this)
            .get(NoticeDetailViewModel::class.java)
    }
    /**
     * The chooser callback uploads only items[0], shows a blocking progress dialog while
     * uploading, and turns the upload result into a file-only reply. Results reach it through
     * onActivityResult below.
     */
    private val mediaChooser: MediaChooser = MediaChooser(this, 1) { items ->
        val dialog = LoadingDialog(this@NoticeDetailActivity, "正在上传...")
        dialog.show()
        // The namespace is set on the chosen item before it is passed to uploadFile.
        items[0].nameSpace = "notice"
        uploadFile(items[0])
            .doFinally {
                dialog.dismiss()
            }
            .subscribe({
                // A missing size from the upload result becomes 0L. The reply carries the file and
                // no text content.
                postReply(null, NoticeFile(it.msgtype, it.body, it.mimeType, it.size ?: 0L, it.url))
            }, {
                Log.e("NoticeDetailActivity", "upload", it)
                Toast.makeText(this@NoticeDetailActivity, "上传失败", Toast.LENGTH_SHORT).show()
            })
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_notice_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The unread reply count comes from the launching intent and defaults to 0 when the extra
        // is absent.
        viewModel.setReplyEnabled(intent.getIntExtra("unreadReplyCount", 0))
        // The whole header is rebound on every detailData emission, which includes click listeners
        // that capture the latest notice.
        observe(viewModel.detailData) {
            notice_content.text = it.content.message
            notice_content.setOnLongClickListener { _ ->
                copyToClipboard(it.content.message)
                true
            }
            NoticeAttachmentBinder.bindAttachment(this, attachment, it.file)
            // The creator is shown as "我" when their fcid equals the current session's user id.
            // With no current session the right side is null, so the name is shown.
            username.text = if (it.creator.fcid == ServiceFactory.getInstance().sessionManager.currentSession?.myUserId) {
                "我"
            } else {
                it.creator.name
            }
            username.setOnClickListener { _ ->
                ARouter.getInstance()
                    .navigation(IFriendInfoManager::class.java)
                    .toActivity(this, it!!.creator.fcid, it.creator.name)
            }
            date.text = it.createTime.formatDate(
                friendlyTime = true,
                withDayOfTime = true,
                bySecond = true
            )
            // num counts read plus unread receivers. For example, 2 read and 1 unread gives num 3
            // and the label "接收人：<first name>  等3人". With num 1 the suffix is left off.
            val num = it.receiverUnread.size + it.receiverRead.size
            receiver.text = "接收人：" +
                    "${it.receiverFirst.name} " +
                    (if (num > 1) " 等${num}人" else "")
            // Shows the unread count, or the all-read text when receiverUnread is empty.
            receipt.text = if (it.receiverUnread.isNotEmpty()) {
                "${it.receiverUnread.size}人未读"
            } else {
                "全部已读"
            }
            // Both receiver lists are passed as extras so the receipt screen can show read and
            // unread people separately.
            l_receiver.setOnClickListener { _ ->
                startActivity<NoticeReceiptActivity>(
                    "EXTRA_RECEIVER_READ" to it.receiverRead,
                    "EXTRA_RECEIVER_UNREAD" to it.receiverUnread
                )
            }

            // notifyEvent("notice") is called on every detail emission, not only the first.
            FinoChatClient.getInstance().notificationManager.notifyEvent("notice", null)
        }
        // replyData has two observers: this one updates the empty-state and count labels, and the
        // one below feeds the adapter.
        observe(viewModel.replyData) {
            no_reply.isVisible = it.isEmpty()
            reply_count.isGone = it.isEmpty()
            reply_count.text = "全部(${it.size})"
        }

        // Dividers are inset by 50dp.
        rv_reply.addItemDecoration(
            dividerItemDecoration(rv_reply.context, margin = rv_reply.context.dip(50))
        )
        // Each row binds avatar, name, date, text and attachment. Tapping a row either offers
        // deletion, for the user's own replies, or starts a reply to its author.
        val replyAdapter = BaseAdapter<NoticeReply>().apply {
            item(
                R.layout.item_notice_reply,
                bind = { data, _ ->
                    val avatarView: ImageView = itemView.avatar
                    ImageLoaders.userAvatarLoader().loadByUserId(avatarView.context, data.from.fcid, avatarView)
                    itemView.avatar.setOnClickListener {
                        ARouter.getInstance()
                            .navigation(IFriendInfoManager::class.java)
                            .toActivity(rv_reply.context, data.from.fcid)
                    }
                    val isNew = data.receivers?.find { it.fcid.isMe() }?.status == NoticeStatus.unread.name
                    itemView.badge.isGone = true

                    val deleteTask = itemView.tag
                    if (deleteTask is Runnable) {
                        // Row views are recycled, so a pending reset from an earlier binding is
                        // cancelled first. Otherwise an old timer could clear the highlight of
                        // whatever reply the view now shows.
                        itemView.removeCallbacks(deleteTask)
                    }
                    if (isNew) {
                        // A reply counts as new when the current user's entry in its receivers has
                        // status unread. It gets a highlight colour, and a Runnable restores the
                        // normal background after 3000 ms. The Runnable is kept in itemView.tag so
                        // a later bind can cancel it.
                        itemView.setBackgroundColor(Color.parseColor("#F0F6FF"))
                        val task = Runnable {
                            itemView.setBackgroundResource(R.drawable.selector_bg_white)
                        }
                        itemView.tag = task
                        itemView.postDelayed(task, 3000)
                    } else {
                        // Rows that are not new reset the background straight away, because the
                        // recycled view may still carry a highlight.
                        itemView.setBackgroundResource(R.drawable.selector_bg_white)
                    }

                    itemView.username.text = if (data.from.fcid.isMe()) {
                        "我"
                    } else {
                        // Same "我" rule as the header, using isMe on the author's fcid.
                        data.from.name
                    }
                    itemView.username.setOnClickListener {
                        ARouter.getInstance()
                            .navigation(IFriendInfoManager::class.java)
                            .toActivity(this@NoticeDetailActivity, data.from.fcid, data.from.name)
                    }
                    itemView.date.text = (data.createTime ?: 0L).formatDate(
                        friendlyTime = true,
                        withDayOfTime = true,
                        bySecond = true
                    )
                    itemView.content.text = data.content?.message
                    itemView.content.isGone = data.content == null || data.content.message.isEmpty()
                    NoticeAttachmentBinder.bindAttachment(this@NoticeDetailActivity, itemView.attachment, data.file)
                    itemView.setOnLongClickListener {
                        // Long press opens a one-item copy menu anchored at the author name. Null
                        // content is not copied, and the reply text view is hidden when content is
                        // null or empty.
                        val popup = PopupMenu(rv_reply.context, itemView.username, Gravity.START)
                        popup.menu.add("复制")
                        popup.setOnMenuItemClickListener {
                            data.content?.message?.let { message -> copyToClipboard(message) }
                            true
                        }
                        popup.show()
                        // Returning true consumes the long press so the row click does not also
                        // fire.
                        true
                    }
                },
                clickTo = { data, _ ->
                    if (data.from.fcid.isMe()) {// 删除
                        // Item id 1 is delete and 0 is cancel. Only id 1 is handled in the
                        // listener, so cancel just closes the sheet.
                        val sheet = BottomSheet.Builder(rv_reply.context)
                        sheet.addMenuItem(BottomSheetMenuItem(rv_reply.context, 1, "删除", null))
                        sheet.addMenuItem(BottomSheetMenuItem(rv_reply.context, 0, "取消", null))
                        sheet.setListener(SimpleBottomSheetListener(null, { _: BottomSheet,
                                                                                       menuItem: MenuItem,
                                                                                       _: Any? ->
                            when (menuItem.itemId) {
                                1 -> {
                                    // Deletion is a status update: the reply identified by
                                    // fromCommentId is set to NoticeStatus.invalid on behalf of
                                    // the current session user.
                                    noticeApi
                                        .updateReplyStatus(
                                            viewModel.detailData.value!!.id,
                                            UpdateStatusReq(
                                                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                                                NoticeStatus.invalid.name,
                                                data.fromCommentId
                                            )
                                        )
                                        .asyncIO()
                                        .subscribe({
                                            toast("删除成功")
                                            // On success, other screens are told to refresh and
                                            // this screen reloads its replies for the same notice.
                                            RxBus.post(
                                                NoticeRefreshEvent()
                                            )
                                            viewModel.loadReply2(
                                                viewModel.detailData.value!!.id
                                            )
                                        }, {
                                            Log.e("NoticeDetailActivity", "delete", it)
                                            toast("删除失败")
                                        })
                                }
                            }
                        }))
                        sheet.show()
                        // Collapses any open input panel behind the sheet.
                        inputKeyboard.reset()
                    } else {// 回复
                        // Only the first tap on a given author sets the parent comment, sets the
                        // reply user and appends "@name ". Further taps on that author only show
                        // the keyboard, until readUsers is cleared after a successful post.
                        if (!viewModel.readUsers.contains(data.from)) {
                            viewModel.setParentId(data.fromCommentId)
                            viewModel.setReplyUser(data.from)
                            viewModel.readUsers.add(data.from)
                            // The trailing space matters: the delete-key handler below trims it
                            // when matching a name.
                            inputKeyboard.emotionEditText.text.append("@${data.from.name} ")
                        }
                        showSoftInput(inputKeyboard.emotionEditText)
                    }
                }
            )
        }
        // Replaces the adapter contents on every replyData emission.
        observe(viewModel.replyData) {
            replyAdapter.setData(it)
        }
        rv_reply.adapter = replyAdapter
        // Touching the content area collapses the input panel. Returning false lets the touch
        // continue to normal handling.
        content.setOnTouchListener { _, _ ->
            inputKeyboard.reset()
            false
        }
        // With nested scrolling off, the reply list scrolls together with its parent container.
        rv_reply.isNestedScrollingEnabled = false

        inputKeyboard.emotionEditText.hint = "输入回复内容，可@某人"
        // initEmotionKeyboard returns the adapter that inputKeyboard needs for its emotion panel.
        val adapter = inputKeyboard.emotionEditText.initEmotionKeyboard()
        inputKeyboard.setAdapter(adapter)
        onDestroyDisposer.add(
            inputKeyboard.emotionEditText
                .textChanges()
                .subscribe { str ->
                    val editText = inputKeyboard.emotionEditText
                    // The @ candidates are the notice's receivers mapped to NoticeUser. The list
                    // is empty while the detail has not loaded.
                    val users = viewModel.detailData.value?.receivers?.map {
                        NoticeUser(
                            it.fcid,
                            it.name,
                            it.avatar
                        )
                    } ?: emptyList()
                    // filterAtUsers receives the current text, the candidates and whether the
                    // notice creator is the current user.
                    val data = editText.filterAtUsers(str, users, (viewModel.detailData.value?.creator?.fcid ?: "").isMe())
                    // When a suggestion is picked, the partial "@query" before the cursor is
                    // removed, "@name " is appended to the end of the text, and the user is added
                    // to readUsers.
                    rv_list.filterAt(data) { user: AtUser ->
                        val prevAt = editText.text.lastIndexOf("@", editText.selectionStart)
                        val prevAtCN = editText.text.lastIndexOf("＠", editText.selectionStart)
                        // The ASCII @ and the full-width ＠ are both searched backward from the
                        // cursor. For example, "hi @al" with the cursor at 6 gives prevAt 3 and
                        // prevAtCN -1, so last is 3 and "@al" is deleted, leaving "hi ".
                        val last = Math.max(prevAt, prevAtCN)
                        if (editText.selectionStart > 0 && last >= 0) { // remove filter string
                            editText.text.delete(last, editText.selectionStart)
                        }
                        inputKeyboard.emotionEditText.append("@${user.name} ")
                        viewModel.readUsers.add(
                            NoticeUser(
                                user.fcid,
                                user.name,
                                user.avatar
                            )
                        )
                    }
                }
        )
        // The delete key removes a whole mention at once. This applies only on ACTION_DOWN, so one
        // press does not fire twice.
        inputKeyboard.emotionEditText.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                val content = inputKeyboard.emotionEditText.text.toString()
                val pos = inputKeyboard.emotionEditText.selectionEnd
                // Example: text "@Bob " with the cursor at 5 gives at 0 and name "Bob" after trim.
                // If a user named Bob is in readUsers, all of "@Bob " is deleted and every Bob
                // entry is removed.
                val at = Math.max(content.lastIndexOf("@", pos), content.lastIndexOf("＠", pos))
                if (at >= 0 && pos > at) {
                    val name = content.substring(at + 1, pos).trim()
                    val user = viewModel.readUsers
                        .find {
                            it.name == name
                        }
                    if (user != null) {
                        inputKeyboard.emotionEditText.text.delete(at, pos)
                        viewModel.readUsers.removeAll {
                            it.name == name
                        }
                        // Returning true suppresses the default one-character delete. When no
                        // mentioned user matches, false lets normal deletion happen.
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        // Picking an entry in the function panel hands it to mediaChooser and collapses the panel.
        inputKeyboard.addFuncView(
            this.createNoticeFuncView {
                mediaChooser.onFuncClick(it)
                inputKeyboard.reset()
            }
        )
        inputKeyboard.btnSend.setOnClickListener {
            // Input that is blank after trimming is ignored.
            val text = inputKeyboard.emotionEditText.text.toString().trim()
            if (text.isNotEmpty()) {
                // The mention ids are those readUsers whose name appears anywhere in the final
                // text. An empty result becomes null.
                val users = viewModel.readUsers
                    .filter {
                        text.contains(it.name)
                    }
                    .map {
                        it.fcid
                    }
                // A text reply is sent as type "m.text" with no file.
                postReply(
                    NoticeContent(
                        "m.text",
                        text,
                        users.ifEmpty {
                            null
                        }
                    ),
                    null
                )
                // The keyboard is hidden right after the send starts, before its result arrives.
                // The input is cleared only on success.
                hideSoftInput()
            }
        }

        // openNotice receives whether the incoming status extra equals NoticeStatus.read's name,
        // together with the notice id.
        val noticeId = intent.getStringExtra(EXTRA_NOTICE_ID)
        onDestroyDisposer.add(
            viewModel
                .openNotice(
                    intent.getStringExtra(EXTRA_STATUS) == NoticeStatus.read.name,
                    noticeId
                )
                .onError {
                    // If opening fails, the error text is shown, a refresh event carrying this
                    // notice id is posted, and the screen closes.
                    longToast(it.error)
                    RxBus.post(
                        NoticeRefreshEvent(noticeId)
                    )
                    finish()
                }
                .subscribe({
                }, {
                    // Errors that reach the subscriber are only logged.
                    Log.e("NoticeDetailActivity", "init", it)
                })
        )

    }

    /**
     * This is the shared send path for text replies, where file is null, and upload replies, where
     * content is null.
     */
    private fun postReply(content: NoticeContent?, file: NoticeFile?) {
        onDestroyDisposer.add(
            viewModel
                .sendReply(content, file)
                .subscribe({
                    // Clearing readUsers together with the text keeps stale mentions from being
                    // attached to the next reply.
                    inputKeyboard.emotionEditText.setText("")
                    viewModel.readUsers.clear()
                    RxBus.post(NoticeRefreshEvent())
                    viewModel.loadReply2(
                        viewModel.detailData.value!!.id
                    )
                }, {
                    Log.e("NoticeDetailActivity", "reply", it)
                    toast("回复失败")
                })
        )
    }

    /**
     * Forwards picker results so mediaChooser can deliver the chosen media to its upload callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mediaChooser.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The more menu is inflated only when the EXTRA_CREATOR extra equals the current user id,
        // so recall is offered only to the notice creator.
        if (intent.getStringExtra("EXTRA_CREATOR") == ServiceFactory.getInstance().sessionManager.currentSession?.myUserId) {
            menuInflater.inflate(R.menu.fc_menu_more, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.more -> {
                // Item id 0 is recall and 1 is cancel. Only 0 is handled.
                val sheet = BottomSheet.Builder(this)
                sheet.addMenuItem(BottomSheetMenuItem(this, 0, "撤回", 0))
                sheet.addMenuItem(BottomSheetMenuItem(this, 1, "取消", 0))
                sheet.setListener(SimpleBottomSheetListener(null, { _: BottomSheet,
                                                                               menuItem: MenuItem,
                                                                               _: Any? ->
                    when (menuItem.itemId) {
                        0 -> {
                            // Recall asks for confirmation first. Cancelling the dialog does
                            // nothing.
                            alert {
                                message = "确定撤回这条通知吗?"
                                positiveButton("撤回") {
                                    noticeApi
                                        .recallNotice(
                                            viewModel.detailData.value?.id ?: ""
                                        )
                                        .asyncIO()
                                        .subscribe({
                                            toast("已撤回")
                                            // After a successful recall, NoticeService.sendMessage
                                            // runs, a refresh event with this notice id is posted,
                                            // and the screen closes.
                                            NoticeService.sendMessage()
                                            RxBus.post(
                                                NoticeRefreshEvent(
                                                    viewModel.detailData.value?.id ?: ""
                                                )
                                            )
                                            finish()
                                        }, {
                                            Log.e("NoticeDetailActivity", "redact", it)
                                            toast("撤回失败")
                                        })
                                }
                                negativeButton(android.R.string.cancel) {}
                            }.show()
                        }
                    }
                }))
                sheet.show()
            }
        }
        // Every item, including the home-as-up arrow, also goes to the base implementation.
        return super.onOptionsItemSelected(item)
    }

    /**
     * These are the intent extra keys read in onCreate. EXTRA_STATUS is compared against
     * NoticeStatus.read.name.
     */
    companion object {
        const val EXTRA_NOTICE_ID = "noticeId"
        const val EXTRA_STATUS = "EXTRA_STATUS"
    }

}
