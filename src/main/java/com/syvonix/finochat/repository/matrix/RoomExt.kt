/*
 * Extension functions and properties on Room, RoomSummary and MXSession that answer membership and
 * permission questions, resolve display names, and defer work until a room is ready. Many of them
 * read the current session from ServiceFactory's session manager, so they expect a logged-in
 * session; those using `!!` on it throw without one. Waiting for readiness comes in two forms: a
 * Handler polling loop and a one-shot MXEventListener that removes itself. The crypto helper marks
 * reported devices as known but unverified, then calls sendAnyway after the last callback returns.
 */
package com.syvonix.finochat.repository.matrix

import android.content.Context
import android.os.Handler
import com.syvonix.finochat.services.ServiceFactory
import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.crypto.MXCryptoError
import org.gallarel.androidsdk.crypto.data.MXDeviceInfo
import org.gallarel.androidsdk.crypto.data.MXUsersDevicesMap
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.listeners.MXEventListener
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.RoomMember
import org.gallarel.androidsdk.util.JsonUtils

fun MXSession?.canEnterRoom(roomId: String? = null): Boolean {
    return this?.dataHandler?.store?.getRoom(roomId)?.canEnter() ?: false
}

/**
 * A direct room needs at least two members, all with membership "join"; for example, members
 * [join, invite] give false. Any other room is enterable only when the current user's id is among
 * joinedMembers, and a null list gives false.
 */
fun Room?.canEnter(): Boolean {
    if (this == null) return false
    if (RoomSummaryUtils.isDirectRoom(ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler, roomId)) {
        val list = members?.takeIf { it.size >= 2 } ?: return false
        list.forEach {
            if (it.membership != "join") return false
        }
        return true
    }
    var flag = false
    joinedMembers?.map {
        it.userId
    }?.let {
        if (it.contains(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)) {
            flag = true
        }
    }
    return flag
}

/**
 * Looks the room up in the current session's store; a null receiver passes a null roomId, and a
 * null name from RoomUtils becomes "".
 */
fun RoomSummary?.getRoomDisplayName(): String {
    val s = RoomUtils.getRoomDisplayName(
        ServiceFactory.getInstance().sessionManager.applicationContext,
        ServiceFactory.getInstance().sessionManager.currentSession,
        ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.store.getRoom(this?.roomId)
    )
    return s ?: ""
}

/**
 * Same lookup, but against the given session's store instead of the current one.
 */
fun RoomSummary?.getRoomDisplayName(session: MXSession): String {
    val s = RoomUtils.getRoomDisplayName(
        ServiceFactory.getInstance().sessionManager.applicationContext,
        session,
        session.dataHandler.store.getRoom(this?.roomId)
    )
    return s ?: ""
}

val Room.directUserId: String?
    get() = RoomUtils.getDirectChatUserId(state, ServiceFactory.getInstance().sessionManager.currentSession?.myUserId)

/**
 * Returns the first joined member other than the current user, or null when there is none.
 */
val Room.anotherMember: RoomMember?
    get() = this.members.find {
        it.userId != ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId && it.membership == "join"
    }

/**
 * Checks isReady every 100 ms on a Handler bound to the calling thread's Looper, so it must be
 * called on a Looper thread; the action runs on the first ready check, and polling has no timeout.
 */
fun Room.waitReady(action: Room.() -> Unit) {
    val handler = Handler()
    // lateinit lets the Runnable post itself again.
    lateinit var runnable: Runnable
    runnable = Runnable {
        if (this.isReady) {
            action()
        } else {
            handler.postDelayed(runnable, 100)
        }
    }
    runnable.run()
}

/**
 * Reads true only when events_default is exactly 100; for example, 50 reads false. The setter
 * writes 100 or 0 into the local state, then sends the power levels with updateUserPowerLevels and
 * ignores the result.
 */
var Room.isBanTalk: Boolean
    get() {
        val powerLevels = state.powerLevels ?: return false
        return powerLevels.events_default == 100
    }
    set(value) {
        val powerLevels = state.powerLevels
        powerLevels?.events_default = if (value) 100 else 0
        state.powerLevels = powerLevels
        this.updateUserPowerLevels(null, 0, SimpleApiCallback())
    }

fun Room.isAdmin(): Boolean {
    return RoomUtils.isAdmin(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, this)
}

/**
 * Secret rooms use their own enable_watermark flag. Other rooms show a watermark whenever the app
 * config forbids changing it, and otherwise defer to RoomUtils.isWatermark.
 */
fun Room.isWaterMark(): Boolean {
    return if (this.state.is_secret) {
        this.state.enable_watermark
    } else {
        !ServiceFactory.getInstance().options.appConfig.watermark.watermarkChangeable || RoomUtils.isWatermark(this)
    }
}

