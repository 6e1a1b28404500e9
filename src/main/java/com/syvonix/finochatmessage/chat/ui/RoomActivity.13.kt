package com.syvonix.finochatmessage.chat.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.matrix.getRoomTopicProperty
import com.syvonix.finochat.repository.matrix.ViewedRoomTracker
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.EventStreamService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.capture.GlobalCommandHelper
import com.syvonix.finochatmessage.capture.ReadMarkerManager
import com.syvonix.finochatmessage.capture.RoomAttachLauncher
import com.syvonix.finochatmessage.capture.RoomCallController
import com.syvonix.finochatmessage.capture.RoomMediasSender
import com.syvonix.finochatmessage.capture.UrlPreviewHelper
import com.syvonix.finochatmessage.chat.listener.EditTextProvider
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finocustomerserviceapi.DispatchState
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.db.MXLatestChatMessageCache
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message
import sj.keyboard.widget.EmoticonsEditText

class RoomActivity : BaseActivity(), MessageListFragment.ScrollCallback, MessageListFragment.TimelineEventListener, MessageListFragment.LoadingListener, EditTextProvider {

    private var hasUnread = false

    private lateinit var mUserId: String
    private lateinit var mRoomId: String
    private var mCallId: String? = null
    private lateinit var mRoom: Room

    private lateinit var mSession: MXSession

    private lateinit var mLatestChatMessageCache: MXLatestChatMessageCache

    private var messageListFragment: MessageListFragment? = null

    private lateinit var mRoomMediasSender: RoomMediasSender
    private var mAssistHelper: ReadMarkerManager? = null

    private lateinit var mUrlHelper: UrlPreviewHelper

    private var conversationHelper: RoomAttachLauncher? = null
    private lateinit var mCallHelper: RoomCallController
    private var mEventHandler: GlobalCommandHelper? = null

    private lateinit var mEditText: EmoticonsEditText

    private var conferenceCallView: VectorOngoingConferenceCallView? = null

    private var hasEnteredRoom = false

    private var firstVisibleRow = -1

    private var historyLoaded = false

    override fun onResume() {
        super.onResume()
        hasUnread = true
        ViewedRoomTracker.getInstance().setMatrixId(mUserId)
        ViewedRoomTracker.getInstance().viewedRoomId = mRoomId

        // Membership and existence checks run only once the room is ready. A room that is not
        // ready yet passes through untouched.
        if (mRoom.isReady) {
            if (mRoom.getMember(mUserId) == null) {
                finish()
                return
            }

            if (!mSession.getDataHandler().doesRoomExist(mRoomId)) {
                finish()
                return
            }

        }

        // show the latest message as draft only
        val latestInput = mLatestChatMessageCache.getLatestText(this, mRoomId)

        // Restoring the draft sets historyLoaded and suspends URL preview for the duration of the
        // text change, so listeners can tell a restored draft from typing. Both flags are cleared
        // right after.
        if (latestInput != mEditText.text.toString()) {
            historyLoaded = true
            mUrlHelper.isSuspended = true

            // Clearing and then appending leaves the cursor at the end of the restored draft.
            mEditText.setText("")
            mEditText.append(latestInput)

            historyLoaded = false
            mUrlHelper.isSuspended = false
        }

        EventStreamService.cancelNotificationsForRoomId(mUserId, mRoomId)

        refreshUi()

        updateTitle()

        // Requires messageListFragment to be set before the first onResume, or this throws.
        messageListFragment!!.refreshMessageList()

        // A saved row is consumed once and reset to -1, so later resumes do not scroll again. A
        // value of 0 or -1 schedules no scroll.
        if (firstVisibleRow > 0) {
            messageListFragment!!.pendingScrollPosition = firstVisibleRow
            firstVisibleRow = -1
        }

        // close the screen if the room is being left or no longer exists
        if (!mRoom.isLeaving) {
            if (!mSession.getDataHandler().doesRoomExist(mRoomId)) {
                finish()
            }
        } else {
            finish()
        }

        mAssistHelper?.registerListener()

        val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature()
        if (feature.isTakeScreen()) {
            // The register time is stamped before the observer is attached, so the observer can
            // compare image times against the moment watching began.
            screenshotObserver.setRegisterTime(System.currentTimeMillis())
            contentResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true, screenshotObserver
            )
        }

