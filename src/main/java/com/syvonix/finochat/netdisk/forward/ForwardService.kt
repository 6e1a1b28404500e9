/*
 * Forwards a chosen message, text, link, stored event or batch to every selected room, then
 * optionally posts a tip text to those rooms. forward() picks a branch by the model's runtime
 * type, and each branch turns its input into a Message. The message is then either sent directly
 * as a room event or, for media when the license's net-disk feature is on, handled in several
 * steps: the security-wall and public-status lookups are zipped into a ForwardMultiReq, the
 * request is submitted to the net disk, and the event is sent with the returned media URL. The
 * data handler, user id and Gson are lazy, so the session is read on first use, and a missing
 * session throws at that point. Network steps run on the io scheduler and batch forwarding runs on
 * its own thread, so sends may finish after the success toast appears.
 */
package com.syvonix.finochat.netdisk.forward

import android.app.Activity
import android.widget.Toast
import com.syvonix.finochat.components.utils.gson.gson as sharedGson
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.forward.BaseForwardModel
import com.syvonix.finochat.model.forward.ForwardBatch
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
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.gallarel.androidsdk.data.RoomSummary
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.UrlInfo
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.util.JsonUtils
import org.gallarel.androidsdk.util.Log

/**
 * activity may be null, in which case no toasts are shown. A non-blank tipText is sent as a
 * separate text message to every room in summaries after the forwarded content.
 */