/**
 * Returns null when the store holds no messages for the room, or when no member event shows the
 * current user joining; otherwise returns the latest such event by originServerTs.
 */
fun MXSession?.getLatestJoinRoomEvent(roomId: String? = null): Event? {
    val events = this?.dataHandler?.getStore(roomId)?.getRoomMessages(roomId)
        ?: return null
    return events.filter {
        it.type == "m.room.member"
    }.filter {
        val eventContent = JsonUtils.toEventContent(it.contentAsJsonObject)
        "join" == eventContent.membership && it.sender == ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
    }.maxBy { it.originServerTs }
}

fun Room?.canKickMember(myUserId: String?, userId: String?): Boolean {
    val powerLevels = this?.state?.powerLevels ?: return false
    val myLevel = powerLevels.getUserPowerLevel(myUserId)
    val memberLevel = powerLevels.getUserPowerLevel(userId)
    // The comparison is strict, so equal levels such as 50 against 50 cannot kick; a null room or
    // null power levels also give false.
    return myLevel > memberLevel
}

fun Room.isFriendsInDirectRoom(): Boolean {
    // Exactly two joined members; a null list gives false.
    return this.joinedMembers?.size == 2
}

/**
 * 房间已就绪时直接执行 action，否则监听房间事件，待房间就绪后再执行
 */
fun MXSession.waitRoomReady(roomId: String, action: () -> Unit) {
    if (dataHandler.getRoom(roomId)?.isReady == true) {
        action()
        return
    }
    // The callbacks fire for any room id and each one re-checks the target room. The listener
    // stays registered until the room becomes ready or is left.
    dataHandler.addListener(object : MXEventListener() {
        override fun onNewRoom(roomId: String) {
            tryEnterRoom()
        }

        override fun onJoinRoom(roomId: String?) {
            tryEnterRoom()
        }

        override fun onRoomFlush(roomId: String?) {
            tryEnterRoom()
        }

        // Leaving the target room drops the listener without running the action.
        override fun onLeaveRoom(leftRoomId: String?) {
            if (leftRoomId == roomId) {
                dataHandler.removeListener(this)
            }
        }

        private fun tryEnterRoom() {
            if (dataHandler.getRoom(roomId)?.isReady == true) {
                dataHandler.removeListener(this)
                action()
            }
        }
    })
}

fun displayUnKnowDeviceDialog(context: Context, mxCryptoError: MXCryptoError, sendAnyway: () -> Unit) {
    // Flattens every device of every user named in the error's device map.
    val mExceptionData = mxCryptoError.mExceptionData as MXUsersDevicesMap<MXDeviceInfo>

    val devices = mExceptionData.userIds
        .flatMap { userId ->
            mExceptionData.getUserDeviceIds(userId)
                .map {
                    mExceptionData.getObject(it, userId)
                }
        }
    // This copy tracks pending callbacks; each result, success or error, removes its device, so
    // sendAnyway runs once, after the last response. With no devices, sendAnyway is not called.
    val unVerifiedDevices = devices.toMutableList()
    devices.forEach { device ->
        ServiceFactory.getInstance().sessionManager.currentSession!!.let { session ->
            // mark the device as known, leaving it unverified
            session.crypto.setDeviceVerification(MXDeviceInfo.DEVICE_VERIFICATION_UNVERIFIED,
                device.deviceId,
                device.userId,
                object : ApiCallback<Void> {
                    override fun onSuccess(info: Void?) {
                        onDone()
                    }

                    override fun onNetworkError(e: java.lang.Exception?) {
                        onDone()
                    }

                    override fun onMatrixError(e: MatrixError?) {
                        onDone()
                    }

                    override fun onUnexpectedError(e: java.lang.Exception?) {
                        onDone()
                    }

                    private fun onDone() {
                        unVerifiedDevices.remove(device)
                        if (unVerifiedDevices.isEmpty()) sendAnyway()
                    }
                }
            )
        }
    }
}

val Room.isServiceRoom: Boolean
    get() = this.getRoomTopicProperty().custService?.type == "dispatch"

/**
 * Leaves every dispatch room that has no staff id and whose order id is empty or is closed; the
 * leave results are ignored.
 */
fun MXSession.leaveEmptyDispatchRoom() {
    dataHandler.store.summaries.map { dataHandler.getRoom(it.roomId) }.filter {
        val custServiceTopic = it.getRoomTopicProperty().custService
        custServiceTopic != null &&
            custServiceTopic.type == "dispatch" &&
            (custServiceTopic.orderId.isNullOrEmpty() || custServiceTopic.isClosed == true) &&
            custServiceTopic.staffId.isNullOrEmpty()
    }.forEach {
        it.leave(object : SimpleApiCallback<Void>() {
            override fun onSuccess(info: Void?) {
            }
        })
    }
}
