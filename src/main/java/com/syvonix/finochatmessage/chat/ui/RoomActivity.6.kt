package com.syvonix.finochatmessage.chat.ui

import android.annotation.SuppressLint
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.text.isBlank
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.repository.matrix.isAdmin
import com.syvonix.finochat.repository.matrix.isBanTalk
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.convoui.ConvActionHandler
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.chat.ui.portraitview.PortraitFrameBase
import com.syvonix.finochatmessage.convo.adapter.AssistAdapter
import com.syvonix.finochatmessage.capture.GlobalCommandHelper
import com.syvonix.finochatmessage.capture.ReadMarkerManager
import com.syvonix.finochatmessage.capture.RoomAttachLauncher
import com.syvonix.finochatmessage.capture.RoomCallController
import com.syvonix.finochatmessage.capture.RoomMediasSender
import com.syvonix.finochatmessage.capture.RoomTypingHelper
import com.syvonix.finochatmessage.capture.UrlPreviewHelper
import com.syvonix.finochatmessage.keyboard.EmoticonsKeyBoard
import com.syvonix.finochatmessage.model.convo.assist.AssistItem
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finocustomerserviceapi.DispatchState
import com.syvonix.utility.utils.hideSoftInput
import kotlinx.android.synthetic.main.activity_room.*
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.db.MXLatestChatMessageCache
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.RoomMember
import org.gallarel.androidsdk.util.JsonUtils
import sj.keyboard.widget.EmoticonsEditText

