/*
 * Decides which timeline events a chat room shows, acting as the display strategy that the SDK's
 * Injection interface calls through isDisplayableEvent. Each event first goes to the chat room
 * manager's event handler, and a non-null answer from it wins. Otherwise, room-state rules and
 * dispatch-room rules may hide the event, and a per-type check then decides. The private helpers
 * scan the room's stored m.modular.swan.dispatch_filter events, newest first. lastEndFilter
 * supplies the timestamp at or before which a dispatch room hides events.
 */
package com.syvonix.finochat.repository.matrix

import android.annotation.SuppressLint
import android.text.TextUtils
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerserviceapi.DispatchState
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomState
import org.gallarel.androidsdk.rest.model.BaseConvoMessage
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.util.EventDisplay
import org.gallarel.androidsdk.util.Injection
import org.gallarel.androidsdk.util.JsonUtils
import kotlin.math.min

/**
 * The object keeps a Context in mContext, which would otherwise trigger the static-field-leak lint
 * warning.
 */
@SuppressLint("StaticFieldLeak")
object EventDisplayStrategy : Injection.IEventDisplayStrategy {

    /**
     * Read once, when the object is first accessed, so the session manager must already have its
     * application context by then.
     */
    private val mContext = ServiceFactory.getInstance().sessionManager.applicationContext
    private val TAG = EventDisplayStrategy::class.java.simpleName
    private fun lastEndFilter(room: Room?): Long? {
        val roomMsg = room?.store?.getRoomMessages(room.roomId)
        val cmds = roomMsg?.filter {
            it.type == "m.modular.swan.dispatch_filter"
        }.orEmpty()

        // Newest first, so the first qualifying END filter found is the latest one, and its
        // timestamp is returned at once.
        cmds.sortedByDescending { it.originServerTs }.forEach { event ->
            val json = event.content ?: return@forEach

            val obj = json.asJsonObject
            val filter = obj.get("filter").asString
            val dispatchState = obj.get("dispatchState").asString
            val acceptRoomId = obj.get("acceptRoomId")?.asString
            // An END that was ACCEPTED with acceptRoomId equal to this room is passed over, and
            // the scan moves on to older filters.
            if (filter == "END" && dispatchState == DispatchState.ACCEPTED.name
                && acceptRoomId == room?.roomId
            ) {
                //skip
                return@forEach
            } else if (filter == "END") {
                return event.originServerTs
            }
            // Reached only for filters other than END, which are logged and ignored.
            Log.e(TAG, "eventId: ${event.eventId},timestamp: ${event.originServerTs}, filter: $filter")
        }

        // Null when no qualifying END exists, so the caller applies no cutoff.
        return null
    }

    /**
     * return List of orderId
     */
    private fun orderIdFilters(room: Room?): List<String> {
        val roomMsg = room?.store?.getRoomMessages(room.roomId)
        val cmds = roomMsg?.filter {
            it.type == "m.modular.swan.dispatch_filter"
        }.orEmpty()

        val sortedCmds = cmds.sortedByDescending { it.originServerTs }
        val registerOrderIdList = mutableListOf<String>()

        sortedCmds.forEach { event ->
            val json = event.content ?: return@forEach

            val obj = json.asJsonObject
            val filter = obj.get("filter").asString
            val dispatchState = obj.get("dispatchState").asString
            val acceptRoomId = obj.get("acceptRoomId")?.asString
            val orderId = obj.get("orderId")?.asString
            if (filter == "END" && dispatchState == DispatchState.ACCEPTED.name
                && acceptRoomId == room?.roomId
            ) {
                //skip
                return@forEach
            } else {
                // Only END filters that carry an orderId contribute, listed from newest to oldest.
                if (filter == "END" && orderId != null) {
                    registerOrderIdList.add(orderId)
                }
            }
            Log.e(TAG, "eventId: ${event.eventId},timestamp: ${event.originServerTs}, filter: $filter")
        }

        return registerOrderIdList
    }

    /**
     * return List of time filter
     */
    private fun timeFilters(room: Room?): List<Pair<Long, Long>> {
        (room?.store?.getRoomMessages(room.roomId) ?: emptyList()).forEach {
            // Dumps every stored room message to the log before filtering.
            Log.e(TAG, it.toString())
        }
        val roomMsg = room?.store?.getRoomMessages(room.roomId)
        val cmds = roomMsg?.filter {
            it.type == "m.modular.swan.dispatch_filter"
        }.orEmpty()

        val sortedCmds = cmds.sortedByDescending { it.originServerTs }

        val startTimes = mutableListOf<Long>()
        val endTimes = mutableListOf<Long>()

        sortedCmds.forEach { event ->
            val json = event.content ?: return@forEach

            val obj = json.asJsonObject
            val filter = obj.get("filter").asString
            val dispatchState = obj.get("dispatchState").asString
            val acceptRoomId = obj.get("acceptRoomId")?.asString
            if (filter == "END" && dispatchState == DispatchState.ACCEPTED.name
                && acceptRoomId == room?.roomId
            ) {
                //skip
                return@forEach
            } else {
                // Walking newest to oldest, a non-END filter is kept as a start only after some
                // END has been seen, so starts with no later END are dropped.
                if (filter == "END") {
                    endTimes.add(event.originServerTs)
                } else if (endTimes.isNotEmpty()) {
                    startTimes.add(event.originServerTs)
                }
            }
            Log.e(TAG, "eventId: ${event.eventId},timestamp: ${event.originServerTs}, filter: $filter")
        }

        val hiddenTimers = mutableListOf<Pair<Long, Long>>()
        // Starts and ends are paired by index. For example, END@300, START@200, END@100 and
        // START@50 give ends [300,100] and starts [200,50], which yield (200,300) and (50,100).
        val sortSize = min(startTimes.size, endTimes.size)
        for (index in 0 until sortSize) {
            if (startTimes[index] < endTimes[index]) {
                hiddenTimers.add(Pair(startTimes[index], endTimes[index]))
            }
        }
        // An END left without a start becomes a range from 0. For example, a single END@300 gives
        // (0,300), and END@300, END@250, START@100 add (0,250) after (100,300).
        if (endTimes.size > startTimes.size) {
            hiddenTimers.add(Pair(0L, endTimes[startTimes.size]))
        }
        return hiddenTimers
    }