        // hasEnteredRoom limits the enter-room signal, typing notification, statistics event and
        // local notices to the first resume of this activity instance.
        if (!hasEnteredRoom) {
            messageListFragment?.messageSendService?.sendEnterRoom()

            messageListFragment?.messageSendService?.notifyTypingEvents(true)

            hasEnteredRoom = true

            StatisticsManager.onEvent("done", "msg_list_enterroom", "id" to mRoomId)

            if (FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isSwan()) {
                if (ServiceFactory.getInstance().options.appType == AppType.RETAIL.value) {
                    if (getDispatchInfo().isNullOrEmpty()) {
                        val custType = mRoom.getRoomTopicProperty().custService?.type
                        val staffId = mRoom.getRoomTopicProperty().custService?.staffId
                        if (custType == "dispatch" && staffId.isNullOrEmpty()) {
                            // local notice with the consult hint
                            val consultMessage = Message().apply {
                                msgtype = "m.notice"
                                body = ServiceFactory.getInstance().options.appConfig.swan.consultHint
                            }
                            val consultEvent = Event(consultMessage, mSession.myUserId, mRoomId).apply {
                                // Local notices use the DispatchState name as their eventId, so
                                // each notice row is identified by the state it belongs to.
                                eventId = DispatchState.NONE.name
                            }
                            messageListFragment?.adapter?.addRow(MessageRow(consultEvent, mRoom.state))

                            if (getDispatchState() == DispatchState.DISPATCHING) {
                                // local notice with the chosen question type
                                val selectedMessage = Message().apply {
                                    msgtype = "m.notice"
                                    body = "\u4f60\u5df2\u9009\u62e9${ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getSwanContent("questionType")}"
                                }
                                val selectedEvent = Event(selectedMessage, mSession.myUserId, mRoomId).apply {
                                    eventId = DispatchState.SELECTED.name
                                }
                                messageListFragment?.adapter?.addRow(MessageRow(selectedEvent, mRoom.state))
                            }
                        }
                        // This is checked apart from the block above, so the matching hint can
                        // appear even when the room topic's service type is not "dispatch".
                        if (getDispatchState() == DispatchState.DISPATCHING && shouldShowMatchingHint() && staffId.isNullOrEmpty()) {
                            val matchingMessage = Message().apply {
                                msgtype = "m.notice"
                                body = "\u6b63\u5728\u4e3a\u60a8\u5339\u914d\u670d\u52a1\u4eba\u5458\uff0c\u8bf7\u7a0d\u540e\u2026"
                            }
                            val matchingEvent = Event(matchingMessage, mSession.myUserId, mRoomId).apply {
                                eventId = DispatchState.DISPATCHING.name
                            }
                            // Unlike the other notices, which are added with addRow, the matching
                            // hint is inserted with insertRow on the UI thread.
                            runOnUiThread {
                                messageListFragment?.adapter?.insertRow(MessageRow(matchingEvent, mRoom.state))
                            }
                        }
                    }
                }
            }
        }

        // The pending call id is used once and then cleared, so a later resume does not relaunch
        // the call.
        mCallId?.let {

            var activeCall = ServiceFactory.getInstance()
                .getCallsManager()
                ?.getActiveSingleCall()

            // Launches only when no single call is active, or when the active one is this same
            // call.
            if (activeCall == null || activeCall.callId == it) {
                mCallHelper.launchCall(mSession.myUserId, it)
            }
            mCallId = null
        }

        conferenceCallView?.addWidgetListener()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        mRoomMediasSender.saveState(savedInstanceState)

        // Stores the first visible row under "FIRST_VISIBLE_ROW". This needs the fragment to exist
        // when state is saved.
        savedInstanceState.putInt("FIRST_VISIBLE_ROW", messageListFragment!!.layoutManager.findFirstVisibleItemPosition())
        savedInstanceState.putString("roomId", mRoomId)
    }

    /**
     * Swipe-back is disabled whenever the license feature reports Swan.
     */
    override fun slideBackDisable() =
        FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isSwan()

    companion object Launcher {

        // callId and eventId are put even when null. Clear-top is on by default, so an existing
        // RoomActivity above other screens is reused rather than stacked.
        fun buildIntent(
            context: Context,
            roomId: String,
            callId: String? = null,
            eventId: String? = null,
            clearTop: Boolean = true
        ): Intent {
            return Intent(context, RoomActivity::class.java)
                .putExtra("roomId", roomId)
                .putExtra("callId", callId)
                .putExtra("eventId", eventId)
                .apply {
                    if (clearTop) {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                }
        }

        // Never passes a callId, so rooms started this way launch no call on resume.
        fun start2(
            context: Context,
            roomId: String,
            eventId: String? = null,
            clearTop: Boolean = true
        ) {

            context.startActivity(buildIntent(context = context, roomId = roomId, eventId = eventId, clearTop = clearTop))
        }
    }


}
