package com.syvonix.finochatmessage.chat.ui

import android.view.MenuItem
import android.widget.ProgressBar
import com.syvonix.finochat.components.content.ScreenShotContentObserver
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.capture.ChannelMentionHelper
import com.syvonix.finochatmessage.capture.CommandSuggester
import com.syvonix.finochatmessage.capture.GlobalCommandHelper
import com.syvonix.finochatmessage.capture.MembersListController
import com.syvonix.finochatmessage.capture.MentionHelper
import com.syvonix.finochatmessage.capture.ReadMarkerManager
import com.syvonix.finochatmessage.capture.RoomAttachLauncher
import com.syvonix.finochatmessage.capture.RoomCallController
import com.syvonix.finochatmessage.capture.RoomMediasSender
import com.syvonix.finochatmessage.capture.RoomTypingHelper
import com.syvonix.finochatmessage.capture.UrlPreviewHelper
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finochatmessage.chat.ui.portraitview.PortraitFrameBase
import com.syvonix.finochatmessage.convo.adapter.AssistAdapter
import com.syvonix.finochatmessage.keyboard.EmoticonsKeyBoard
import com.syvonix.finocustomerserviceapi.DispatchState
import com.syvonix.utility.views.WatermarkView
import org.gallarel.androidsdk.MXDataHandler
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.db.MXLatestChatMessageCache
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.User
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils
import sj.keyboard.widget.EmoticonsEditText

class RoomActivity : BaseActivity(), MessageListFragment.ScrollCallback, MessageListFragment.TimelineEventListener, MessageListFragment.LoadingListener, EditTextProvider {

    private var mMenuItem: MenuItem? = null
    private var mReplyingToMessageRow: MessageRow? = null

    private var mStatus: String? = null
    private var hasEnteredRoom = false
    private var progressBars: Array<ProgressBar>? = null
    private var dispatchFlag: Boolean? = null
    private var lastEvent: Event? = null

    private var isAtBottom = true
    private var firstVisibleRow = -1
    private var historyLoaded = false
    // 是否有新消息
    private var hasUnread = false

    //是否是私聊
    private var isDirectChat = false

    /**
     * Lazy, so the extra is read at first use rather than at construction.
     */
    private val question: String? by lazy { intent.getStringExtra("pendingMessage") }
    // 派单打开
    private val isFormDispatch: Boolean by lazy { intent.getBooleanExtra("isFromDispatch", false) }

