/*
 * Backs the room topic screen with LiveData. initRoom must run first: it sets the lateinit room,
 * send service and user id, then decides from admin rights, the latest topic event and the archive
 * state whether the topic can be edited. publishNotice and clearTopic both go through updateTopic.
 * updateTopic changes the room topic and, after a successful publish, also sends an announcement
 * that mentions everyone. The outcome is posted to result as a success flag paired with a string
 * resource.
 */
package com.syvonix.finochatmessage.roomtopic

import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.ChannelKt.getRoomType as getChannelRoomType
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.google.gson.JsonPrimitive
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.message.Signal

class RoomTopicViewModel : ViewModel() {

    private lateinit var room: Room
    private lateinit var userId: String
    private lateinit var messageSendService: MessageSendService

    val canEdit = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val notice = MutableLiveData<String>()
    val topicSender = MutableLiveData<String>()
    val timestamp = MutableLiveData<String>()
    val topic = MutableLiveData<String>()
    val archived = MutableLiveData<Boolean>()
    val result = MutableLiveData<Pair<Boolean, Int>>()

    /**
     * Returns 0 when the input equals the current topic, 2 when it would clear a non-empty topic
     * and 1 for any other change. Null or blank input counts as empty. With topic "abc", an input
     * of spaces gives 2; with topic "" it gives 0.
     */
    fun compareTopic(topic: String?): Int {
        val sourceText = if (topic.isNullOrBlank()) "" else topic
        return when {
            this@RoomTopicViewModel.topic.value == sourceText -> 0
            sourceText.isBlank() -> 2
            else -> 1
        }
    }

    fun clearTopic() {
        val topic = RoomUtils.getRoomTopicToSet(room, "")
        updateTopic("", topic)
    }

    @SuppressLint("CheckResult")
    fun initRoom(userId: String, roomId: String) {
        room = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.dataHandler.getRoom(roomId)
        messageSendService = MessageSendService(ServiceFactory.getInstance().sessionManager.getCurrentSession()!!, room)
        this.userId = userId
        var e = RoomUtils.getLatestTopicEvent(room)
        val currentUserId = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId
        // Users who are not admins can only view the topic. archived stays unset in this branch
        // and in the branch with no topic event.
        if (!RoomUtils.isAdmin(currentUserId, room)) {
            canEdit.value = false
            topic.value = RoomUtils.getRoomTopic(room)
        } else {
            if (e != null) {
                topic.value = RoomUtils.getRoomTopic(room)
                // An admin may edit only while the topic is empty and the room is not archived. A
                // non-empty topic is locked, and a room with no topic event stays editable.
                if (topic.value.isNullOrEmpty()) {
                    if (!room.state.archive) {
                        canEdit.value = true
                        archived.value = false
                    } else {
                        canEdit.value = false
                        archived.value = true
                    }
                } else {
                    canEdit.value = false
                    archived.value = room.state.archive
                }
            } else {
                canEdit.value = true
                topic.value = ""
            }
        }
        // Sender name, timestamp and notice come from the latest topic event and stay unset when
        // there is none.
        e?.let {
            val sendId = it.sender
            topicSender.value = RoomUtils.getUserDisplayName(sendId, room.state)
            timestamp.value = RoomSummaryUtils.getFormattedTimestamp(ServiceFactory.getInstance().sessionManager.applicationContext, it)
            notice.value = it.getSender()

        }
    }

    fun notifyFailure(isClear: Boolean) {
        // postValue lets this run from a callback thread. The flag is false, and the message
        // depends on whether a clear or a publish failed.
        result.postValue(false to if (isClear) R.string.clear_failed else R.string.publish_failed)
    }

    fun publishNotice(notice: String) {
        val roomTopic = RoomUtils.getRoomTopicToSet(room, notice)
        updateTopic(notice, roomTopic)
    }

    private fun updateTopic(content: String, newTopic: String) {
        // Empty content marks the call as a clear, which skips the announcement message.
        val isClear = TextUtils.isEmpty(content)
        room.updateTopic(newTopic, object : ApiCallback<Void> {
            override fun onSuccess(info: Void?) {
                val tipRes: Int
                if (isClear) {
                    tipRes = R.string.clear_succeed
                } else {
                    val context = ServiceFactory.getInstance().sessionManager.applicationContext
                    val at = "@" + context.getString(R.string.at_all)
                    // For content "Hi", the body is the room type with a fixed suffix, then Hi,
                    // then the @ mention, each on its own line.
                    val body = "${room.getChannelRoomType()}公告\n$content\n$at"
                    // The trailing "@all" text mentions every member
                    val signalStart = body.lastIndexOf(at)
                    // lastIndexOf finds the last match, so the mention range runs from there to
                    // body.lastIndex. The "@" text is appended last, so the range covers it to the
                    // end.
                    messageSendService.sendTextMessage(body, null, null, listOf(
                            Signal("@", JsonPrimitive("@all"), signalStart, body.lastIndex)
                    ))
                    tipRes = R.string.publish_succeed
                }
                // Success is posted without waiting for any callback from the message send.
                result.postValue(true to tipRes)
            }

            // All three error callbacks end in notifyFailure with the same clear flag.
            override fun onUnexpectedError(e: Exception?) = onMatrixError(null)

            override fun onNetworkError(e: Exception?) = onMatrixError(null)

            override fun onMatrixError(e: MatrixError?) = notifyFailure(isClear)
        })
    }

    fun getRoomType() = room.getChannelRoomType()

    /**
     * This checks the user id passed to initRoom, whereas initRoom's edit decision uses the
     * current session's user id.
     */
    fun isAdmin() = RoomUtils.isAdmin(userId, room)

    fun isArchived() = room.state.archive

    fun isTopicEmpty() = TextUtils.isEmpty(topic.value)

    companion object
}
