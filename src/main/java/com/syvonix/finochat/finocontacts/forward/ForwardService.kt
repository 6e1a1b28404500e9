/*
 * Forwards a chosen message, text, link, batch or combined bundle to every room in a list of room
 * summaries, then sends an optional extra text body to those same rooms. forward() picks a path by
 * the runtime type of the forward model, and each path turns the model into Message objects for
 * sendMessageToRoom, which wraps them in an Event and hands them to a MessageSendService for the
 * target room. When the license enables the net-disk feature, media messages take a detour: the
 * source file's security wall and public status are fetched, the file is forwarded on the net disk
 * for a new id, and the event content is rewritten with that id before sending. Batch and combined
 * forwards run on a plain background thread and net-disk calls run on RxJava's io scheduler, so
 * some sends finish after forward() returns.
 */
package com.syvonix.finochat.finocontacts.forward

import android.annotation.SuppressLint
import android.app.Activity
import android.util.SparseIntArray
import android.widget.Toast
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.model.forward.ForwardBatch
import com.syvonix.finochat.model.forward.ForwardCombine
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.forward.ForwardEventId
import com.syvonix.finochat.model.forward.ForwardText
import com.syvonix.finochat.model.forward.ForwardUrl
import com.syvonix.finochat.model.space.ForwardMultiReq
import com.syvonix.finochat.model.space.PublicFile
import com.syvonix.finochat.model.space.SecurityWallBody
import com.syvonix.finochat.repository.matrix.addFlag
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.repository.netdisk.NetdiskService
import com.syvonix.finochat.rest.baseNetDiskApi
import com.syvonix.finochat.services.ServiceFactory
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.CombineForwardMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.UrlInfo
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.util.JsonUtils
import org.gallarel.androidsdk.util.Log

/**
 * activity may be null and is used only for toasts. The summaries field is read again by
 * sendBodyToRooms, so the extra body always goes to the constructor's list, while each forward
 * path iterates the list passed to it.
 */
