package com.syvonix.finochatmessage.chat.ui

import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.repository.matrix.ViewedRoomTracker
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.room.helper.AssistHelper
import com.syvonix.finochatmessage.room.helper.RemindHelper
import com.syvonix.finochatmessage.capture.RoomMediasSender
import com.syvonix.finochatmessage.capture.RoomTypingHelper
import com.syvonix.finochatmessage.chat.listener.ChatRoomListener
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity
import com.syvonix.finochatmessage.model.convo.models.ConvoMessage
import com.google.gson.JsonElement
import org.gallarel.androidsdk.MXDataHandler
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.client.AccountDataRestClient
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.util.JsonUtils

class RoomActivity : BaseActivity(), MessageListFragment.ScrollCallback, MessageListFragment.TimelineEventListener, MessageListFragment.LoadingListener, ChatRoomListener {

    private lateinit var mRoomId: String
    private var eventId: String? = null

    private lateinit var mRoom: Room

    private lateinit var mSession: MXSession

    private var messageListFragment: MessageListFragment? = null

    private lateinit var mRoomMediasSender: RoomMediasSender

    private var mMenuItem: MenuItem? = null

    private var pendingRow: MessageRow? = null

    private var mAssistHelper: AssistHelper? = null
    private lateinit var mRoomTypingHelper: RoomTypingHelper
    lateinit var remindHelper: RemindHelper

    private var hasUnread = false
    private var conferenceCallView: VectorOngoingConferenceCallView? = null

    private var isAtBottom = true
    private var firstVisibleRow = -1
    private var hasEnteredRoom = false

    private val screenshotObserver = object : ContentObserver(Handler()) {

        // Any change seen by this observer only shows an acknowledge-only dialog. It is posted to
        // the UI thread because the callback can arrive off it.
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            runOnUiThread {
                finoDialog.dialog(context = this@RoomActivity) {
                    title(R.string.take_fino_screen_title)
                    message(text = getString(R.string.take_fino_screen_msg))
                    positiveButton {
                        text(R.string.iknow)
                        listener {  }
                    }
                }
            }
        }
    }

    private val eventListener = object : RoomEventListener {
        override fun onHistoryRoomVisibilityUpdated(visibility: String) {
            val roomState = mRoom.state
            val myUserId = mSession.myUserId
            // The menu is rebuilt only for a non-public room the user has joined.
            if (roomState?.isPublic == false && roomState.isJoined(myUserId)) {
                runOnUiThread { invalidateOptionsMenu() }
            }
        }
    }

    private val accountDataListener = MXDataHandler.OnAccountDataChangeListener {
        if (AccountDataRestClient.EVENT_TYPE_NEW_AMOUNT == it) {
            runOnUiThread {
                // Clear the unread flag first, then refresh the count against the room currently
                // being viewed.
                if (hasUnread) {
                    mAssistHelper?.clearUnread()
                    hasUnread = false
                }
                mAssistHelper?.refreshUnread(ViewedRoomTracker.getInstance().viewedRoomId)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_room, menu)
        mMenuItem = menu.findItem(R.id.room_setting).apply {
            setIcon(if (mRoom.state.is_direct) R.drawable.selector_solo else R.drawable.selector_group)

            // This branch hides the settings item and returns early, so the appConfig checks below
            // never run for it.
            if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan() && ServiceFactory.getInstance().options.appType == AppType.RETAIL.value) {
                isVisible = false
                return super.onCreateOptionsMenu(menu)
            }
            val appConfig = ServiceFactory.getInstance().options.appConfig
            if (appConfig.chat.roomSetting) {
                if (mRoom.getRoomTopicProperty().isBotCustomService()) {
                    isVisible = false
                } else if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isSwan() && mRoom.getRoomTopicProperty().isFinoTeam()) {
                    this.isVisible = false
                }
            } else {
                isVisible = false
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The leave-room event is sent only if entering was recorded, but the typing stop is sent
        // every time.
        if (hasEnteredRoom) {
            messageListFragment?.messageSendService?.sendLeaveRoom()
        }
        messageListFragment?.messageSendService?.notifyTypingEvents(false)
        // The room may not be set yet if the activity finished early
        if (::mRoom.isInitialized) {
            mRoom.removeEventListener(eventListener)
        }
        conferenceCallView?.setCallClickListener(null)
        ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.removeOnAccountDataChangeListener(accountDataListener)
    }

    override fun onInitialMessagesLoaded() {
        mAssistHelper?.onMessagesLoaded()

        // Both values are false when the fragment or its timeline is missing. They are true only
        // while the live timeline is shown.
        isAtBottom = messageListFragment?.getEventTimeLine()?.isLiveTimeline ?: false
        onLatestEventDisplayed(messageListFragment?.getEventTimeLine()?.isLiveTimeline ?: false)

        // The latest convo message with a fixed layout is shown as a panel
        val securityMsg = mSession.dataHandler.store.getEarlierMessages(mRoomId, mRoom.state.token, 30)?.chunk?.map {
            JsonUtils.toMessage(it.content)
        }?.reversed()?.firstOrNull { message ->
            message is ConvoMessage && message.layout?.display?.type == "fixed"
        }
        (securityMsg as? ConvoMessage)?.let { showConvoPanel(it, false) }

        // Dispatch text becomes a plain text message flagged isFromDispatch. Any other tag is
        // parsed as JSON, so malformed text makes gson throw.
        val message = lazyTag?.let {
            if (isFromDispatch) {
                val message = Message()
                message.body = it
                message.msgtype = Message.MSGTYPE_TEXT
                message.extra = mapOf("isFromDispatch" to true)
                message
            } else {
                val json = gson.fromJson(it, JsonElement::class.java)
                JsonUtils.toMessage(json)
            }
        }

        message?.let { messageListFragment?.messageSendService?.send(it) }
        // The pending row goes in at the index of the row for eventId, which pushes that row down
        // one place. If no row matches, pendingRow is kept and nothing is inserted.
        if (eventId != null && pendingRow != null) {
            val adapter = messageListFragment?.messageAdapter
            val rows = adapter?.rows
            val position = rows?.indexOfFirst { it.event.eventId == eventId }
            if (position != null && position >= 0) {
                adapter.insertRow(position, pendingRow!!)
                pendingRow = null
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val roomId = intent.getStringExtra("roomId")
        // A different room, or any target eventId, rebuilds the screen. The same room with no
        // eventId only swaps the stored intent.
        if (roomId != mRoomId
                || intent.getStringExtra("eventId") != null) {
            recreate()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.room_setting) {
            RoomDetailActivity.launcher.start(this, mRoomId)
            StatisticsManager.onEvent("click", "msg_list_chatdetail", arrayOf("id" to mRoomId))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // While the screen is paused, no room counts as being viewed.
        ViewedRoomTracker.getInstance().viewedRoomId = null
        ViewedRoomTracker.getInstance().matrixId = null
        mRoomTypingHelper.stopTyping()
        conferenceCallView?.removeWidgetListener()
        // The observer is unregistered only while the screenshot feature is on.
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isTakeScreen()) {
            contentResolver.unregisterContentObserver(screenshotObserver)
        }
        w.a.e.a.a(this)
        hasUnread = false
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mRoomMediasSender.restoreState(savedInstanceState)
        // The saved scroll row is reused only when the state belongs to this room; otherwise
        // firstVisibleRow stays -1.
        if (mRoomId == savedInstanceState.getString("roomId")) {
            firstVisibleRow = savedInstanceState.getInt("FIRST_VISIBLE_ROW", -1)
        }
    }

}