class RoomActivity : BaseActivity(),
        MessageListFragment.ScrollCallback,
        MessageListFragment.TimelineEventListener,
        MessageListFragment.LoadingListener,
        EditTextProvider {

    private var isDirectChat: Boolean = false

    private var session: MXSession? = null
    private lateinit var mRoom: Room
    private lateinit var mRoomId: String
    private var eventId: String? = null
    private var mStatus: String? = null
    private var mMenuItem: MenuItem? = null
    private var mUserId: String? = null

    private lateinit var mLatestChatMessageCache: MXLatestChatMessageCache

    private var messageListFragment: MessageListFragment? = null  // 对话列表

    private lateinit var mAssistAdapter: AssistAdapter

    private lateinit var mRoomMediasSender: RoomMediasSender // 各种附件相关
    private var mAssistHelper: ReadMarkerManager? = null
    private lateinit var mRoomTypingHelper: RoomTypingHelper // 正在输入
    private var mUrlHelper: UrlPreviewHelper? = null // 链接预览
    private lateinit var mRoomMediaChooser: RoomAttachLauncher // 聊天附件启动器
    private var mEventHandler: GlobalCommandHelper? = null
    private lateinit var mCallHelper: RoomCallController

    private lateinit var mKeyBoard: EmoticonsKeyBoard //表情和键盘
    private lateinit var mEditText: EmoticonsEditText // 输入框
    /**
     * recycle view
     */
    private lateinit var mAssistRecyclerView: RecyclerView

    private var mPortraitView: PortraitFrameBase? = null // 顶部头像框

    /**
     * Computed once on first use and reused after that.
     */
    private val lazyTag by lazy {
        javaClass.simpleName
    }

    // Locks the input when the current user was removed from this room by someone else
    private fun onRoomMemberEvent(event: Event) {
        if (event.roomId != mRoom.roomId) {
            return
        }
        if (event.type != "m.room.member") {
            return
        }
        // Events without previous content or a previous membership are ignored, so a first
        // membership event never locks the input.
        val prevContent = event.prevContent ?: return
        val prevMembership = prevContent.membership ?: return

        val content = JsonUtils.toEventContent(event.contentAsJsonObject) ?: return
        val membership = content.membership
        // Only a leave sent by someone other than the affected member, whose previous membership
        // was join, counts here. A self-leave or a declined invite does not lock input.
        if (membership == RoomMember.MEMBERSHIP_LEAVE &&
                event.sender != event.stateKey && prevMembership == RoomMember.MEMBERSHIP_JOIN) {
            // Removals of other members change nothing here; only the current session's own user
            // gets the cover.
            if (event.stateKey == ServiceFactory.getInstance().sessionManager.currentSession?.myUserId) {
                tv_cover.visibility = View.VISIBLE
                tv_cover.text = "你已不在此会话"
                mKeyBoard.editText.isFocusable = false
                mKeyBoard.restoreVoiceMode()
                mKeyBoard.resetFuncLayout()
                mKeyBoard.editText.setText(null)
                mKeyBoard.editText.clearFocus()
                hideSoftInput()
            }
        }
    }

    private fun updateOrderButton() {
        // All three must hold: staff app, dispatch mode "A", and a room whose customer service
        // type is "dispatch". The toast is shown on every call that matches.
        if (ServiceFactory.getInstance().options.appType == AppType.STAFF.value
                && ServiceFactory.getInstance().options.swan.dispatchMode == "A"
                && getRoomTopicProperty(mRoom).custService?.type == "dispatch") {
            setKeyboardVisible(false)
            btn_order.visibility = View.VISIBLE
            function.visibility = View.GONE
            Toast.makeText(this, R.string.order_is_closed, Toast.LENGTH_SHORT).show()
            hideSoftInput()
        }
    }

    private fun updateInputState() {
        val myMember = mRoom.getMember(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
        // Members who are not joined return early, leaving the cover and focus as they already
        // are, such as locked by onRoomMemberEvent.
        if (myMember?.membership != RoomMember.MEMBERSHIP_JOIN) {
            return
        }
        // Admins are exempt from the talk ban. The ban text wins over the archive text because the
        // when checks it first.
        var banTalk = isBanTalk(mRoom) && !isAdmin(mRoom)
        var isArchived = mRoom.state.archive
        var shouldDisable = banTalk || isArchived
        val coverText = when {
            banTalk -> "禁言中"
            isArchived -> "该频道已归档"
            else -> ""
        }
        tv_cover.visibility = if (shouldDisable) View.VISIBLE else View.GONE
        tv_cover.text = coverText
        // Focus is set back to true when neither condition holds, so this also re-enables input
        // once a ban or archive is lifted.
        mKeyBoard.editText.isFocusable = !shouldDisable
        // Any draft text is discarded along with the voice mode and function panel, the same
        // teardown as a removal.
        if (shouldDisable) {
            mKeyBoard.restoreVoiceMode()
            mKeyBoard.resetFuncLayout()
            mKeyBoard.editText.setText(null)
            mKeyBoard.editText.clearFocus()
            hideSoftInput()
        }
    }

    private fun isBotSession(): Boolean {
        val swanContent = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent("from")
        // The session's "from" value must match the room's service kind. A dispatch room needs
        // "dispatch-bot" and a bot custom service needs "customer-bot".
        val shouldDisable = (getRoomTopicProperty(mRoom).custService?.type == "dispatch" && swanContent == "dispatch-bot") ||
                (getRoomTopicProperty(mRoom).isBotCustomService() && swanContent == "customer-bot")
        return shouldDisable
    }

    @SuppressLint("CheckResult")
    private fun closeOrder() {
        val service = ARouter.getInstance().navigation(ConsultService::class.java)
        // retailId and staffId are force-unwrapped, so missing values throw before any request is
        // made. The result and errors are both dropped by the empty subscribers.
        asyncIO(service.closeOrder(getRoomTopicProperty(mRoom).custService?.orderId,
                getRoomTopicProperty(mRoom).custService?.retailId!!,
                mRoomId, getRoomTopicProperty(mRoom).custService?.staffId!!))
                .subscribe({ }, { })
    }

    private fun getDispatchState(): DispatchState {
        // A missing session, a missing value or any unlisted string all map to NONE.
        when (ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent("dispatchState")) {
            "ACCEPTED" ->
                return DispatchState.ACCEPTED
            "DISPATCHING" ->
                return DispatchState.DISPATCHING
            "SELECTED" ->
                return DispatchState.SELECTED
            "TIMEOUT" ->
                return DispatchState.TIMEOUT
            else -> {
                return DispatchState.NONE
            }
        }
    }

    private fun setupAssistView() {
        mAssistAdapter =
                AssistAdapter(this)
                        .setListener(object : AssistAdapter.AssistClickListener {

                            override fun onAssistClick(message: ConvoMessage, item: AssistItem) {
                                // The assist bar is hidden on every click, before either branch
                                // runs.
                                mAssistRecyclerView.visibility = View.GONE
                                val href = item.params?.href
                                // A non-blank href only opens the web page. No reply is sent and
                                // no action is handled.
                                if (href !== null && !href.isBlank()) {
                                    WebViewActivity.start(this@RoomActivity, href)
                                    return
                                }

                                // 显示到对话列表
                                messageListFragment!!.messageSendService
                                        .sendConvoReply(message,
                                                item.title,
                                                item.type, item.params.action
                                        )

                                // The action is handled only after the reply has been sent, and
                                // only when the item has one.
                                item.params?.action?.let {
                                    ConvActionHandler.handleAssistItem(this@RoomActivity, mRoom, message, item,
                                            messageListFragment?.messageSendService!!)
                                }
                            }
                        })
        val linearLayoutManager = LinearLayoutManager(this)
        // Horizontal, so the assist items form a single scrolling row.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mAssistRecyclerView = findViewById(R.id.room_convo_assist) as RecyclerView
        mAssistRecyclerView.layoutManager = linearLayoutManager
        mAssistRecyclerView.adapter = mAssistAdapter
    }
}