class ForwardService(private val activity: Activity?,
                     private val forwardModel: BaseForwardModel?,
                     private val summaries: ArrayList<RoomSummary>,
                     private val body: String?) {
    /**
     * Resolved lazily from the current session on first use; the !! throws if no session exists at
     * that moment.
     */
    private val dataHandler by lazy { ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler }
    /**
     * Also resolved lazily, so it reflects the session that exists at the first send, not at
     * construction.
     */
    private val myUserId by lazy { ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId }
    /**
     * Used only to serialize event content into the forward request; JSON parsing elsewhere goes
     * through the shared gson instance.
     */
    private val mGson by lazy { GsonBuilder().create() }


    /**
     * The success toast is shown once the chosen method returns; batch, combine and net-disk media
     * work can still be running on other threads then. A null or unknown model returns before any
     * toast.
     */
    fun forward() {
        when (forwardModel) {
            is ForwardContent -> {
                forwardContent(forwardModel, summaries)
            }
            is ForwardText -> {
                forwardText(forwardModel, summaries)
            }
            is ForwardUrl -> {
                forwardUrl(forwardModel, summaries)
            }
            is ForwardEventId -> {
                forwardEventId(forwardModel, summaries)
            }
            is ForwardBatch -> {
                forwardBatch(forwardModel, summaries)
            }
            is ForwardCombine -> {
                forwardCombine(forwardModel, summaries)
            }
            else -> {
                return
            }
        }
        activity?.let {
            Toast.makeText(it, "消息已送出", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 转发单条消息
     */
    private fun forwardEventId(forwardEventId: ForwardEventId, roomSummaries: List<RoomSummary>?) {
        // The event is read from the source room's local store; if it converts to a null message
        // nothing is sent, not even the extra body.
        val message = loadMessage(forwardEventId.eventId, forwardEventId.fromRoomId)
        message?.let {
            // Without the net-disk feature every message, media included, is resent unchanged.
            if (!FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isNetDisk) {
                roomSummaries?.forEach {
                    sendMessageToRoom(message, it.roomId)
                }
            } else {
                roomSummaries?.forEach {
                    if (message !is MediaMessage) {
                        sendMessageToRoom(message, it.roomId)
                    } else {
                        // A fresh event per target room is needed because forwardMultiToNetdisk
                        // rewrites this event's content with the new net-disk id.
                        val event = Event(message, myUserId, it.roomId)
                        sendFilesMessage(event, message, forwardEventId.fromRoomId, it.roomId)
                    }
                }
            }
            // Runs once after all rooms are handled; net-disk media sends are asynchronous and may
            // arrive after this body.
            sendBodyToRooms()
        }
    }

    private fun forwardText(forwardText: ForwardText, roomSummaries: List<RoomSummary>?) {
        roomSummaries?.forEach {
            // Session and room are looked up per target; a missing session or unknown room skips
            // only that target, and the model's signals are passed through to sendTextMessage.
            val session = ServiceFactory.getInstance().sessionManager.currentSession
                ?: return@forEach
            val room = session.dataHandler?.getRoom(it.roomId) ?: return@forEach
            val messageSendService = MessageSendService(session, room)
            messageSendService.sendTextMessage(forwardText.text, signals = forwardText.signals)
        }
        sendBodyToRooms()
    }

    private fun forwardUrl(url: ForwardUrl, roomSummaries: List<RoomSummary>?) {
        // Built once and shared by all targets; sendMessageToRoom wraps it in a new Event for each
        // room.
        val message = url.toUrlMessage()
        roomSummaries?.forEach {
            sendMessageToRoom(message, it.roomId)
        }
        sendBodyToRooms()
    }

    private fun forwardContent(content: ForwardContent, roomSummaries: List<RoomSummary>?) {
        val activity = this.activity
        // msg holds the error text for the closing toast; the success branches return early, so
        // the toast appears only for blank content, an empty room list or a null list.
        val msg = if (content.content.isNullOrBlank()) {
            "不能发送空消息体"
        } else {
            if (roomSummaries != null) {
                if (roomSummaries.isNotEmpty()) {
                    // The content string may be a bare message content or a whole event with a
                    // content field; extractContent accepts both before it becomes a Message.
                    val old = JsonUtils.toMessage(extractContent(content.content!!))
                    if (!FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isNetDisk) {//非网盘，走旧逻辑
                        roomSummaries.forEach {
                            sendMessageToRoom(old, it.roomId)
                        }
                        sendBodyToRooms()
                        return
                    }

                    roomSummaries.forEach {
                        if (old !is MediaMessage) {//只处理图片和视频等格式
                            sendMessageToRoom(old, it.roomId)
                        } else {
                            // content.roomId is the room the media came from and becomes the
                            // source room in the net-disk forward request.
                            sendFilesMessage(Event(old, myUserId, it.roomId), old, content.roomId, it.roomId)
                        }
                    }
                    sendBodyToRooms()
                    return
                } else {
                    "请选择房间"
                }
            } else {
                "无效房间列表"
            }
        }
        activity?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Event 嵌套格式的内容提取方法
     */
    private fun extractContent(msgContent: String): JsonObject {
        // Example: {"type":"m.room.message","content":{"msgtype":"m.text"}} yields the inner
        // object, while {"msgtype":"m.text"} is returned as is. A content field that is not a JSON
        // object makes asJsonObject throw.
        val data = gson.fromJson(msgContent, JsonObject::class.java)
        if (data.has("content")) {
            return data.get("content").asJsonObject
        }
        return data
    }

    /**
     * 合并转发
     */
    private fun forwardCombine(forwardCombine: ForwardCombine, roomSummaries: List<RoomSummary>?) {
        // A null or empty list returns before parsing, so no thread starts and no body is sent.
        if (roomSummaries.isNullOrEmpty()) {
            return
        }
        Thread {
            val message = gson.fromJson(forwardCombine.eventContent, CombineForwardMessage::class.java)
            if (!FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isNetDisk) {
                roomSummaries.forEach {
                    sendMessageToRoom(message, it.roomId)
                }
                sendBodyToRooms()
                return@Thread
            }
            // Net-disk path: media inside the bundle get new net-disk ids before the bundle is
            // sent.
            forwardCombineToNetdisk(roomSummaries, message)

        }.start()
    }

    /**
     * 转发多条
     */
    private fun forwardBatch(forwardBatch: ForwardBatch, roomSummaries: List<RoomSummary>?) {
        // Each entry of eventContent is a JSON string, parsed to a tree and turned into a Message
        // on this new thread.
        Thread {
            val roomId = forwardBatch.fromRoomId
            val messages = forwardBatch.eventContent.map {
                JsonUtils.toMessage(gson.fromJson(it, JsonElement::class.java))
            }

            if (!FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isNetDisk) {//只走老逻辑
                roomSummaries?.forEach { summary ->
                    messages.forEach {
                        // Order is room by room, with all messages sent in their original order to
                        // each room before the next.
                        sendMessageToRoom(it, summary.roomId)
                    }
                }
                sendBodyToRooms()
                return@Thread
            }

            roomSummaries?.forEach { summary ->
                messages.forEach {
                    if (it !is MediaMessage) {
                        sendMessageToRoom(it, summary.roomId)
                    } else {
                        val targetRoomId = summary.roomId
                        // roomId is the batch's source room, while the event itself is addressed
                        // to the target room.
                        sendFilesMessage(Event(it, myUserId, targetRoomId), it, roomId, targetRoomId)
                    }
                }
            }
            sendBodyToRooms()
        }.start()
    }

    /**
     * Sends the constructor's body as a plain text message to every stored summary;
     * createTextMessage returns null for a null or blank body, so then nothing is sent.
     */
    private fun sendBodyToRooms() {
        createTextMessage(body)?.let { message ->
            summaries.forEach {
                sendMessageToRoom(message, it.roomId)
            }
        }
    }

    /**
     * 转发文件类消息(视频,图片,文件)
     */
    @SuppressLint("CheckResult")
    private fun sendFilesMessage(event: Event, message: Message, fromRoomId: String?, targetRoomId: String) {
        // The request is built first, asynchronously for media and immediately otherwise, and its
        // result drives the second net-disk call; a failure while building ends in a failure
        // toast.
        val singleRequest = buildForwardRequest(event, message, fromRoomId, targetRoomId)
        singleRequest
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    // Runs on the io thread; forwardMultiToNetdisk subscribes again for the actual
                    // forward call.
                    forwardMultiToNetdisk(event, message, it, targetRoomId)
                }, Consumer {
                    Log.e("ForwardService", "sendFilesMessage", it)
                    // Toasts need the UI thread, so the error hops back through the activity; with
                    // no activity the error is only logged.
                    activity?.runOnUiThread {
                        Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    @SuppressLint("CheckResult")
    private fun forwardCombineToNetdisk(roomSummaries: List<RoomSummary>, forwardMessage: CombineForwardMessage) {
        // events is the list held inside the combined message; its entries are updated in place,
        // so the later send of forwardMessage carries the rewritten contents.
        val events = forwardMessage.events
        //原始的文件类消息列表(url会被替换成新的)
        val rawMessages = ArrayList<Message>()
        //转发的列表中只有部分是图片,这个记录的是原来的index
        val originIndex = SparseIntArray()
        //所有的图片url列表
        val urls = ArrayList<String>()

        events.forEachIndexed { index, event ->
            val message = JsonUtils.toMessage(event.content)
            if (message is MediaMessage) {
                rawMessages.add(message)
                urls.add(message.url)
                // Maps a position in rawMessages and urls to the event's position. Example: events
                // [text, image, text, video] give urls [image, video] and originIndex {0→1, 1→3}.
                originIndex.put(originIndex.size(), index)
            }
        }
        // No media in the bundle: it is sent unchanged and the net-disk call is skipped.
        if (rawMessages.isEmpty()) {
            roomSummaries.forEach { summary ->
                sendMessageToRoom(forwardMessage, summary.roomId)
            }
            sendBodyToRooms()
            return
        }

        NetdiskService.INSTANCE.combineForwardNetdisk(urls)
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    // newNetdiskIDs is consumed in the order of urls, so id i replaces the url of
                    // rawMessages[i] and is written into events[originIndex[i]]. With the example
                    // above, id 0 goes to event 1 and id 1 to event 3.
                    var index = 0
                    //更新新的url id
                    it.newNetdiskIDs.forEach { newId ->
                        rawMessages[index]
                                .let { message -> message as MediaMessage }
                                .apply {
                                    this.setUrl(null, newId)
                                    events[originIndex[index]].updateContent(JsonUtils.toJson(this))
                                }
                        index++
                    }
                    // The bundle goes out only after every id is applied; on error neither the
                    // bundle nor the extra body is sent.
                    roomSummaries.forEach {
                        sendMessageToRoom(forwardMessage, it.roomId)
                    }
                    sendBodyToRooms()
                }, Consumer {
                    Log.e("ForwardService", "combineForwardNetdisk", it)
                    activity?.runOnUiThread {
                        Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    @SuppressLint("CheckResult")
    private fun forwardMultiToNetdisk(event: Event, message: Message, forwardMultiReq: ForwardMultiReq, targetRoomId: String) {
        // The response is destructured into its first two components, the source ids and the new
        // ids.
        NetdiskService.forwardMultiple(forwardMultiReq)
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer { (netdiskIds, newNetdiskIds) ->
                    if (message is MediaMessage) {
                        // Only media messages are sent from this callback; a non-media message or
                        // an empty netdiskIds list leaves the event unsent.
                        if (netdiskIds.isEmpty()) {//TODO 抛错
                            return@Consumer
                        }
                        // Re-reads the event's own content, the same content serialized into the
                        // forward request, as the base for the rewrite.
                        val roomMessage = JsonUtils.toMessage(event.getContent()) as MediaMessage
                        event.updateContent(JsonUtils.toJson(roomMessage.apply {
                            //有安全墙时添加标记
                            if (forwardMultiReq.securityWall != null)
                                // When the request carried a security wall, flag value 2 is added
                                // to the message before the url is replaced.
                                addFlag(roomMessage, 2)

                            // Only the first new id is used; the request's list holds a single
                            // target room.
                            setUrl(null, newNetdiskIds[0])
                        }))
                        sendEvent(targetRoomId, event)
                    }
                }, Consumer {
                    Log.e("ForwardService", "forwardToNetDisk", it)
                    activity?.runOnUiThread {
                        Toast.makeText(activity, "转发错误", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * A null or blank room id or a null message is dropped without error.
     */
    private fun sendMessageToRoom(message: Message?, targetRoomId: String?) {
        val roomId = targetRoomId ?: return
        if (roomId.isBlank() || message == null) return
        sendEvent(roomId, Event(message, myUserId, roomId))
    }

    private fun sendEvent(roomId: String, event: Event) {
        // A room unknown to the data handler is skipped; the session is fetched again on each send
        // and must exist.
        val room = dataHandler.getRoom(roomId) ?: return
        val session = ServiceFactory.getInstance().sessionManager.currentSession!!
        val messageSendService = MessageSendService(session, room)
        messageSendService.sendEvent(event)
    }

    /**
     * For media, the security-wall and public-status lookups on the source url are zipped, so the
     * request is built only when both succeed, and isReportDisk is true exactly when a wall came
     * back. Non-media gets an immediate request with no source id, not public and no wall. Either
     * way list holds only the target room.
     */
    private fun buildForwardRequest(event: Event, message: Message, fromRoomId: String?, targetRoomId: String): Single<ForwardMultiReq> {
        if (message is MediaMessage) {
            val sourceNetdiskId = message.url
            return baseNetDiskApi.getSecurityWall(sourceNetdiskId)
                    .zipWith(baseNetDiskApi.isPublic(sourceNetdiskId),
                            BiFunction<SecurityWallBody, PublicFile, ForwardMultiReq> { securityWallBody, publicFile ->
                                ForwardMultiReq(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                                        message.msgtype,
                                        mGson.toJson(event.getContent()),
                                        sourceNetdiskId,
                                        ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                                        fromRoomId,
                                        toCloudFileDetail = null,
                                        isPublic = publicFile.public,
                                        isReportDisk = securityWallBody.securityWall != null,
                                        list = arrayListOf(targetRoomId),
                                        userIdList = ArrayList(),
                                        securityWall = securityWallBody.securityWall
                                )
                            })
        }
        return Single.just(ForwardMultiReq(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                message.msgtype,
                mGson.toJson(event.getContent()),
                null,
                ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                fromRoomId,
                toCloudFileDetail = null,
                isPublic = false,
                isReportDisk = false,
                list = arrayListOf(targetRoomId),
                userIdList = ArrayList(),
                securityWall = null
        ))
    }

    /**
     * 创建一条文本消息
     */
    private fun createTextMessage(body: String?): Message? {
        if (body.isNullOrBlank()) {
            return null
        }
        return Message().apply {
            msgtype = Message.MSGTYPE_TEXT
            this.body = body
        }
    }

    private fun loadMessage(eventId: String?, fromRoomId: String?): Message? {
        // The event is read from the source room's local store and its content is converted to a
        // Message.
        val event = dataHandler.store.getEvent(eventId, fromRoomId)
        return JsonUtils.toMessage(event.getContent())
    }

    private fun ForwardUrl?.toUrlMessage(): UrlMessage? {
        if (this == null) {
            return null
        }
        val info = UrlInfo()
        info.title = title
        info.description = description
        info.domain = domain
        info.url = url
        info.image = imageUrl
        info.source = source

        val message = UrlMessage()
        // The message type is m.url and its body is the bare url, while the preview fields travel
        // in info.
        message.msgtype = "m.url"
        message.body = url
        message.info = info
        return message
    }

    companion object

}
