/*
 * Gives room lookup, room creation, message sending and push-notification handling through the
 * session manager's current session. It also keeps an in-memory list of custom summaries, their
 * listener and a flag for placing them at the top. Any change to that list makes the badge manager
 * reload message counts. Methods that dereference the session with !! throw when no session is
 * current, while getRoom and getCurrentSession return null instead. createRoom chains asynchronous
 * calls and forwards every failure unchanged to the caller's callback.
 */
package com.syvonix.finchat

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.content.Context

import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.repository.matrix.RoomSummaries
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.IChatRoomManager
import com.syvonix.finochat.sdk.RoomEventHandler
import com.syvonix.finochat.services.ServiceFactory
import com.google.gson.JsonObject

import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.message.Message

/**
 * Implementation of [IChatRoomManager].
 */
@Route(path = RouterMap.FINCHAT_CHAT_ROOM_MANAGER)
internal class ChatRoomManagerImpl : IChatRoomManager {

    private var customSummaryListener: IChatRoomManager.CustomSummaryListener? = null
    /**
     * getCustomSummaries returns this same list rather than a copy, so callers that change the
     * result change the manager's state.
     */
    private val customSummaries = ArrayList<IChatRoomManager.CustomSummary>()
    private var showCustomConversationsAtTop = false

    override fun getRoom(roomId: String?): Room? {
        // Yields null when there is no current session or when its data handler is null.
        return getCurrentSession()?.dataHandler?.getRoom(roomId, false)
    }

    override fun init(context: Context?) {}

    override fun setRoomEventHandler(handler: RoomEventHandler?) {
        this.roomEventHandler = handler
    }

    override fun getRoomEventHandler(): RoomEventHandler? {
        return roomEventHandler
    }

    override fun setCustomSummaries(
        summaries: MutableList<IChatRoomManager.CustomSummary>?,
        showCustomConversationsAtTop: Boolean
    ) {
        // Because clearing comes first, the call replaces the list rather than appending to it.
        // clearCustomSummaries also reloads message counts, so one call reloads counts twice: once
        // with an empty list and again after the new summaries are added.
        clearCustomSummaries()
        if (summaries != null) customSummaries.addAll(summaries)
        this.showCustomConversationsAtTop = showCustomConversationsAtTop
        FinoChatClient.getInstance().badgeManager.loadMessageCount()
    }

    override fun getCustomSummaries(): MutableList<IChatRoomManager.CustomSummary> {
        return customSummaries
    }

    override fun setCustomSummaryListener(listener: IChatRoomManager.CustomSummaryListener?) {
        this.customSummaryListener = listener
    }

    override fun getCustomSummaryListener(): IChatRoomManager.CustomSummaryListener? {
        return customSummaryListener
    }

    override fun isShowCustomConversationsAtTop(): Boolean {
        return showCustomConversationsAtTop
    }

    override fun clearCustomSummaries() {
        customSummaries.clear()
        FinoChatClient.getInstance().badgeManager.loadMessageCount()
    }

    override fun getRoomSummary(): RoomSummaries {
        // Throws a NullPointerException if no session is current.
        return RoomSummaryUtils.loadRoomSummaries(getCurrentSession()!!)
    }

    override fun onPushNotification(notificationContent: String) {
        // The content must be a JSON object with a string "roomId". If the key is missing, get
        // returns null and asString throws, and Gson throws on malformed JSON.
        val roomId = gson.fromJson(notificationContent, JsonObject::class.java).get("roomId").asString
        ServiceFactory.getInstance().chatUIManager
            .startRoomChatOnSessionInit(ServiceFactory.getInstance().sessionManager.applicationContext, roomId)
    }

    override fun createRoom(name: String, members: MutableList<String>, callback: ApiCallback<String>) {
        // The room id passed to onSuccess is the one the caller finally receives, but only after
        // the invite step succeeds.
        getCurrentSession()!!.createRoom(name, null, object : ApiCallback<String> {
            override fun onSuccess(roomId: String) {
                // If the data handler has no room for the new id, none of the caller's callback
                // methods is invoked.
                val room = getCurrentSession()!!.dataHandler.getRoom(roomId)
                if (room != null) {
                    // The null callback means the visibility update's outcome is ignored, and the
                    // invite is sent without waiting for it.
                    room.updateHistoryVisibility("joined", null)
                    // The invite result decides the caller's callback. The read receipt below is
                    // sent right after the invite is issued, before it completes.
                    room.invite(members, object : ApiCallback<Void> {
                        override fun onSuccess(v: Void?) {
                            callback.onSuccess(roomId)
                        }

                        override fun onMatrixError(e: MatrixError?) {
                            callback.onMatrixError(e)
                        }

                        override fun onNetworkError(e: Exception?) {
                            callback.onNetworkError(e)
                        }

                        override fun onUnexpectedError(e: Exception?) {
                            callback.onUnexpectedError(e)
                        }
                    })
                    // Mark the new room as read
                    room.sendReadReceipt()
                }

            }

            // Failures from the create request itself reach the caller directly, and the later
            // steps never run.
            override fun onMatrixError(e: MatrixError?) {
                callback.onMatrixError(e)
            }

            override fun onNetworkError(e: Exception?) {
                callback.onNetworkError(e)
            }

            override fun onUnexpectedError(e: Exception?) {
                callback.onUnexpectedError(e)
            }
        })
    }

    override fun sendMessage(room: Room, message: Message) {
        // Each send builds a new MessageSendService, so no sending state carries over between
        // calls.
        getMessageSendService(room).send(message)
    }

    override fun getMessageSendService(room: Room): MessageSendService {
        // Throws if no session is current. Each service gets its own MessageSendingCallback
        // instance.
        return MessageSendService(getCurrentSession()!!, room, MessageSendingCallback())
    }

    override fun getCurrentSession(): MXSession? {
        return ServiceFactory.getInstance().sessionManager.currentSession
    }

    // Listener that keeps all default behaviour of the interface.
    private class MessageSendingCallback : MessageSendService.MessageSendingListener

    /**
     * Holds the handler from setRoomEventHandler and stays null until one is set.
     */
    private var roomEventHandler: RoomEventHandler? = null
}
