package com.syvonix.finochatmessage.chat.ui

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.room.helper.AssistHelper
import com.syvonix.finochatmessage.room.helper.ChannelHelper
import com.syvonix.finochatmessage.room.helper.PromptManager
import com.syvonix.finochatmessage.room.helper.RemindHelper
import com.syvonix.finochatmessage.room.helper.UrlHelper
import com.syvonix.finochatmessage.chat.convoui.ConvNotice
import com.syvonix.finochatmessage.chat.listener.RoomListener
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finochatmessage.keyboard.EmoticonsKeyBoard
import com.syvonix.finochatmessage.model.convo.models.ConvSimpleLayout
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.utility.utils.setCompoundDrawablesWithIntrinsicBounds
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.UrlInfo

class RoomActivity : BaseActivity(),
    MessageListFragment.ScrollCallback,
    MessageListFragment.TimelineEventListener,
    MessageListFragment.LoadingListener,
    RoomListener {

    private lateinit var mUserId: String
    private var lastEvent: Event? = null
    private var isAtBottom: Boolean = true
    private lateinit var mRoom: Room
    private var historyLoaded: Boolean = false
    lateinit var mChannelHelper: ChannelHelper
    lateinit var mRemindHelper: RemindHelper
    lateinit var mPromptManager: PromptManager
    private var hasUnread = false
    /**
     * Tri-state: null until the first onLatestEventDisplayed call, then the last isLatest value.
     */
    private var dispatchFlag: Boolean? = null
    private var mSession: MXSession? = null
    private var messageListFragment: MessageListFragment? = null
    private var mAssistHelper: AssistHelper? = null
    private lateinit var mUrlHelper: UrlHelper
    private lateinit var mKeyBoard: EmoticonsKeyBoard
    private lateinit var mAssistRecyclerView: RecyclerView
    private var mConferenceCallView: VectorOngoingConferenceCallView? = null

    fun getMessageSendService(): MessageSendService? {
        return messageListFragment?.messageSendService
    }

    fun onRowSelected(row: MessageRow, isSender: Boolean) {
        if (isSender) {
            mAssistRecyclerView.visibility = View.GONE
            // Jumps to the bottom for the user's own message, or when the list already sits at the
            // bottom with unread messages pending.
            if (row.event.sender == mUserId || (isAtBottom && hasUnread)) {
                mAssistHelper?.handleJumpToBottom()
            }
            // Only counts new messages when the user has scrolled away from the bottom; at the
            // bottom there is no badge to update.
            if (!isAtBottom) {
                val adapter = messageListFragment?.messageAdapter
                val itemCount = adapter?.rows?.size ?: 0
                val index = adapter?.rows?.indexOfFirst { it.event.eventId == lastEvent?.eventId } ?: -1
                val lastItemPosition = if (index != -1) {
                    index
                } else {
                    itemCount
                }
                // Counts rows after the last event seen at the bottom. With 10 rows and that event
                // at index 6, the badge shows 10 - 6 - 1 = 3. If the event is not among the rows,
                // the position falls back to itemCount.
                showNewMessageBadge(itemCount - lastItemPosition - 1)
            }
        }
    }

    override fun onEventAdded(event: Event) {
    }

    /**
     * calculate earpiece toolbar drawable
     */
    fun updateToolbarDrawable(useEarpiece: Boolean, forceRunOrConfirm:Boolean) {
        findViewById<Toolbar>(R.id.toolbar)?.setCompoundDrawablesWithIntrinsicBounds(
            null, null,
            if (useEarpiece) ContextCompat.getDrawable(this, R.drawable.sdk_voice_ic_mark_earpiece) else null,
            null
        )
        // Only forces a toolbar refresh when asked. Otherwise only the earpiece icon changes.
        if (forceRunOrConfirm) {
            runOrConfirm(true, useEarpiece)
        }
    }

    override fun onEventSent2(event: Event) {
        // Each check returns early. Only messages of type message, sent by the current user in a
        // swan retail app, reach the consult service.
        if (!FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan) return
        // 仅零售类型应用才继续
        if (ServiceFactory.getInstance().options.appType != AppType.RETAIL.value) return
        // 发送消息为当前用户才发送给后台
        if (event.userId != ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId) {
            return
        }
        if (event.type != Event.EVENT_TYPE_MESSAGE) return

        // Falls back to an empty orderId when no swan content is stored.
        val orderId = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent("orderId") ?: ""

        // 客户端以是否存在 staffId 标记客户，当存在staffId时只记录是智能客服的工单
        val staffId = mRoom.getRoomTopicProperty().custService?.staffId ?: ""
        // A room with a staffId but no bot customer service is skipped. Rooms without a staffId,
        // or with bot service, are recorded.
        if (staffId.isNotEmpty() && !mRoom.getRoomTopicProperty().isBotCustomService) {
            return
        }

        ARouter.getInstance().navigation(ConsultService::class.java)
            .addQuestion(orderId, event.content.toJson(), EventSentLogger(event))
    }

    override fun onLatestEventDisplayed(isLatest: Boolean) {
        // Acts only when the value changes. A null flag means nothing has been dispatched yet, so
        // the first call always runs.
        if (dispatchFlag == null || dispatchFlag != isLatest) {
            if (isLatest) {
                val adapter = messageListFragment?.messageAdapter
                val itemCount = adapter?.itemCount ?: 0
                if (itemCount > 0) {
                    // Records the newest event as the baseline for the new-message count. An empty
                    // list clears it, so nothing stale is matched later.
                    lastEvent = messageListFragment?.getEventAt(itemCount - 1)
                }else{
                    lastEvent = null
                }
                mRoom.sendReadReceipt()
                // Only hides the banner while it is tagged "new"; other uses of the same view stay
                // visible.
                if(findViewById<LinearLayout>(R.id.new_message).tag == "new"){
                    findViewById<LinearLayout>(R.id.new_message).visibility = View.GONE
                }
            }
            dispatchFlag = isLatest
        }
    }

    override fun onKeyboardShown() {
        syncUnreadState()
    }

    /**
     * 显示小喇叭提示消息
     */
    fun showNotice(msg: ConvoMessage) {
        val noticeLayout: ConvSimpleLayout = msg.layout as ConvSimpleLayout
        // 判断当前距离提示是否超过了过期时间（如果存在过期时间）
        noticeLayout.params?.expiration?.takeIf {
            it <= System.currentTimeMillis()
        } ?: run {
            findViewById<ConvNotice>(R.id.convNotice)
                .show(
                    noticeLayout.params?.message!!,
                    Math.min(
                        noticeLayout.params?.duration!!,
                        3
                    ),
                    Color.parseColor(
                        when (noticeLayout.params?.type) {
                            "warning" -> "#FFEBC4"
                            "error" -> "#FFDFE0"

                            // 其它
                            else -> "#FAFAFA"
                        }
                    )
                )
        }
        // Runs whether or not the notice was shown, so an expired notice is still marked read.
        mRoom.sendReadReceipt()
    }

    /**
     * 刷新标题栏
     */
    fun refreshToolbar(useEarpiece: Boolean) {
        runOrConfirm(true, useEarpiece)
    }

    fun setKeyboardVisible(toVisible: Boolean) {
        mKeyBoard.findCachedViewById<View>(R.id.div1).visibility = toVisible.let { if (it) View.VISIBLE else View.GONE }
        mKeyBoard.findCachedViewById<RelativeLayout>(R.id.rl_container).visibility =
            toVisible.let { if (it) View.VISIBLE else View.GONE }
        mKeyBoard.findCachedViewById<View>(R.id.div2).visibility = toVisible.let { if (it) View.VISIBLE else View.GONE }
        if (!toVisible) {
            // Hiding the keyboard also resets its function panel, so it does not reopen in a stale
            // state.
            mKeyBoard.resetFuncLayout()
        }
    }

    /**
     * 是否可以发消息
     */
    fun canSendMessage(): Boolean {
        // A room with no state cannot send. Missing power levels allow sending.
        return if (mRoom.state != null) {
            mRoom.state.powerLevels?.maySendMessage(mUserId) ?: true
        } else {
            false
        }
    }

    fun getRoom(): Room {
        return mRoom
    }

    fun isHistoryLoaded(): Boolean {
        return historyLoaded
    }

    fun sendInviteMessage() {
        val params = ServiceFactory.getInstance().options.swan.inviteCallback.params()
        val content = mUrlHelper.getDescription()
        val contentUrl = ""
        val previewUrl = ServiceFactory.getInstance().options.apiURLTrimmed + "/statics/images/turkey_bubble_ico_login.png"
        val action = UrlInfo.ACTION_SWAN_NATIVE_LOGIN
        // With no invite params, an empty URL is sent.
        val loginUrl = if (params == null) "" else params.loginUrl

        messageListFragment!!.messageSendService.sendUrlActionMessage(
            "登录邀请",
            "欢迎登录资金账户",
            content,
            "登录邀请",
            loginUrl,
            previewUrl,
            contentUrl,
            action
        )
    }

    fun sendOpenAccountMessage() {

        val inviteParams = ServiceFactory.getInstance().options.swan.inviteCallback.params()
        val content = mUrlHelper.getDescription()
        val title = "开户邀请"
        // With no invite params, an empty URL is sent.
        val url = if (inviteParams == null) "" else inviteParams.openAccountUrl
        val previewUrl = "${ServiceFactory.getInstance().options.apiURLTrimmed}/statics/images/turkey_bubble_ico_account.png"
        val contentUrl = ""
        messageListFragment!!.messageSendService.sendUrlActionMessage(
            title,
            title,
            content,
            title,
            url,
            previewUrl,
            contentUrl,
            "swan.native.open_account"
        )
    }

    fun sendSignRiskMessage() {

        val content = mUrlHelper.getDescription()
        val title = "签署风险揭示书"
        val contentUrl =
            ServiceFactory.getInstance().options.apiURL + "/statics/images/risk.png"
        val url =
            ServiceFactory.getInstance().options.apiURL + "/statics/confirmation/"
        val previewUrl = ""
        messageListFragment!!.messageSendService.sendUrlActionMessage(
            title,
            title,
            content,
            title,
            url,
            contentUrl,
            previewUrl,
            "swan.native.sign"
        )
    }

}