    override fun isDisplayableEvent(event: Event, roomState: RoomState): Boolean {
        val eventType = event.type
        // The room may be null when there is no current session or the room is unknown. The later
        // room-based checks are then skipped.
        val room = ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler?.getRoom(roomState.roomId)

        // A non-null verdict from the external handler overrides every rule below.
        ServiceFactory.getInstance().chatRoomManager.roomEventHandler?.isDisplayableEvent(event, roomState)?.let {
            return it
        }
        if (eventType in listOf(Event.EVENT_TYPE_STATE_ROOM_NAME, Event.EVENT_TYPE_STATE_ROOM_MEMBER, Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS)) {
            room?.also {
                if (getRoomTopicProperty(room).custService?.type == "dispatch") return false
                // Membership notices are hidden when the room's power levels set
                // hide_in_out_channel_notice. Name and power-level changes are not affected by
                // this flag.
                if (room.state.powerLevels?.hide_in_out_channel_notice == true && eventType == Event.EVENT_TYPE_STATE_ROOM_MEMBER) {
                    return false
                }
            }
        }
        // In dispatch rooms under a license with the isSwan feature, every event at or before the
        // latest END filter is hidden. Equality counts as hidden.
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService()
                .feature.isSwan &&
            (room?.let { getRoomTopicProperty(it)?.custService?.type } == "dispatch")
        ) {
            lastEndFilter(room)?.also {
                if (event.originServerTs <= it) {
                    return false
                }
            }
        }
        return when (eventType) {
            Event.EVENT_TYPE_STATE_ROOM_MEMBER -> {
                // A member event is shown only if EventDisplay renders some text for it.
                !TextUtils.isEmpty(EventDisplay(mContext, event, roomState).textualDisplay)
            }
            Event.EVENT_TYPE_MESSAGE_ENCRYPTED, Event.EVENT_TYPE_MESSAGE_ENCRYPTION -> {
                val display = EventDisplay(mContext, event, roomState)
                // An encrypted event needs both content fields and non-empty rendered text.
                event.hasContentFields() && display.textualDisplay.isNotEmpty()
            }
            "m.call.invite", "m.call.hangup", "m.call.answer" -> true
            Event.EVENT_TYPE_MESSAGE -> {
                val msg = JsonUtils.toMessage(event.content)
                // Convo replies are shown unless they are explicitly flagged hide.
                if (msg.msgtype == "fc.convo.reply") {
                    return (msg as BaseConvoMessage).hide != true
                } else if (msg.msgtype == "fc.convo.ui") {
                    val contentObj = event.content.asJsonObject
                    val layout = contentObj?.get("layout")?.asJsonObject
                    val layoutType = layout?.get("type")?.asString
                    val displayType = layout?.get("display")?.asJsonObject?.get("type")?.asString

                    // A convo UI message is shown only when its layout type is not "assist" and
                    // its display type is "inplace" or "replace". A missing layout therefore hides
                    // it.
                    return !listOf("assist").contains(layoutType) && listOf("inplace", "replace").contains(displayType)
                } else if (msg.extra?.get("noticeType") == "COMPLIANCE") {
                    //合规消息紧聊不需要展示
                    return false
                } else if (ServiceFactory.getInstance().options.appType == AppType.RETAIL.value && msg.extra?.get("retailVisible") == false) {
                    // 零售端隐藏 retailVisible 为 false 的消息
                    return false
                } else if (ServiceFactory.getInstance().options.appType == AppType.STAFF.value && (if (msg.extra != null) {
                        // The staff check matches only an explicit false, so a missing
                        // staffVisible key keeps the message visible.
                        msg.extra["staffVisible"]
                    } else {
                        null
                    }) == false) {
                    // 员工端隐藏 staffVisible 为 false 的消息
                    return false
                }
                // Ordinary messages need a non-empty body.
                !TextUtils.isEmpty(msg.body)
            }
            "m.modular.swan.dispatch" -> true
            Event.EVENT_TYPE_REDACTION -> true
            // Name and power-level events that got past the earlier checks are shown only when
            // they render text.
            Event.EVENT_TYPE_STATE_ROOM_NAME, Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS -> {
                !TextUtils.isEmpty(EventDisplay(mContext, event, roomState).textualDisplay)
            }
            else -> {
                //not displayable event type
                false
            }
        }
    }
}