    private var mUserId: String? = null
    private var roomId: String? = null
    private var mCallId: String? = null
    private var eventId: String? = null
    /**
     * The screenshot observer and the listeners read room. A callback before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var room: Room
    private lateinit var session: MXSession
    private var mLatestChatMessageCache: MXLatestChatMessageCache? = null

    private var messageListFragment: MessageListFragment? = null

    private var roomMediasSender: RoomMediasSender? = null

    private var mAssistHelper: ReadMarkerManager? = null
    private lateinit var mRoomTypingHelper: RoomTypingHelper
    private var mUrlHelper: UrlPreviewHelper? = null
    lateinit var mPromptManager: MembersListController
    lateinit var remindHelper: MentionHelper
    lateinit var channelHelper: ChannelMentionHelper
    private var conversationHelper: RoomAttachLauncher? = null
    private var callHelper: RoomCallController? = null
    private var chatHelper: CommandSuggester? = null
    private var mEventHandler: GlobalCommandHelper? = null

    private var keyboard: EmoticonsKeyBoard? = null
    private var editText: EmoticonsEditText? = null

    private var assistAdapter: AssistAdapter? = null
    private var mAssistRecyclerView: androidx.recyclerview.widget.RecyclerView? = null

    private var conferenceCallView: VectorOngoingConferenceCallView? = null

    private var watermarkView: WatermarkView? = null
    private var mPortraitView: PortraitFrameBase? = null

    private val screenshotObserver = object : ScreenShotContentObserver(this) {
        override fun onScreenShot(path: String, fileName: String) {
            // A notice is sent only in secret rooms with snapshot notices enabled, and only when
            // the license grants the screenshot feature.
            if (room.state.is_secret && room.state.enable_snapshot) {
                val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
                val feature = licenseService.feature
                if (feature.isTakeScreen) {
                    // For example, a member name of "A" followed by the string resource, sent as a
                    // room notice.
                    val hint = room.state.getMemberName(mUserId) + getString(R.string.screenshot_notice)
                    messageListFragment?.messageSendService?.sendRoomNotice(hint)
                }
            }
        }
    }

    private val eventListener = object : MXEventListener() {
        override fun onPresenceUpdate(event: Event?, user: User?) {
            val instance = FinoChatSDKCoreClient.getInstance()
            val service = instance.finoLicenseService()
            val feature = service.feature
            // Presence changes refresh the header only when the license has the swan feature, the
            // app is retail and the user carries an ext_status_msg.
            if (feature.isSwan) {
                val sdkOptions = ServiceFactory.getInstance().getOptions()
                if (sdkOptions.appType == AppType.RETAIL.value && user?.ext_status_msg != null) {
                    refreshHeader() // refresh custom customer status
                }
            }
        }

        override fun onLiveEvent(event: Event?, state: RoomState?) {
            // The null assertion throws if the SDK delivers a null event. Typing and message
            // events return early, and the other types fall out of the when.
            when (event!!.type) {
                "m.room.aliases", Event.EVENT_TYPE_STATE_ROOM_NAME -> updateTitle()
                Event.EVENT_TYPE_STATE_ROOM_TOPIC -> {
                    applyWatermark(room.state.topic)
                    refreshHeader()
                }
                "m.room.archive", Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS -> {
                    // The user with the highest power level before and after the change.
                    // Non-integer levels count as -1. A missing or empty "users" object gives a
                    // null key.
                    val oldTopUser = event.prevContentAsJsonObject?.getAsJsonObject("users")?.entrySet()?.maxBy {
                        it.value?.asInt ?: -1
                    }?.key
                    val newTopUser = event.contentAsJsonObject?.getAsJsonObject("users")?.entrySet()?.maxBy {
                        it.value?.asInt ?: -1
                    }?.key
                    // this user held the highest power level and no longer does
                    if (oldTopUser == mUserId && newTopUser != mUserId) {
                        messageListFragment?.messageAdapter?.releaseResources()
                    }
                    showCustServiceCard()
                }
                Event.EVENT_TYPE_STATE_ROOM_MEMBER -> {
                    updateTitle()
                    refreshMembers()
                    handleEvent(event)
                }
                Event.EVENT_TYPE_TYPING -> {
                    mRoomTypingHelper.refreshTyping()
                    return
                }
                Event.EVENT_TYPE_MESSAGE -> {
                    // The body is parsed before the check, but it is only used in rooms whose
                    // topic names a customer-service entry.
                    val message = JsonUtils.toMessage(event.content)
                    val custService = getRoomTopicProperty(room).custService ?: return
                    val options = ServiceFactory.getInstance().getOptions()
                    // Only retail apps close the service card, and only when the body exactly
                    // equals the evaluation-request text.
                    if (options.appType == AppType.RETAIL.value
                            && message.body == getString(R.string.reques_evaluate_message)) {
                        finishServiceCard()
                    }
                    return
                }
            }
        }

        override fun onJoinRoom(roomId: String?) {
            updateTitle()
            showCustServiceCard()
            // The menu item is shown after joining and hidden after a kick.
            mMenuItem?.isVisible = true
        }

        override fun onRoomKick(roomId: String?) {
            updateTitle()
            showCustServiceCard()
            mMenuItem?.isVisible = false
        }

        override fun onLeaveRoom(roomId: String?) {
            // Leaving the room closes this screen.
            finish()
        }

        override fun onRoomFlush(roomId: String?) {
            updateTitle()
        }

        override fun onReadMarkerEvent(roomId: String) {
            mAssistHelper?.onReadMarkerChanged(roomId)
        }

    }

    private val accountDataListener = MXDataHandler.OnAccountDataChangeListener { data ->
        var event = data["dispatchState"] as? String
        val acceptRoomId = data["acceptRoomId"] as? String
        val orderId = data["orderId"] as? String
        val questionType = data["questionType"] as? String
        val from = data["from"] as? String
        val staffId = data["staffId"] as? String
        val dispatchRoomId = data["dispatchRoomId"] as? String
        Log.e("RoomActivity", "state $event, dispatchRoomId $dispatchRoomId, acceptRoomId $acceptRoomId," +
                "orderId $orderId, questionType $questionType, from $from, staffId $staffId")
        // dispatchState 派单状态, 问题类型, 派单房间id, 接单房间id, 订单id
        val runnable: Runnable
        // The map values are read with safe casts, so a missing or non-string entry becomes null.
        // A null dispatchState matches no branch and is ignored.
        if (event == DispatchState.DISPATCHING.name) {
            // if is customer, then listen the dispatch room state
            val custService = getRoomTopicProperty(room).custService?.staffId
            // A staffId in the room topic means this side is staff, so the customer-side dispatch
            // notice is skipped.
            if (!custService.isNullOrEmpty()) {
                return@OnAccountDataChangeListener
            }

            val message = Message().apply {
                msgtype = Message.MSGTYPE_NOTICE
                body = "正在为您匹配服务人员，请稍后…"
            }

            val dispatchEvent = Event(message, session.myUserId, roomId)
            // The state name serves as the eventId so later states can find this local row by id.
            dispatchEvent.eventId = DispatchState.DISPATCHING.name

            runnable = Runnable {
                // Drops any earlier timeout notice before the new dispatch round.
                messageListFragment?.messageAdapter?.removeRowById(DispatchState.TIMEOUT.name)
                messageListFragment?.messageAdapter?.removeRow(MessageRow(dispatchEvent, room.state))
            }
        } else if (event == DispatchState.ACCEPTED.name) {
            runOnUiThread {
                messageListFragment?.messageAdapter?.removeRowById(DispatchState.DISPATCHING.name)
            }
            // When the order was accepted in another room, that room is opened. The NONE and
            // SELECTED rows stay in this one.
            if (dispatchRoomId != acceptRoomId) {
                val chatUIManager = FinoChatClient.getInstance().chatUIManager()
                chatUIManager.startRoomChat(this@RoomActivity, acceptRoomId)
                return@OnAccountDataChangeListener
            }
            runOnUiThread {
                messageListFragment?.messageAdapter?.removeRowById(DispatchState.NONE.name)
                messageListFragment?.messageAdapter?.removeRowById(DispatchState.SELECTED.name)
            }
            // Every branch either assigns runnable or returns. That is what lets the shared
            // runOnUiThread call below compile.
            return@OnAccountDataChangeListener
        } else if (event == DispatchState.TIMEOUT.name) {
            val message = Message().apply {
                msgtype = Message.MSGTYPE_NOTICE
                // The body and the link label come from two separate checks of "from". Any other
                // sender gets the leave-a-message body and the smart-service link.
                body = if (from == "dispatch-bot") {
                    "尊敬的客户，当前客服繁忙，您可选择咨询智能客服"
                } else {
                    "尊敬的客户，当前客服繁忙，您可选择去留言"
                }
                // The noticeType and highlink extras are attached to this locally built notice
                // only.
                extra = mapOf(
                        "noticeType" to "SWAN_LOCAL",
                        "highlink" to if (from == "customer-bot") "去留言" else "智能客服"
                )
            }
            val dispatchEvent = Event(message, session.myUserId, roomId)
            dispatchEvent.eventId = DispatchState.TIMEOUT.name

            runnable = Runnable {
                // The timeout notice takes the place of the row whose id is the DISPATCHING name.
                messageListFragment?.messageAdapter?.replaceEvent(dispatchEvent, DispatchState.DISPATCHING.name)
            }
        } else {
            return@OnAccountDataChangeListener
        }
        // Adapter changes are posted to the UI thread because views may only be touched there.
        runOnUiThread(runnable)
    }

    companion object

}
