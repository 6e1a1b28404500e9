/*
 * Coordinates voice and video calls for one room shown in a RoomActivity. startCall chooses
 * between a one-to-one call through the session's calls manager, an alert for encrypted group
 * rooms, or a member picker for group calls, while startCallWithMembers creates a Jitsi widget and
 * opens it through ARouter. init has to run first: it attaches click handlers to the optional call
 * and conference views and subscribes to StartIpCallEvent on the RxBus, which also leads to
 * createCall. A shared MXCallListener calls refreshCallState when a call ends, fails or is
 * answered elsewhere, so the conference view can redraw its widget state.
 */
package com.syvonix.finochatmessage.capture

import android.annotation.SuppressLint
import android.view.View
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.displayUnKnowDeviceDialog
import com.syvonix.finochat.repository.widgets.Widget
import com.syvonix.finochat.repository.widgets.WidgetsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.listener.StartIpCallEvent
import com.syvonix.finochatmessage.chat.ui.RoomActivity
import com.syvonix.finochatmessage.chat.ui.call.view.CallViewBase
import com.syvonix.finochatmessage.chat.ui.call.view.VectorOngoingConferenceCallView
import com.syvonix.finochatmessage.detail.view.RoomMembersActivity
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.okButton
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.call.IMXCall
import org.gallarel.androidsdk.call.MXCallListener
import org.gallarel.androidsdk.crypto.MXCryptoError
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError

class RoomCallController(private val roomActivity: RoomActivity,
                         private val callView: CallViewBase?,
                         private val conferenceView: VectorOngoingConferenceCallView?,
                         private val session: MXSession,
                         private val room: Room,
                         private val roomId: String,
                         private val userId: String) {

    /**
     * A single listener instance is reused for every call it gets attached to. Every callback
     * except onPreviewSizeChanged triggers a refresh that also redraws widgets.
     */
    private val callListener: MXCallListener

    init {
        callListener = object : MXCallListener() {
            override fun onCallEnd(aReasonId: Int) {
                refreshCallState(true)
            }

            override fun onCallError(error: String?) {
                refreshCallState(true)
            }

            override fun onCallAnsweredElsewhere() {
                refreshCallState(true)
            }

            override fun onPreviewSizeChanged(width: Int, height: Int) {
            }
        }
    }

    fun getRoomActivity(): RoomActivity = roomActivity

    /**
     * Starts a one-to-one call in this room. An active call anywhere blocks a second one with a
     * toast, but a null calls manager does not block, because null == true is false.
     */
    private fun createCall(isVideo: Boolean) {
        if (ServiceFactory.getInstance().callsManager?.hasActiveCall() == true) {
            Toast.makeText(roomActivity, R.string.call_in_progress, Toast.LENGTH_SHORT).show()
            return
        }

        // The outcome arrives only through this callback, and success is only logged here.
        session.mCallsManager.createCallInRoom(room.roomId, isVideo, object : ApiCallback<IMXCall> {
            override fun onSuccess(call: IMXCall) {
                Log.i("video", "1.1- CallsManager.createCallInRoom() - onSuccess")
                Log.d("CallHelper", "## startIpCall(): onSuccess")
            }

            override fun onMatrixError(e: MatrixError) {
                Log.w("video", "1.1- CallsManager.createCallInRoom() - onMatrixError ${e.message}")
                Log.e("RoomActivity", "## startIpCall(): onMatrixError Msg=${e.localizedMessage}")
                // An unknown-devices crypto error can be recovered from. The lambda given to the
                // dialog calls createCall again with the same isVideo, which repeats the whole
                // flow, including the active-call guard.
                if (e is MXCryptoError && "UNKNOWN_DEVICES_CODE" == e.errcode) {
                    displayUnKnowDeviceDialog(roomActivity, e) {
                        createCall(isVideo)
                    }
                } else {
                    showCallError(e.localizedMessage)
                }
            }

            override fun onNetworkError(e: Exception) {
                Log.w("video", "1.1- CallsManager.createCallInRoom() - onNetworkError ${e.message}")
                Log.e("RoomActivity", "## startIpCall(): onNetworkError Msg=${e.message}")
                showCallError(e.localizedMessage)
            }

            override fun onUnexpectedError(e: Exception) {
                Log.e("RoomActivity", "## startIpCall(): onUnexpectedError Msg=${e.localizedMessage}")
                showCallError(e.localizedMessage)
            }

            // All three error paths share this helper. runOnUiThread makes sure the toast is shown
            // on the main thread, whichever thread the callback runs on.
            private fun showCallError(message: String) {
                Log.w("video", "1.1- CallsManager.createCallInRoom() - onError $message")
                roomActivity.runOnUiThread {
                    Toast.makeText(roomActivity, roomActivity.getString(R.string.cannot_start_call) + " (${message})", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Opens RoomMembersActivity for a result, passing the room id and a single "join" filter. The
     * last argument is 9 for video and 8 for audio.
     */
    private fun selectCallMembers(isVideo: Boolean) {
        RoomMembersActivity.startForResult(roomActivity,
                "选择参与通话的人",
                roomId,
                5,
                arrayListOf("join"),
                if (isVideo) 9 else 8)
    }

    fun openJitsi(widget: Widget, isVideoCall: Boolean) {
        ARouter.getInstance()
                .build("/finovideochat/jitsi")
                .withSerializable("widgetId", widget)
                .navigation(roomActivity)
    }

    /**
     * Opens the matrix call screen, passing the user id and the call id as string extras.
     */
    fun launchCall(matrixId: String, callId: String) {
        ARouter.getInstance()
                .build("/finovideochat/matrix")
                .withString("matrixId", matrixId)
                .withString("callId", callId)
                .navigation(roomActivity)
    }

    /**
     * 刷新通话状态
     */
    fun refreshCallState(showWidget: Boolean) {
        // Nothing is refreshed while the activity reports that it cannot send messages.
        if (roomActivity.canSendMessage()) {
            val call = ServiceFactory.getInstance().callsManager?.getActiveSingleCall()
            val activeWidget = conferenceView?.getActiveWidget()

            // This condition reduces to "a single call is active and the conference view has no
            // active widget". Only then is callListener attached to the session's call for this
            // room, if there is one.
            if ((call != null || activeWidget != null) && activeWidget == null) {
                session.mCallsManager.getCallWithRoomId(room.roomId)?.addListener(callListener)
            }

            // The call-end callbacks pass true. The conference view's click handler passes false,
            // so the widgets are not redrawn in that case.
            if (showWidget) {
                conferenceView?.refreshWidgetState()
            }
        }
    }

    fun startCallWithMembers(isVideo: Boolean, fromSystemCall: Boolean, members: List<String>?, joinedMembers: List<String>?) {
        // Creates a Jitsi widget for the given invitees, passing the current user id and that
        // user's member name in this room. On success the widget opens through openJitsi, and on
        // any failure its localized message is shown as a toast.
        WidgetsManager.getSharedInstance().createJitsiWidget(session, room, isVideo, fromSystemCall, userId, room.state.getMemberName(userId), members, joinedMembers,
                object : ApiCallback<Widget> {
                    override fun onSuccess(widget: Widget) {
                        openJitsi(widget, isVideo)
                    }

                    override fun onMatrixError(e: MatrixError) {
                        showToast(e.localizedMessage)
                    }

                    override fun onNetworkError(e: Exception) {
                        showToast(e.localizedMessage)
                    }

                    override fun onUnexpectedError(e: Exception) {
                        showToast(e.localizedMessage)
                    }

                    private fun showToast(message: String) {
                        Toast.makeText(roomActivity, message, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Wires up the views and the event bus. Within this class, nothing else attaches the click
     * handlers or subscribes to StartIpCallEvent, so it must be called after construction.
     */
    @SuppressLint("CheckResult")
    fun init() {
        // Matrix Call view
        callView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the single-call view reopens the call screen for the active call, using
                // the current session's user id.
                val call = ServiceFactory.getInstance().callsManager?.getActiveSingleCall()
                        ?: throw callView.dispose()

                val me = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
                val callId = call.callId
                launchCall(me, callId)
            }
        })
        // Jitsi Call view
        conferenceView?.bindSession(session, room)
        // A tap on the conference view only refreshes the call state and does not redraw widgets.
        conferenceView?.setCallClickListener(object : VectorOngoingConferenceCallView.CallClickListener {
            override fun onCallClicked() {
                refreshCallState(false)
            }
        })

        // A StartIpCallEvent posted anywhere on the RxBus starts a one-to-one call here.
        // bindToLifecycle ties the subscription to the activity's lifecycle.
        RxBus.asObservable()
                .filter { it is StartIpCallEvent }
                .cast(StartIpCallEvent::class.java)
                .bindToLifecycle(roomActivity)
                .subscribe {
                    createCall(it.isVideoCall())
                }
    }

    /**
     * Entry point for starting a call. For example, with no active call in a direct room, it goes
     * straight to createCall. In a group room that is not encrypted, it opens the member picker
     * instead.
     */
    fun startCall(isVideo: Boolean) {
        if (ServiceFactory.getInstance().callsManager?.hasActiveCall() == true) {
            Toast.makeText(ServiceFactory.getInstance().sessionManager.applicationContext, R.string.call_in_progress, Toast.LENGTH_SHORT).show()
            return
        }

        // Jitsi call
        WidgetsManager.getSharedInstance().getLatestActiveJitsiWidget(session, room)?.let {
            // The latest Jitsi widget blocks a new call only when its data holds an owner string
            // plus non-empty members and joinedMembers lists. A widget that lacks any of these, or
            // holds them as other types, is ignored and the flow continues.
            val data = it.getWidgetContent().data
            val owner = data?.get("owner") as? String
            val members = data?.get("members") as? List<String>
            val jointMembers = data?.get("joinedMembers") as? List<String>
            if (owner != null && !members.isNullOrEmpty() && !jointMembers.isNullOrEmpty()) {
                Toast.makeText(ServiceFactory.getInstance().sessionManager.applicationContext, R.string.ongoing_call_exists_in_the_room, Toast.LENGTH_SHORT).show()
                return
            }
        }

        // Direct rooms are checked before encryption, so an encrypted direct room still gets a
        // one-to-one call. Only encrypted group rooms get the alert.
        if (RoomSummaryUtils.isDirectRoom(ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler, room.roomId)) {
            createCall(isVideo)
        } else if (room.isEncrypted) {
            roomActivity.alert(Appcompat, "当前是端到端加密房间，暂不支持音视频聊天") {
                iconResource = android.R.drawable.ic_dialog_alert
                okButton {  }
            }.show()
        } else {
            selectCallMembers(isVideo)
        }
    }
}