class ForwardService(private val activity: Activity?,
                     private val forwardModel: BaseForwardModel?,
                     private val summaries: ArrayList<RoomSummary>,
                     private val tipText: String?) {

    /**
     * Resolved on first access; DataHandlerProvider throws if no session is active at that moment.
     */
    private val dataHandlerLazy = lazy(DataHandlerProvider())
    private val dataHandler by dataHandlerLazy

    /**
     * Lazily resolved current user id, used as the sender of every locally built Event.
     */
    private val userIdLazy = lazy(UserIdProvider())
    private val myUserId by userIdLazy

    /**
     * Default Gson used only to serialize event content into ForwardMultiReq.content; incoming
     * JSON is parsed with the shared Gson instead.
     */
    private val gsonLazy = lazy(GsonProvider())
    private val mGson by gsonLazy

    /**
     * One call forwards to all rooms in summaries. An unknown or null model does nothing.
     * ForwardContent returns before the common success toast because it validates and shows its
     * own toasts.
     */
    fun forward() {
        when (forwardModel) {
            is ForwardContent -> return forwardContent(forwardModel, summaries)
            is ForwardText -> forwardText(forwardModel, summaries)
            is ForwardUrl -> forwardUrl(forwardModel, summaries)
            is ForwardEventId -> forwardEvent(forwardModel, summaries)
            is ForwardBatch -> forwardBatch(forwardModel, summaries)
            else -> return
        }
        // Shown as soon as sending has started; the media and batch paths may still be running
        // asynchronously at this point.
        activity?.let {
            Toast.makeText(it, "消息已送出", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the net-disk forward request for one target room. For media, the security-wall and
     * public-status lookups for the same URL run together, and the request is emitted only if both
     * succeed; isReportDisk is true exactly when a security wall was returned. Any other message
     * gets a request with no URL, not public and with no security wall.
     */
    private fun buildForwardRequest(event: Event, message: Message, fromRoomId: String?, toRoomId: String): Single<ForwardMultiReq> {
        return if (message is MediaMessage) {
            val url = message.url
            baseNetDiskApi.getSecurityWall(url)
                    .zipWith(baseNetDiskApi.isPublic(url), BiFunction<SecurityWallBody, PublicFile, ForwardMultiReq> { securityWallBody, publicFile ->
                        ForwardMultiReq(
                                creatorId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                                msgType = message.msgtype,
                                content = mGson.toJson(event.content),
                                url = url,
                                fromUserId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                                fromRoomId = fromRoomId,
                                toCloudFileDetail = null,
                                isPublic = publicFile.public,
                                isReportDisk = securityWallBody.securityWall != null,
                                list = arrayListOf(toRoomId),
                                userIdList = arrayListOf(),
                                securityWall = securityWallBody.securityWall)
                    })
        } else Single.just(
                ForwardMultiReq(
                        creatorId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                        msgType = message.msgtype,
                        content = mGson.toJson(event.content),
                        url = null,
                        fromUserId = ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId,
                        fromRoomId = fromRoomId,
                        toCloudFileDetail = null,
                        isPublic = false,
                        isReportDisk = false,
                        list = arrayListOf(toRoomId),
                        userIdList = arrayListOf(),
                        securityWall = null))
    }

    /**
     * Returns null for null, empty or whitespace-only text, so sendTip then sends nothing;
     * otherwise it returns a plain text message with the body unchanged.
     */
    private fun createTextMessage(body: String?): Message? {
        if (body.isNullOrBlank()) {
            return null
        }
        val message = Message()
        message.msgtype = Message.MSGTYPE_TEXT
        message.body = body
        return message
    }

    private fun loadMessage(eventId: String, roomId: String): Message? {
        // Reads the event from the local store only and returns null if it is not cached there, in
        // which case forwardEvent sends nothing.
        val event = dataHandler.store.getEvent(eventId, roomId) ?: return null
        return JsonUtils.toMessage(event.content)
    }

    /**
     * param, url 消息对象
     * return m.url 消息
     */
    private fun toUrlMessage(url: ForwardUrl?): UrlMessage? {
        if (url == null)
            return null
        val urlInfo = UrlInfo()
        urlInfo.title = url.title
        urlInfo.description = url.description
        urlInfo.domain = url.domain
        urlInfo.url = url.url
        urlInfo.image = url.imageUrl
        urlInfo.source = url.source

        val message = UrlMessage()
        message.msgtype = "m.url"
        message.body = url.url
        message.info = urlInfo
        return message
    }

    /**
     * Runs on a new background thread, so forward() returns immediately. Each entry of
     * eventContent is parsed as JSON and converted to a Message once. Then every message is sent
     * to every room, with rooms in the outer loop and messages in their original order.
     */
    private fun forwardBatch(forwardBatch: ForwardBatch, summaries: List<RoomSummary>?) {
        Thread(Runnable {
            val fromRoomId = forwardBatch.fromRoomId
            val messages = forwardBatch.eventContent
                    .map {
                        JsonUtils.toMessage(
                                sharedGson.fromJson(
                                        it,
                                        JsonElement::class.java
                                )
                        )
                    }
                    .toList()

            val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
            val feature = licenseService.feature

            // With the net-disk feature on, media goes through sendFilesMessage to obtain a new
            // URL before sending; without it, media is resent as-is with its original URL.
            if (feature.isNetDisk) {
                summaries?.forEach { roomSummary ->
                    val toRoomId = roomSummary.roomId
                    messages.forEach { message ->
                        if (message !is MediaMessage) {
                            sendMessage(message, toRoomId)
                        } else {
                            // The Event is built locally with the target room id; its content is
                            // replaced later with the URL returned by the net disk.
                            val event = Event(message, myUserId, toRoomId)

                            sendFilesMessage(event, message, fromRoomId, toRoomId)
                        }
                    }
                }
            } else {
                summaries?.forEach { roomSummary ->
                    val toRoomId = roomSummary.roomId
                    messages.forEach { message ->
                        sendMessage(message, toRoomId)
                    }
                }
            }
            // The tip is sent on this background thread after all forwarded messages have been
            // queued.
            sendTip()
        }).start()
    }

    /**
     * Checks the input before sending: blank content, a null room list and an empty room list each
     * show a different toast and stop.
     */
    private fun forwardContent(content: ForwardContent, summaries: List<RoomSummary>?) {
        if (content.content.isNullOrBlank()) {
            activity?.run { Toast.makeText(this, "不能发送空消息体", Toast.LENGTH_SHORT).show() }
            return
        }
        if (summaries == null) {
            activity?.run { Toast.makeText(this, "无效房间列表", Toast.LENGTH_SHORT).show() }
            return
        }
        if (summaries.isEmpty()) {
            activity?.run { Toast.makeText(this, "请选择房间", Toast.LENGTH_SHORT).show() }
            return
        }
        // parseContent accepts either a full event JSON or a bare content object. The resulting
        // message instance is reused for every room.
        val message = JsonUtils.toMessage(parseContent(content.content!!))
        val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
        val feature = licenseService.feature
        if (feature.isNetDisk) {
            summaries.forEach { roomSummary ->
                val toRoomId = roomSummary.roomId
                if (message !is MediaMessage) {
                    sendMessage(message, toRoomId)
                } else {
                    val event = Event(message, myUserId, toRoomId)
                    // The source room id comes from the content model and may be null; it is
                    // passed through as the request's fromRoomId.
                    sendFilesMessage(event, message, content.roomId, toRoomId)
                }
            }
        } else {
            summaries.forEach { roomSummary ->
                val toRoomId = roomSummary.roomId
                sendMessage(message, toRoomId)
            }
        }
        sendTip()
        // This path shows its own success toast because forward() returns before reaching the
        // shared one.
        activity?.let {
            Toast.makeText(it, "消息已送出", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Looks up the event by id in its source room. If the event is not found, nothing is sent and
     * the tip is skipped, but forward() still shows the success toast.
     */
    private fun forwardEvent(event: ForwardEventId, summaries: List<RoomSummary>?) {
        val message = loadMessage(event.eventId, event.fromRoomId)
        if (message != null) {
            val licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService()
            val feature = licenseService.feature
            if (feature.isNetDisk) {
                summaries?.forEach { roomSummary ->
                    val toRoomId = roomSummary.roomId
                    if (message !is MediaMessage) {
                        sendMessage(message, toRoomId)
                    } else {
                        val eventLoaded = Event(message, myUserId, toRoomId)
                        sendFilesMessage(eventLoaded, message, event.fromRoomId, toRoomId)
                    }
                }
            } else {
                summaries?.forEach { roomSummary ->
                    val toRoomId = roomSummary.roomId
                    sendMessage(message, toRoomId)
                }
            }

            sendTip()
        }
    }

    private fun forwardText(text: ForwardText, summaries: List<RoomSummary>?) {
        // Unlike the other paths, this one sends through MessageSendService.sendTextMessage with
        // the model's signals, and it silently skips rooms unknown to the current session.
        summaries?.forEach {
            val currentSession = ServiceFactory.getInstance().sessionManager.currentSession
            val dataHandler = currentSession?.dataHandler
            val room = dataHandler?.getRoom(it.roomId)
            if (room != null) {
                val messageSendService = MessageSendService(currentSession, room)
                messageSendService.sendTextMessage(text.text, signals = text.signals)
            }
        }
        sendTip()
    }

    /**
     * A null url yields a null message, so in that case only the tip is sent.
     */
    private fun forwardUrl(url: ForwardUrl?, summaries: List<RoomSummary>?) {
        val message = toUrlMessage(url)
        summaries?.forEach {
            sendMessage(message, it.roomId)
        }
        sendTip()
    }

    /**
     * Rooms missing from the data handler are skipped without notice.
     */
    private fun sendEvent(roomId: String, event: Event) {
        val room = dataHandler.getRoom(roomId)
        if (room != null) {
            val currentSession = ServiceFactory.getInstance().sessionManager.currentSession!!
            val messageSendService = MessageSendService(currentSession, room)
            messageSendService.sendEvent(event)
        }
    }

    /**
     * Submits the request and, on success, rewrites the message URL and sends the event to roomId.
     * Nothing is sent if the message is not media or if the first result list is empty. Errors are
     * logged and shown as a toast on the UI thread.
     */
    private fun forwardToNetDisk(event: Event, message: Message, req: ForwardMultiReq, roomId: String) {
        NetdiskService.forwardMultiple(req)
                .subscribeOn(Schedulers.io())
                .subscribe({ (list, list1) ->
                    if (message !is MediaMessage) {
                        return@subscribe
                    }
                    if (list.isEmpty()) {
                        return@subscribe
                    }
                    if (req.securityWall != null) {
                        // Bit 0x00000002 is set on the message only when the request carried a
                        // security wall.
                        addFlag(message, 0x00000002)
                    }
                    val mediaUrl = list1[0]
                    message.setUrl(null, mediaUrl)
                    // The content is re-serialized after the URL and flag changes so that the sent
                    // event carries them.
                    event.updateContent(JsonUtils.toJson(message))
                    sendEvent(roomId, event)
                }, {
                    Log.e("ForwardService", "forwardToNetDisk", it)
                    activity?.runOnUiThread(ErrorToastRunnable(activity))
                })
    }

    /**
     * Silently ignores a null message or a null or blank room id; each call builds a fresh Event
     * sent as the current user.
     */
    private fun sendMessage(message: Message?, roomId: String?) {
        if (roomId.isNullOrBlank() || message == null) {
            return
        }
        sendEvent(roomId, Event(message, myUserId, roomId))
    }

    /**
     * For example, {"content":{"body":"hi"}} yields {"body":"hi"}, while {"body":"hi"} is returned
     * as is. Throws on malformed JSON, and asJsonObject throws if content is not an object.
     */
    private fun parseContent(content: String): JsonObject {
        val eventJson = sharedGson.fromJson<JsonObject>(
                content,
                JsonObject::class.java
        )
        return if (eventJson.has("content")) {
            eventJson["content"].asJsonObject
        } else {
            eventJson
        }
    }

    /**
     * A two-stage async chain: the request is built on the io scheduler, then forwardToNetDisk
     * subscribes its own chain. A failure at this stage shows a different toast from a failure in
     * forwardToNetDisk.
     */
    private fun sendFilesMessage(event: Event, message: Message, fromRoomId: String?, toRoomId: String) {
        buildForwardRequest(event, message, fromRoomId, toRoomId)
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<ForwardMultiReq> {
                    forwardToNetDisk(event, message, it, toRoomId)
                }, Consumer<Throwable> {
                    Log.e("ForwardService", "sendFilesMessage", it)
                    activity?.runOnUiThread {
                        Toast.makeText(activity, "发送失败", Toast.LENGTH_SHORT).show()
                    }
                })

    }

    /**
     * Uses the constructor's room list and does nothing when tipText is null or blank.
     */
    private fun sendTip() {
        val message = createTextMessage(tipText)
        message?.run {
            summaries.forEach {
                sendMessage(this, it.roomId)
            }
        }
    }

    companion object DefaultMarker
}
