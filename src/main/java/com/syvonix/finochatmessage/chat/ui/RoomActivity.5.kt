package com.syvonix.finochatmessage.chat.ui

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.forward.ForwardCombine
import com.syvonix.finochat.model.space.FileReq
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.repository.netdisk.NetdiskService
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.capture.CommandSuggester
import com.syvonix.finochatmessage.capture.RoomCallController
import com.syvonix.finochatmessage.capture.RoomMediasSender
import com.syvonix.finochatmessage.capture.UrlPreviewHelper
import com.syvonix.finochatmessage.capture.VoiceRecordController
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finochatmessage.keyboard.EmoticonsKeyBoard
import com.syvonix.finowalletapi.WalletService
import com.syvonix.utility.views.WatermarkView
import com.google.gson.JsonParser
import org.jetbrains.anko.toast
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.CombineForwardMessage
import org.gallarel.androidsdk.rest.model.message.Message
import sj.keyboard.widget.EmoticonsEditText

class RoomActivity : BaseActivity(), MessageListFragment.ScrollCallback, MessageListFragment.TimelineEventListener,
        MessageListFragment.LoadingListener, EditTextProvider {
    private lateinit var roomId: String
    private var eventId: String? = null
    private lateinit var room: Room
    private lateinit var session: MXSession
    private var messageListFragment: MessageListFragment? = null
    private lateinit var roomMediasSender: RoomMediasSender
    private lateinit var mUrlHelper: UrlPreviewHelper
    private var callHelper: RoomCallController? = null
    private var chatHelper: CommandSuggester? = null
    private lateinit var keyboard: EmoticonsKeyBoard
    private lateinit var editText: EmoticonsEditText
    private var conferenceCallView: VectorOngoingConferenceCallView? = null
    private var pendingRow: MessageRow? = null
    private lateinit var watermarkView: WatermarkView
    private var mStatus: String? = null

    private lateinit var screenshotObserver: MessageStateListener
    private lateinit var eventListener: RoomEventListener
    private var isDirectChat = false

    private fun sendTrimmedText() {
        // trim with "<= ' '" also strips control characters, not just spaces, before the blank
        // check.
        val text = editText.text.toString().trim { it <= ' ' }
        if (text.isEmpty()) {
            toast("不能发送空白消息")
            return
        }
        val desc = mUrlHelper.getBody()
        val url = mUrlHelper.getTitle()
        val description = mUrlHelper.getDescription()
        val host = mUrlHelper.getDomain()
        val requestUrl = mUrlHelper.getUrl()
        val imageUrl = mUrlHelper.getImage()
        // The typed text is only used for the blank check. The sent fields all come from the URL
        // preview helper, and the last argument is always "".
        messageListFragment!!.getMessageSendService().sendUrlMessage(desc, url, description, host, requestUrl, imageUrl, "")
        editText.setText("")
    }

    private fun openTurnOrder() {
        // Request code 10 tags the result this screen returns to the activity.
        ARouter.getInstance().build("/finocustomerservice/turnOrderActivity")
                .withString("roomId", roomId)
                .withString("retailId", getRoomTopicProperty(room).custService?.retailId)
                .withString("orderId", getRoomTopicProperty(room).custService?.orderId ?: "")
                .navigation(this@RoomActivity, 10)

        // The statistics event records the same order id as the navigation extra, or "" when the
        // room topic has none.
        StatisticsManager.onEvent("click", "msg_room_transfer", "id" to (getRoomTopicProperty(room).custService?.orderId ?: ""))
    }

    private fun transferRoom() {
        // Both ids come from the current session, and the `!!` throws if there is none. The
        // receiver is the other member of the room.
        ARouter.getInstance().navigation(WalletService::class.java)
            .transfer(
                this,
                roomId,
                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                RoomSummaryUtils.getOppositeFriendUserId(
                    room,
                    ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
            )
    }

    /**
     * Returns null for text and alert so the caller uses the message body instead of a label.
     */
    private fun getMessageTypeLabel(msgtype: String): String? {
        return when (msgtype) {
            "m.file" -> "[文件]"
            "m.image" -> "[图片]"
            "m.audio" -> "[语音]"
            "m.video" -> "[视频]"
            "m.location" -> "[位置]"
            "m.text", "m.alert" -> null
            "m.url" -> "[链接]"
            else -> "[其他]"
        }
    }

    private fun favoriteMessage(context: Context, message: Message, sourceId: String?, forwardRootEventId: String?, forwardEventId: String?, isSenderDisableForward: Boolean) {
        if (!isSenderDisableForward) {
            context.toast(SecurityWallReplace.replace("此文件是保密墙文件，已设置禁止收藏"))
            return
        }
        val file = FileReq(message.msgtype, message.toJson(), sourceId,
                forwardRootEventId, forwardEventId)
        NetdiskService.favoriteNoTip(context, file)
    }

    private fun initMediasSender(savedInstanceState: Bundle?) {
        roomMediasSender = RoomMediasSender(this, messageListFragment,
                ServiceFactory.getInstance().sessionManager.mediaCache)
        // resumeSending runs after restoreState so it sees whatever the saved bundle restored.
        roomMediasSender.restoreState(savedInstanceState)
        roomMediasSender.resumeSending()

        // The voice controller is only wired up when the license enables voice messages. Otherwise
        // the switch button is hidden so the voice input cannot be reached.
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isVoiceMessage()) {
            VoiceRecordController(this, roomMediasSender, keyboard.buttonVoice).also {
                it.setupListeners()
            }
        } else {
            keyboard.voiceSwitchButton.visibility = View.GONE
        }
    }

    private fun forwardEventsAsCombined(events: ArrayList<Event>) {
        // An empty selection opens no forward screen.
        if (events.isEmpty()) return
        val forwardEvents = arrayListOf<Event>()
        val descriptions = arrayListOf<String>()
        events.forEach { event ->
            val copy = event.deepCopy()
            copy.finSenderName = RemarkManager.globalDisplayName(copy.sender)
            forwardEvents.add(copy)
            // Each line reads "<display name>: <label>". Non-text types get a bracketed label such
            // as "[图片]". Text and alert messages fall back to the body, or to "" when there is
            // none. A missing msgtype is treated as "m.text".
            val description = "${RemarkManager.globalDisplayName(event.sender)}: ${getMessageTypeLabel(event.contentAsJsonObject?.get("msgtype")?.asString ?: "m.text") ?: (event.contentAsJsonObject?.get("body")?.asString ?: "")}"
            descriptions.add(description)
        }
        val roomName = RoomUtils.getRoomDisplayName(this, session, room, 2)

        // The suffix is "和" plus the current user's display name only for a direct chat with
        // exactly two joined members. Other direct chats get "". Channels get "频道" and all other
        // rooms get "群". The body then reads "<room name><suffix>的聊天记录".
        val chatPair = if (isDirectChat) {
            if (room.joinedMembers.size == 2) {
                "和${ServiceFactory.getInstance().sessionManager.currentSession!!.myUser.displayname}"
            } else ""
        } else if (room.state.isChannel) {
            "频道"
        } else {
            "群"
        }
        val combineForwardMessage = CombineForwardMessage()
        combineForwardMessage.body = "$roomName${chatPair}的聊天记录"
        combineForwardMessage.events = forwardEvents
        combineForwardMessage.descriptions = descriptions
        ARouter.getInstance().navigation(IForwardManager::class.java)
            .sendForward(this, ForwardCombine(combineForwardMessage.toJson(), roomId))
    }

    private fun showNewMessageBadge(count: Int) {
        findViewById<LinearLayout>(R.id.new_message).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.new_message).tag = "new"
        (findViewById<LinearLayout>(R.id.new_message).layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById<LinearLayout>(R.id.new_message).requestLayout()
        findViewById<ImageView>(R.id.new_message_icon).setImageResource(R.drawable.sdk_ic_chevrons_down)
        findViewById<TextView>(R.id.new_message_text).text = count.toString()

        // The click handler hides the badge and scrolls the list.
        findViewById<LinearLayout>(R.id.new_message).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<LinearLayout>(R.id.new_message).visibility = View.GONE
                messageListFragment?.scrollTop()
            }
        })
    }

    private fun updateWatermark(watermarkConfig: String) {
        // An empty config, a config without "isWaterMark" or one that fails to parse leaves the
        // watermark visibility as it was. Parse errors are caught and only printed.
        if (TextUtils.isEmpty(watermarkConfig)) {
            return
        }
        try {
            val parser = JsonParser()
            val json = parser.parse(watermarkConfig).asJsonObject
            if (!json.has("isWaterMark")) {
                return
            }
            val result = json.get("isWaterMark").asBoolean
            watermarkView.visibility = if (result) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * For a call, the tip is shown with the hider passed in. Otherwise the hider runs directly.
     */
    private fun runOrConfirm(isACall: Boolean, hasSdCardPermission: Boolean) {
        val doAudioTip = AudioTipHider(this)
        val showAudioTip = AudioTipShower(this, hasSdCardPermission, doAudioTip)
        if (isACall) {
            showAudioTip()
        } else {
            doAudioTip()
        }
    }
}
