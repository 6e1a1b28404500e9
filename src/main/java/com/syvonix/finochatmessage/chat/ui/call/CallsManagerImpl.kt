package com.syvonix.finochatmessage.chat.ui.call

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.repository.widgets.Widget
import com.syvonix.finochat.repository.widgets.WidgetsManager
import com.syvonix.finochat.router.RouterMap
import com.syvonix.finochat.services.ICallsManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.call.IMXCall
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback
import org.gallarel.androidsdk.rest.model.Event

/**
 * The calls manager. This build has no media engine: one-to-one calls never start (the SDK's
 * MXCallsManager refuses them), so there is never an active single call. Group calls are Jitsi
 * widgets of the room (WidgetsManager): joining adds the user to the widget's joinedMembers and
 * opens the conference screen, hanging up takes the user out again, and the owner's hang-up ends
 * the widget.
 */
@Route(path = RouterMap.VIDEOCHAT_CALL_MANAGER)
class CallsManagerImpl : ICallsManager {

    private val listeners = HashMap<MXSession, MXEventListener>()

    /** The conference this user is in, if any. */
    private var joinedWidget: Widget? = null

    override fun init(context: Context?) {}

    override fun hasActiveCall(): Boolean = getActiveSingleCall() != null || joinedWidget != null

    override fun checkDeadSingleCalls() {}

    override fun getActiveSingleCall(): IMXCall? = null

    override fun isFloatingWindowShowing(): Boolean = false

    override fun getSingleCallIntent(context: Context, callId: String, callerId: String): Intent =
        Intent().putExtra("callId", callId).putExtra("matrixId", callerId)

    override fun hangUpSingleCall(roomId: String) {}

    /** Ends the room's conference if this user owns it, else takes the user out of it. */
    override fun hangUpJitSiCall(roomId: String?, callId: String?) {
        val inRoom = roomId ?: joinedWidget?.roomId ?: return
        if (joinedWidget?.roomId == inRoom) joinedWidget = null
        val session = ServiceFactory.getInstance().sessionManager?.currentSession ?: return
        val room = session.dataHandler.getRoom(inRoom, false) ?: return
        val widget = WidgetsManager.getSharedInstance().getLatestActiveJitsiWidget(session, room) ?: return
        val data = widget.getWidgetContent().data ?: return
        val me = session.myUserId
        val newData = when {
            data["owner"] == me -> null
            me in joined(data) -> data + ("joinedMembers" to joined(data) - me)
            else -> return
        }
        WidgetsManager.getSharedInstance().updateWidget(session, widget, newData, SimpleApiCallback())
    }

    override fun addSession(session: MXSession) {
        synchronized(listeners) {
            if (listeners.containsKey(session)) return
            val listener = object : MXEventListener() {
                override fun onLiveEvent(event: Event, roomState: RoomState?) {
                    WidgetsManager.onWidgetUpdate(event)?.let { onJitsiCallUpdate(it) }
                }
            }
            listeners[session] = listener
            session.dataHandler.addListener(listener)
        }
    }

    override fun removeSession(session: MXSession) {
        synchronized(listeners) { listeners.remove(session) }?.let { session.dataHandler.removeListener(it) }
    }

    override fun onPreparingToLeaveRoom(roomId: String?) {
        hangUpJitSiCall(roomId)
    }

    override fun onRoomOwnerKickMember(roomId: String?, kickMemberId: String?) {
        val session = ServiceFactory.getInstance().sessionManager?.currentSession ?: return
        val room = session.dataHandler.getRoom(roomId ?: return) ?: return
        val widget = WidgetsManager.getSharedInstance().getLatestActiveJitsiWidget(session, room) ?: return
        val data = widget.getWidgetContent().data ?: return
        if (kickMemberId == null || kickMemberId !in joined(data)) return
        WidgetsManager.getSharedInstance().updateWidget(session, widget,
            data + ("joinedMembers" to joined(data) - kickMemberId), SimpleApiCallback())
    }

    override fun onJitsiCallUpdate(widget: Widget) {
        val current = joinedWidget ?: return
        if (current.widgetId != widget.widgetId) return
        // Ended, or this user was taken out of it: the user is no longer in the conference.
        val myId = ServiceFactory.getInstance().sessionManager?.currentSession?.myUserId
        val data = widget.getWidgetContent().data
        joinedWidget = if (data == null || myId !in joined(data)) null else widget
    }

    override fun joinJitsiCall(widget: Widget) {
        val session = ServiceFactory.getInstance().sessionManager?.currentSession ?: return
        addSession(session)
        val data = widget.getWidgetContent().data ?: return
        val me = session.myUserId
        joinedWidget = widget
        if (me !in joined(data)) {
            WidgetsManager.getSharedInstance().updateWidget(session, widget,
                data + ("joinedMembers" to joined(data) + me), SimpleApiCallback())
        }
        Log.d(TAG, "join ${widget.widgetId}")
        ARouter.getInstance().build(RouterMap.VIDEOCHAT_GROUP_ACTIVITY).withSerializable("widgetId", widget).navigation()
    }

    private fun joined(data: Map<String, Any>): List<String> =
        (data["joinedMembers"] as? List<*>)?.filterIsInstance<String>() ?: emptyList()

    companion object {
        private const val TAG = "CallsManagerImpl"
    }
}
