package com.syvonix.finochatmessage.chat.ui

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.account.RetailAccountHelper
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SensitiveWordUtils
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.capture.ChannelMentionHelper
import com.syvonix.finochatmessage.capture.CustServiceNoticeSender
import com.syvonix.finochatmessage.capture.MembersListController
import com.syvonix.finochatmessage.capture.MentionHelper
import com.syvonix.finochatmessage.capture.ReadMarkerManager
import com.syvonix.finochatmessage.capture.RoomCallController
import com.syvonix.finochatmessage.chat.convoui.ConvoViewFactory
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finochatmessage.chat.ui.portraitview.PortraitFrameBase
import com.syvonix.finochatmessage.convo.adapter.AssistAdapter
import com.syvonix.finochatmessage.keyboard.EmoticonsKeyBoard
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import emoticons.keyboard.utils.SoftKeyboardUtil
import kotlin.math.min
import org.jetbrains.anko.dip
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message
import sj.keyboard.widget.EmoticonsEditText

class RoomActivity : BaseActivity(), MessageListFragment.ScrollCallback,
    MessageListFragment.TimelineEventListener,
    MessageListFragment.LoadingListener, EditTextProvider {

    private lateinit var mSession: MXSession

    private var messageListFragment: MessageListFragment? = null

    private lateinit var mRoom: Room

    private var lastEvent: Event? = null

    private lateinit var loadingViews: Array<ProgressBar>

    private var hasUnread = false

    private var mUserId: String? = null

    private lateinit var mRoomId: String

    private var mAssistHelper: ReadMarkerManager? = null

    lateinit var mPromptManager: MembersListController

    lateinit var mRemindHelper: MentionHelper

    lateinit var mChannelHelper: ChannelMentionHelper

    private var callHelper: RoomCallController? = null

    private var conferenceCallView: VectorOngoingConferenceCallView? = null

    private var portraitFrame: PortraitFrameBase? = null

    private lateinit var mKeyBoard: EmoticonsKeyBoard
    private lateinit var mEditText: EmoticonsEditText

    override fun getEditText2(): EditText = mEditText

    private lateinit var mAssistAdapter: AssistAdapter

    private lateinit var mAssistRecyclerView: RecyclerView

    private fun showNewMessageBar() {
        if (mRoom.liveTimeLine != null && mRoom.liveTimeLine.isLiveTimeline) {
            val summary = mSession.dataHandler.store.getSummary(mRoomId)
            if (summary != null) {
                mAssistHelper = ReadMarkerManager(this, messageListFragment!!, mRoom, null)
            }
        }

        val summary = mSession.dataHandler.store.getSummary(mRoomId)
        val eventId = summary?.readReceiptEventId
        if (summary != null && summary.notificationCount > 10) {
            findViewById<LinearLayout>(R.id.new_message).visibility = View.VISIBLE
            findViewById<TextView>(R.id.new_message_text).text = summary.notificationCount.toString() + "条新消息"
            findViewById<LinearLayout>(R.id.new_message).setOnClickListener {
                findViewById<LinearLayout>(R.id.new_message).visibility = View.GONE
                val position = messageListFragment?.getMessageAdapter()?.rows?. indexOfFirst { message ->
                    message.event.eventId == eventId
                }
                val dividerMessage = Message()
                dividerMessage.msgtype = "m.divider"
                dividerMessage.body = "以下为新消息"
                val dividerEvent = Event(dividerMessage, mUserId, mRoomId)
                val dividerRow = MessageRow(dividerEvent, mRoom.state)
                if (position != null && position != -1) {
                    messageListFragment?.getMessageAdapter()?.insertRow(position, dividerRow)
                    messageListFragment?.scrollToRow(dividerRow, false)
                } else {
                    // The read receipt is not loaded yet: rebuild the message list around it
                    setPendingEventId(eventId)
                    setSelectedRow(dividerRow)
                    val oldDividerFragment = messageListFragment
                    messageListFragment = MessageListFragment.factory.newInstance(mUserId, mRoomId, R.layout.fragment_message_list, roomTitle)
                    mAssistHelper?.let { it.setMessageListFragment(messageListFragment!!) }
                    roomMediasSender.setMessageListFragment(messageListFragment)
                    supportFragmentManager.beginTransaction().apply {
                        remove(oldDividerFragment!!)
                        add(R.id.anchor_fragment_messages, messageListFragment!!, "TAG_MESSAGES_LIST_FRAGMENT")
                    }.commit()
                }

            }

        }
    }

    override fun onScrollStateChanged2(state: Int) {

    }

    private var isAtBottom: Boolean = true

    override fun onScrolled2(firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        val lastVisiblePosition = messageListFragment!!.getEventAt(firstVisibleItem + visibleItemCount - 1)
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            lastEvent = lastVisiblePosition
            updateBottomState()
            if (messageListFragment?.getEventTimeLine()?.isLiveTimeline == false && messageListFragment!!.getEventTimeLine().hasReachedHomeServerForwardsPaginationEnd()) {
                handleTimelineEnd()
            }
        }
        isAtBottom = firstVisibleItem + visibleItemCount > totalItemCount - 3
    }

    override fun setLoadingState(position: Int, loading: Boolean) {
        loadingViews[position].visibility = if (loading)View.VISIBLE else View.GONE
    }

    override fun onMessageListTouched(event: MotionEvent) {
        mKeyBoard.resetFuncLayout()
        mPromptManager.hide()
    }

    fun showAssistMessage(message: ConvoMessage) {
        mAssistRecyclerView.visibility = View.VISIBLE
        mAssistAdapter.bindMessage(message)
        mRoom.sendReadReceipt()
    }

    fun showConvoPanel(message: ConvoMessage, sendReceipt: Boolean) {
        val funcView = mKeyBoard.findViewById<FrameLayout>(R.id.func_view_keyboard)
        val messageListener = messageListFragment?.getMessageAdapter()?.messageListener
        val messageView =
            ConvoViewFactory(this, message, false, messageListener).createMessageView()
        var widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        messageView.measure(widthSpec, heightSpec)
        val height = min(messageView.measuredHeight, dip(245))
        val finalView = if (messageView.measuredHeight > height) {
                var view = ScrollView(this)
                view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                view.addView(messageView)
                view
            } else {
                messageView
            }

        if (funcView.childCount > 0) funcView.removeAllViews()
        funcView.addView(finalView)
        mKeyBoard.findViewById<ImageView>(R.id.btn_keyboard).visibility = View.VISIBLE
        mKeyBoard.findViewById<ImageView>(R.id.btn_keyboard)
            .setOnClickListener {
                if (mKeyBoard.funcLayout.currentFuncKey == EmoticonsKeyBoard.FUNC_KEY_KEYBOARD
                    && !mKeyBoard.isSoftKeyboardPopped
                ) {
                    SoftKeyboardUtil.showKeyBoard(mEditText)
                    mKeyBoard.onSoftKeyboardHeightChanged(SoftKeyboardUtil.getValidSoftKeyboardHeight(this))
                } else {
                    mKeyBoard.showFuncLayout(EmoticonsKeyBoard.FUNC_KEY_KEYBOARD, height)
                }
            }
        if (sendReceipt) {
            mKeyBoard.onSoftKeyboardHeightChanged(height)
            mKeyBoard.switchFunc(EmoticonsKeyBoard.FUNC_KEY_KEYBOARD)
        }
        if (sendReceipt) mRoom.sendReadReceipt()
    }

    fun sendMessage(input: String?, str: String?, strType: String?, fcid: String?) {
        val bodyText = input ?: return
        if (bodyText.isEmpty()) {
            return
        }
        var safeBody = bodyText
        val extraContent = HashMap<String, String>()
        fcid?.let {
            extraContent["fcid"] = it
        }
        val license = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        if (license.getFeature().isSwan && CustServiceNoticeSender.isSensitiveWordsEnabled() && SensitiveWordUtils.hasSensitiveWord(safeBody)) {
            val customerState = getRoomTopicProperty(mRoom).custService
            if (customerState?.type == "dispatch") {
                extraContent["sensitiveOriginalText"] = safeBody
                if (ServiceFactory.getInstance().options.appType != AppType.STAFF.value) {
                    if (ServiceFactory.getInstance().options.appType == AppType.RETAIL.value
                        && RetailAccountHelper.getAccountLevel() != null
                        && RetailAccountHelper.getAccountLevel()!! < 2
                    ) {
                        safeBody = SensitiveWordUtils.replaceSensitiveWord(safeBody, "****")
                    }
                } else {
                    safeBody = SensitiveWordUtils.replaceSensitiveWord(safeBody, "****")
                }
            }
            if(ServiceFactory.getInstance().options.appType == AppType.RETAIL.value) {
                CustServiceNoticeSender.sendDispatchNotice(mRoom)
            }
        }
        val mentions = ArrayList(mRemindHelper.parseMentionSignals(safeBody))
        val channelMentions = mChannelHelper.findChannelMentions(safeBody)
        mentions.addAll(channelMentions)
        mRemindHelper.clearMentions()
        messageListFragment?.getMessageSendService()?.sendTextMessage(
            safeBody,
            str,
            strType,
            mentions,
            if (extraContent.keys.isNotEmpty()) extraContent else null
        )
    }


}
