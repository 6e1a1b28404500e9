/*
 * Builds, stores and posts outgoing events for a single room, and uploads local images, files and
 * videos before posting them. Every public sender turns its input into a Message and passes it to
 * send(Message). That method calls addMessageRow, which enriches the content, hands a MessageRow
 * to the listener and stores the event; send(MessageRow) then checks the room and calls
 * mRoom.sendEvent. Upload methods open the local file, encrypt it when the room is encrypted and
 * crypto is enabled, and upload it through the media cache; on completion they set the server URL
 * and call send(Message). Resending and redaction reuse the same paths, and resend work is moved
 * onto the main thread first.
 */
package com.syvonix.finochat.repository.message

import android.app.AlertDialog
import android.graphics.Point
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.Toast

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.app.TaskManager
import com.syvonix.finochat.components.content.getAppName
import com.syvonix.finochat.components.content.getAppVersion
import com.syvonix.finochat.components.utils.gson.asString
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.room.EnterRoomContent
import com.syvonix.finochat.model.room.VersionInfo
import com.syvonix.finochat.repository.matrix.directUserId
import com.syvonix.finochat.repository.matrix.roomTopicProperty
import com.syvonix.finochat.repository.matrix.isFriendsInDirectRoom
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.AppType
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.utils.MediaMetaDataUtils
import com.syvonix.finocustomerserviceapi.ConsultService
import com.syvonix.finocustomerserviceapi.DispatchState
import com.syvonix.utility.utils.screenSize
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer

import org.gallarel.androidsdk.MXSession
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.crypto.MXEncryptedAttachments
import org.gallarel.androidsdk.data.Room
import org.gallarel.androidsdk.db.MXMediasCache
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.BaseConvoMessage
import org.gallarel.androidsdk.rest.model.ConvoReplyMessage
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.message.AudioMessage
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionInfo
import org.gallarel.androidsdk.rest.model.message.InvestmentCollectionMessage
import org.gallarel.androidsdk.rest.model.message.LocationInfo
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.ProductInfo
import org.gallarel.androidsdk.rest.model.message.ProductMessage
import org.gallarel.androidsdk.rest.model.message.Signal
import org.gallarel.androidsdk.rest.model.message.UrlInfo
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.util.JsonUtils

/**
 * Module-wide tag; the class itself logs with its companion's LOG_TAG.
 */
internal const val TAG = "MessageSendService"

class MessageSendService @JvmOverloads constructor(
        private val mSession: MXSession, internal val mRoom: Room, internal val mSendingCallback: MessageSendingListener = object : MessageSendingListener {}) {

    companion object {
        private const val LOG_TAG = "MessageSendService"
    }

    // Every member has a default body, so implementers override only the UI hooks they need; all
    // send and upload results reach the UI through these calls.
    interface MessageSendingListener {
        fun onEventSendSuccess(event: Event) {}
        fun onEventSendFail(event: Event, code: String, error: String) {}
        fun addMessageRow(messageRow: MessageRow) {}
        fun removeEventById(eventId: String) {}
        fun notifyItemChanged(messageRow: MessageRow?) {}
        fun getMaxThumbnailWidth(): Int {
            return MAX_THUMBNAIL_WIDTH
        }

        fun getMaxThumbnailHeight(): Int {
            return MAX_THUMBNAIL_HEIGHT
        }

        /**
         * The limits are computed once, when this companion is first used, from the screen size at
         * that moment; a later rotation does not change them.
         */
        companion object {

            private var MAX_THUMBNAIL_WIDTH: Int = 0
            private val MAX_THUMBNAIL_HEIGHT: Int

            init {
                // Because the point starts at (0, 0), both limits come out as 0 unless screenSize
                // writes the real dimensions.
                val point = Point(0, 0)
                ServiceFactory.getInstance().sessionManager.getApplicationContext().screenSize(point)

                val width = point.x
                val height = point.y
                // In portrait (width < height) the width limit is 60% of the width, otherwise 40%;
                // e.g. 1080x1920 gives round(648.0) = 648 and 1920x1080 gives round(768.0) = 768.
                // A square screen takes the else branch.
                MAX_THUMBNAIL_WIDTH = if (width < height) {
                    Math.round(width * 0.6f)
                } else {
                    Math.round(width * 0.4f)
                }
                // Mirrors the width rule: 1080x1920 gives round(768.0) = 768 and 1920x1080 gives
                // round(648.0) = 648, so the height limit is 40% in portrait and 60% otherwise.
                MAX_THUMBNAIL_HEIGHT = if (width < height) {
                    Math.round(height * 0.4f)
                } else {
                    Math.round(height * 0.6f)
                }
            }
        }
    }

    // Nullable application context; the code uses it both with !! and with ?.let, so callers must
    // not reach the toast paths when it is null.
    internal val mContext = ServiceFactory.getInstance().sessionManager.getContext()
    internal val mMediasCache = mSession.mediasCache
    internal val mStore = mSession.dataHandler.store
    internal val mRoomId = mRoom.roomId
    // Upload and network callbacks post their toasts and row refreshes through this main-thread
    // handler.
    internal val mUiHandler: Handler = Handler(Looper.getMainLooper())

    // Replaced wholesale by resendUnsentMessages; only its first element is resent there, and the
    // rest stay queued in this list.
    internal var mResendingEventsList = ArrayList<Event>()
    // Keyed by event id; resend drops the entry for the event it is about to resend.
    private val mPendingRelaunchTimersByEventId = HashMap<String, Timer>()

    // Wraps raw type and content into an Event sent by the current user in this room, then runs
    // the common enrichment.
    private fun addMessageRow(type: String, content: JsonObject): MessageRow {
        return addMessageRow(Event(type, content, mSession.myUserId, mRoomId))
    }

    // Central preparation step: parses the content into a Message, sets orderId from the session's
    // stored value, adds extra fields, writes the content back, shows the row and persists it.
    // Callers rely on this order: the row reaches the listener before any network call, and
    // storage happens last.
    private fun addMessageRow(event: Event): MessageRow {
        val message = JsonUtils.toMessage(event.getContent())
        message.orderId = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.dataHandler?.getSwanContent("orderId")
        if (RoomUtils.isSendEnterRoom(mRoom)) {
            // extra is copied into a fresh HashMap before each write, so a map passed in by a
            // caller, such as the extra argument of sendTextMessage, is never modified.
            message.extra = if (message.extra == null) HashMap() else HashMap(message.extra)
            message.extra["to"] = mRoom.directUserId
        }

        // While the session's dispatch state is DISPATCHING, the message is flagged with stopBot =
        // true.
        if (ServiceFactory.getInstance().sessionManager.getCurrentSession()?.dataHandler?.getSwanContent("dispatchState") == DispatchState.DISPATCHING.name) {
            message.extra = if (message.extra == null) HashMap() else HashMap(message.extra)
            message.extra["stopBot"] = true
        }

        // roomType is always written, even when the room has no custService and the value is null.
        // In an enter-room room while dispatching, extra ends as {"to": directUserId, "stopBot":
        // true, "roomType": type}.
        message.extra = if (message.extra == null) HashMap() else HashMap(message.extra)
        message.extra["roomType"] = mRoom.roomTopicProperty.custService?.type

        // The enriched Message is serialized back into the event; without this the extra and
        // orderId changes would not be sent.
        event.content = JsonUtils.toJson(message)

        val messageRow = MessageRow(event, mRoom.state)
        mSendingCallback.addMessageRow(messageRow)

        // The event is written to the room store and committed, so it survives a restart and can
        // later be listed by getUnsentMessages.
        storeOutgoingEvent(event)

        return messageRow
    }

    private fun addMessageRow(message: Message): MessageRow {
        return addMessageRow(Event(message, mSession.myUserId, mRoomId))
    }

    // Marks the row undeliverable and shows a long toast; it dereferences mContext with !!, and
    // callers run it from mUiHandler posts.
    internal fun commonMediaUploadError(responseCode: Int, errorMessage: String?, messageRow: MessageRow) {
        messageRow.event.mSentState = Event.SentState.UNDELIVERABLE
        Toast.makeText(mContext!!, mContext.getString(R.string.file_upload_error), Toast.LENGTH_LONG).show()
    }

    // Used when encryptAttachment returns null, after which the caller aborts the upload without
    // adding a row.
    private fun displayEncryptionAlert() {
        mContext?.let {
            AlertDialog.Builder(it)
                    .setMessage("Fail to encrypt?")
                    .setPositiveButton(android.R.string.yes) { dialog, _ -> dialog.dismiss() }
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()
        }
    }

    // The result is passed as the API prefix of every upload: RetrofitUtil.PREFIX when the license
    // enables the net-disk feature, otherwise an empty prefix.
    private fun getApiPrefix(): String {
        val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature
        if (feature.isNetDisk) {
            return RetrofitUtil.PREFIX
        }
        return ""
    }

    // Undeliverable events come first, then unknown-device events; a null list from the store is
    // skipped, so the result is empty rather than null.
    private fun getUnsentMessages(): List<Event> {
        val unsentMessages = mutableListOf<Event>()
        val undeliveredList = mSession.dataHandler.store.getUndeliverableEvents(mRoom.roomId)
        val unknownDeviceList = mSession.dataHandler.store.getUnknownDeviceEvents(mRoom.roomId)
        undeliveredList?.let { unsentMessages.addAll(it) }
        unknownDeviceList?.let { unsentMessages.addAll(it) }
        return unsentMessages
    }

    // Performs the actual network send for a row that addMessageRow already created and stored.
    // The listener, statistics and the optional apiCallback are each notified once per outcome.
    internal fun send(messageRow: MessageRow, apiCallback: ApiCallback<Void>? = null) {
        val event: Event = messageRow.event
        val message = JsonUtils.toMessage(event.getContent())
        // orderId is recomputed from the room topic: it becomes the custService orderId only when
        // the type is "dispatch" and the service is not closed; in every other case it is set to
        // null.
        message.orderId = if (mRoom.roomTopicProperty.custService?.type == "dispatch" && mRoom.roomTopicProperty.custService?.isClosed != true) {
            mRoom.roomTopicProperty.custService?.orderId
        } else null
        event.content = JsonUtils.toJson(message)

        // In a direct room whose members are not friends, nothing goes to the network: the event
        // is marked UNDELIVERABLE, the listener gets a failure, a toast is posted, and the caller
        // receives a MatrixError with code "NOT_FRIEND".
        if (RoomSummaryUtils.isDirectRoom(mSession.dataHandler, mRoomId) && !mRoom.isFriendsInDirectRoom()) {
            mSession.dataHandler.updateEventState(event, Event.SentState.UNDELIVERABLE)
            val error = mContext.getString(R.string.fc_are_not_friends_can_not_send_message_tip)
            mSendingCallback.onEventSendFail(event, "", error)
            mUiHandler.post {
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show()
            }
            apiCallback?.onMatrixError(MatrixError("NOT_FRIEND", error))
            return
        }

        // An event that is already undeliverable is only logged; neither the listener nor
        // apiCallback is called.
        if (event.isUndeliverable) {
            Log.e(LOG_TAG, "sendEvent  Undeliverable")
            return
        }

        Log.d(LOG_TAG, "send message eventId:${event.eventId} content:${event.contentAsJsonObject}")
        // Start time for the latency statistic; a send started at 1000 ms whose callback fires at
        // 1350 ms reports 350.
        val requestTime = System.currentTimeMillis()
        // Records statistics and calls the room event handler only for message-type events;
        // resultCode is 0 on success and -1 for every kind of failure.
        val onMsgSend: (Int) -> Unit = { resultCode ->
            if (event.type == Event.EVENT_TYPE_MESSAGE) {
                // msgtype falls back to an empty string when the content has none.
                val msgType = event.getContent().asJsonObject?.get("msgtype")?.asString() ?: ""
                val roomId = mRoomId
                val eventId = event.eventId
                val userId = event.sender
                StatisticsManager.onMessageSend(roomId, eventId, msgType, userId, System.currentTimeMillis() - requestTime, resultCode)
                ServiceFactory.getInstance().chatRoomManager.getRoomEventHandler()?.onMessageSended(mRoom, message, event)
            }

        }

        // Each outcome runs the same order of steps: statistics, the listener's success or
        // failure, a row refresh, and finally the caller's callback.
        mRoom.sendEvent(event, object : ApiCallback<Void> {
            override fun onSuccess(info: Void?) {
                onMsgSend(0)
                mSendingCallback.onEventSendSuccess(event)
                mSendingCallback.notifyItemChanged(messageRow)
                apiCallback?.onSuccess(info)
            }

            override fun onNetworkError(e: Exception) {
                onMsgSend(-1)
                mSendingCallback.onEventSendFail(event, "", e.localizedMessage ?: "")
                mSendingCallback.notifyItemChanged(messageRow)
                apiCallback?.onNetworkError(e)
            }

            override fun onMatrixError(e: MatrixError) {
                onMsgSend(-1)
                // A missing errcode or message is passed to the listener as an empty string rather
                // than null.
                mSendingCallback.onEventSendFail(event, e.errcode ?: "", e.localizedMessage ?: "")
                mSendingCallback.notifyItemChanged(messageRow)
                apiCallback?.onMatrixError(e)
            }

            override fun onUnexpectedError(e: Exception) {
                onMsgSend(-1)
                mSendingCallback.onEventSendFail(event, "", e.localizedMessage ?: "")
                mSendingCallback.notifyItemChanged(messageRow)
                apiCallback?.onUnexpectedError(e)
            }
        })
    }

    // Sends arbitrary event content; it gets the same enrichment and storage as typed messages but
    // skips the pre-processing and dispatch-order step of send(Message).
    fun send(type: String, content: JsonObject, apiCallback: ApiCallback<Void>? = null) {
        send(addMessageRow(type, content), apiCallback)
    }

    // Entry point for typed messages. The room event handler may swap in a replacement message,
    // and a null return keeps the original.
    fun send(message: Message, apiCallback: ApiCallback<Void>? = null) {
        var newMessage = message
        ServiceFactory.getInstance().chatRoomManager.getRoomEventHandler()?.let {
            val msg = it.preProcessMessage(mRoom, newMessage)
            if (msg != null) {
                newMessage = msg
            }
        }
        // The row is added and stored before any dispatch request, so it appears immediately even
        // if the order request takes time.
        val messageRow = addMessageRow(newMessage)
        val event: Event = messageRow.event

        // An order is requested only when every condition holds: the licensed feature is on, the
        // app type is RETAIL, the sender is the current user, the session is not already
        // dispatching, the message is not marked isFromDispatch, it has no orderId yet, and it is
        // a message-type event.
        if (FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().isSwan()
                && ServiceFactory.getInstance().options.appType == AppType.RETAIL.value
                && event.userId == ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId
                && ServiceFactory.getInstance().sessionManager.getCurrentSession()?.dataHandler?.getSwanContent("dispatchState") != DispatchState.DISPATCHING.name
                && newMessage.extra?.get("isFromDispatch") != true
                && newMessage.orderId.isNullOrEmpty()
                && event.type == Event.EVENT_TYPE_MESSAGE) {
            // fcid becomes a one-element list when it is a non-empty String; a missing, empty or
            // non-String value gives null.
            val fuid = (newMessage.extra?.get("fcid") as? String)?.let { if (it.isNotEmpty()) listOf(it) else null }
            // When no ConsultService can be resolved, the method returns here and the row added
            // above is not sent.
            val consultService = ARouter.getInstance().navigation(ConsultService::class.java) ?: return
            consultService.requestDispatchOrder(
                    TaskManager.currentActivity() ?: mContext,
                    ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId,
                    if (ServiceFactory.getInstance().options.swan.dispatchMode == "A") {
                        null
                    } else {
                        mRoom.roomTopicProperty.custService?.staffId
                    },
                    mRoomId,
                    event.getContent().toJson(),
                    fuid,
                    false,
                    false,
                    "dispatch-bot",
                    ServiceFactory.getInstance().sessionManager.getCurrentSession()?.dataHandler?.getSwanContent("questionType")
            ) { orderId ->
                if (!orderId.isNullOrEmpty()) {
                    newMessage.orderId = orderId
                    ServiceFactory.getInstance().sessionManager.getCurrentSession()?.dataHandler?.setSwanContentSilent("orderId", orderId)
                    messageRow.event.content = JsonUtils.toJson(newMessage)
                }

                send(messageRow, apiCallback)
            }
        } else {
            send(messageRow, apiCallback)
        }

    }

    // Builds an "fc.convo.reply" message that carries the original's version and msgid, so the
    // reply is tied to msg. When hide is true the body is empty; otherwise the body is the title.
    fun sendConvoReply(msg: BaseConvoMessage, title: String, type: String, replyNodeId: String?, replyBody: String?, replyContent: JsonElement?, hide: Boolean = true) {
        val baseConvoMessage = BaseConvoMessage()
        baseConvoMessage.msgtype = "fc.convo.reply"
        baseConvoMessage.body = if (hide) "" else title
        baseConvoMessage.hide = hide
        baseConvoMessage.version = msg.version
        baseConvoMessage.msgid = msg.msgid
        baseConvoMessage.reply = ConvoReplyMessage(type, replyNodeId, replyBody, replyContent)
        send(baseConvoMessage)
    }

    // Variant without a node id or reply content; the reply holds only type and replyBody, and
    // version and msgid are copied from msg as in the other overload.
    fun sendConvoReply(msg: BaseConvoMessage, body: String?, type: String, replyBody: String?, hide: Boolean = true) {
        val baseConvoMessage = BaseConvoMessage()
        baseConvoMessage.msgtype = "fc.convo.reply"
        baseConvoMessage.body = if (hide) body else ""
        baseConvoMessage.hide = !hide
        baseConvoMessage.version = msg.version
        baseConvoMessage.msgid = msg.msgid
        baseConvoMessage.reply = ConvoReplyMessage(type, replyBody)
        send(baseConvoMessage)
    }

    // Goes through sendUserRoomEvent, so nothing is sent unless RoomUtils.isSendEnterRoom accepts
    // the room.
    fun sendEnterRoom() {
        sendUserRoomEvent("m.room._ext.enter")
    }

    // Sends a prebuilt event; its content is still rewritten by addMessageRow, so any orderId and
    // extra it carried are replaced or extended.
    fun sendEvent(event: Event, apiCallback: ApiCallback<Void>? = null) {
        send(addMessageRow(event), apiCallback)
    }

    // The fixed body is the text shown where the structured info is not rendered.
    fun sendInvestmentCollectionMessage(info: InvestmentCollectionInfo) {
        send(InvestmentCollectionMessage().apply {
            body = "[投资组合]"
            this.info = info
        })
    }

    fun sendLeaveRoom() {
        sendUserRoomEvent("m.room._ext.leave")
    }

    // Coordinates and labels go into LocationInfo; the body is a fixed placeholder text.
    fun sendLocationMessage(name: String, address: String, latitude: Double, longitude: Double) {
        send(LocationMessage().apply {
            msgtype = org.gallarel.androidsdk.rest.model.message.Message.MSGTYPE_LOCATION
            body = "[位置信息]"
            info = LocationInfo().apply {
                this.name = name
                this.address = address
                this.latitude = latitude
                this.longitude = longitude
            }
        })
    }

    fun sendProductMessage(body: String?, info: ProductInfo) {
        send(ProductMessage().apply {
            this.body = body
            this.info = info
        })
    }

    // Notices use the notice msgtype with the given text as body and no extra fields.
    fun sendRoomNotice(content: String) {
        send(Message().apply {
            msgtype = org.gallarel.androidsdk.rest.model.message.Message.MSGTYPE_NOTICE
            body = content
        })
    }

    // Text sender. Signals of type "@" switch the msgtype to "m.alert" and fill idlist. For
    // example, signals [{"@", "u1"}, {"#", "x"}] keep both signals, set msgtype "m.alert" and give
    // idlist ["u1"].
    fun sendTextMessage(body: String?, formatted_body: String? = null, format: String? = null, signals: List<Signal>? = null, extra: Map<String, String>? = null) {
        send(Message().apply {
            msgtype = if (signals?.any { it.type == "@" } == true) "m.alert" else Message.MSGTYPE_TEXT
            this.body = body
            // A null or empty signal list leaves signals and idlist unset; idlist is also left
            // unset when no signal has type "@".
            if (!signals.isNullOrEmpty()) {
                this.signals = signals
                val list = signals.filter { it.type == "@" }.map { it.`val`.asString() }
                if (list.isNotEmpty()) {
                    this.idlist = list.toMutableList()
                }
            }
            this.format = format
            this.formatted_body = formatted_body
            // A null extra keeps whatever extra the new Message already has; a supplied map is
            // later copied, not modified, by addMessageRow.
            if (extra != null) {
                this.extra = extra
            }
        })
    }

    // Same as sendUrlMessage except that UrlInfo also carries action.
    fun sendUrlActionMessage(body: String?, title: String?, description: String?, domain: String?, url: String?, image: String?, source: String?, action: String?) {
        send(UrlMessage().apply {
            this.body = body
            info = UrlInfo().apply {
                this.title = title
                this.description = description
                this.domain = domain
                this.url = url
                this.image = image
                this.source = source
                this.action = action
            }
        })
    }

    fun sendUrlMessage(body: String?, title: String?, description: String?, domain: String?, url: String?, image: String?, source: String?) {
        send(UrlMessage().apply {
            this.body = body
            info = UrlInfo().apply {
                this.title = title
                this.url = url
                this.domain = domain
                this.description = description
                this.image = image
                this.source = source
            }
        })
    }

    // Uploads a local file and then posts it. An AudioMessage is used only when the MIME type
    // starts with "audio/" and isAudio is true, yet the audio duration is read for any audio MIME
    // type.
    @JvmOverloads
    fun uploadFileContent(mediaUrl: String, mimeType: String?, mediaFilename: String, isAudio: Boolean = false) {
        var mimeType: String? = mimeType

        val message: FileMessage = if (mimeType != null && mimeType.startsWith("audio/") && isAudio) {
            AudioMessage()
        } else {
            FileMessage()
        }

        message.url = mediaUrl
        message.body = mediaFilename

        var mediaStream: InputStream? = null
        var result: MXEncryptedAttachments.EncryptionResult? = null

        try {
            val fileUri = Uri.parse(mediaUrl)
            // Fills size and MIME data from the local URI; any exception in this block is only
            // logged, and the row and upload below still run with whatever stream was opened.
            Room.fillFileInfo(mContext, message, fileUri, mimeType)

            if (mimeType != null && mimeType.startsWith("audio/")) {
                message.info.duration = MediaMetaDataUtils.getAudioFileDuration(fileUri.path)
            }
            mediaStream = FileInputStream(File(fileUri.path))

            // For encrypted rooms the plain stream is closed and replaced by the encrypted one,
            // and the upload type becomes "application/octet-stream", so the server never sees the
            // real MIME type.
            if (mRoom.isEncrypted && mSession.isCryptoEnabled) {
                result = MXEncryptedAttachments.encryptAttachment(mediaStream, mimeType)
                mediaStream.close()

                // A null encryption result shows the alert and returns before any row is added or
                // any upload starts.
                if (result == null) {
                    displayEncryptionAlert()
                    return
                }
                mediaStream = result.mEncryptedStream
                mimeType = "application/octet-stream"
            }

            if (message.body == null) {
                message.body = fileUri.lastPathSegment
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "uploadFileContent failed with " + e.localizedMessage)
        }

        // The row is added only after the stream is prepared, and it is marked SENDING so the UI
        // shows progress while uploading.
        val messageRow = addMessageRow(message)

        messageRow.event.mSentState = Event.SentState.SENDING
        // Progress and failure callbacks refresh this row through mUiHandler; the message JSON is
        // passed along with the stream.
        mSession.mediasCache.uploadContent(mediaStream, message.body, mimeType, mediaUrl, getApiPrefix(), message.msgtype, mRoomId, Gson().toJson(message), false, "", false, HashMap<String, Uri>(), object : MXMediasCache.UploadCallback {
            override fun onUploadStart(uploadId: String?) {
            }

            override fun onUploadProgress(uploadId: String?, percentageProgress: Int) {
                mUiHandler.post {
                    mSendingCallback.notifyItemChanged(messageRow)
                }
            }

            // updateMessage writes the encryption keys into the message when the room is
            // encrypted; the server URI replaces the local URL, and send(message) adds and stores
            // a row for the updated content before posting it.
            override fun onUploadComplete(uploadId: String?, contentUri: String?) {
                result?.updateMessage(message, uploadId)
                message.url = contentUri
                send(message)
            }

            // The failure code and text go to commonMediaUploadError on the main thread, which
            // marks the row undeliverable.
            override fun onUploadFailed(uploadId: String?, code: Int, errorResponse: String) {
                Log.e(LOG_TAG, "Upload media failed $errorResponse")
                mUiHandler.post {
                    commonMediaUploadError(code, errorResponse, messageRow)
                    mSendingCallback.notifyItemChanged(messageRow)
                }
            }
        })
    }

    // Uploads an image and then posts it. A resend passes the existing imageMessage and may pass a
    // row; otherwise a new message is built from the URL, file name and hasOriginalImage.
    fun uploadImageContent(imageMessage: ImageMessage?, eventRow: MessageRow?, anImageUrl: String, mediaFilename: String,
                           mimeType_: String?, hasOriginalImage: Boolean) {
        val message: ImageMessage = imageMessage ?: ImageMessage().also {
            it.url = anImageUrl
            it.body = mediaFilename
            it.hasOriginalImage = hasOriginalImage
        }
        var mimeType: String? = null
        var mediaStream: InputStream? = null
        var uri: Uri? = null

        var result: MXEncryptedAttachments.EncryptionResult? = null
        var errorMessage: Exception? = null

        try {
            uri = Uri.parse(anImageUrl)

            // Image info is filled only when missing, so a resent message keeps its original
            // dimensions and MIME type.
            if (message.info == null) {
                Room.fillImageInfo(mContext, message, uri, mimeType_)
            }

            // The upload MIME type comes from the message info, not from mimeType_, which is used
            // only when the info has to be filled.
            mimeType = message.info.mimetype
            // A URI without a path yields an empty file name; the resulting exception is caught
            // below and only logged.
            mediaStream = FileInputStream(File(uri.path ?: ""))

            if (mRoom.isEncrypted && mSession.isCryptoEnabled) {
                result = MXEncryptedAttachments.encryptAttachment(mediaStream, mimeType)
                mediaStream.close()
                if (result == null) {
                    displayEncryptionAlert()
                    return
                }
                mediaStream = result.mEncryptedStream
                mimeType = "application/octet-stream"
            }

            // Unlike uploadFileContent, an empty body is also replaced by the last path segment,
            // and "Image" is the final fallback.
            if (message.body.isNullOrEmpty()) {
                message.body = uri.lastPathSegment
            }

        } catch (e: Exception) {
            errorMessage = e
        }

        if (errorMessage != null) {
            Log.e(LOG_TAG, "uploadImageContent failed with " + errorMessage.message)
        }

        if (TextUtils.isEmpty(message.body)) {
            message.body = "Image"
        }

        // A supplied row is reused so that no duplicate row appears; otherwise a new one is added
        // and stored.
        val messageRow = eventRow ?: addMessageRow(message)

        messageRow.event.mSentState = Event.SentState.SENDING
        mSession.mediasCache.uploadContent(mediaStream, message.body, mimeType, anImageUrl, getApiPrefix(), "m.image", mRoomId, Gson().toJson(message), false, "", false, HashMap<String, Uri>(), object : MXMediasCache.UploadCallback {
            override fun onUploadStart(uploadId: String?) {
            }

            override fun onUploadProgress(uploadId: String?, percentageProgress: Int) {
                mUiHandler.post {
                    mSendingCallback.notifyItemChanged(messageRow)
                }
            }

            override fun onUploadComplete(uploadId: String?, contentUri: String?) {
                result?.updateMessage(message, uploadId)
                // Without an original image, body is also set to the server URI; with one, body
                // keeps the file name.
                if (!hasOriginalImage) {
                    message.body = contentUri
                    message.url = contentUri
                } else {
                    message.url = contentUri
                }
                send(message)
            }

            override fun onUploadFailed(uploadId: String?, httpResponseCode: Int, errorResponse: String) {
                Log.e(LOG_TAG, "Upload media failed $errorResponse")
                mUiHandler.post {
                    commonMediaUploadError(httpResponseCode, errorResponse, messageRow)
                    mSendingCallback.notifyItemChanged(messageRow)
                }
            }
        })
    }

    // Convenience overload: with no thumbnail the video is sent as a plain file upload; otherwise
    // the thumbnail is treated as a JPEG.
    fun uploadVideoContent(videoUrl: String, thumbUrl: String?, body: String, videoMimeType: String, videoDuration: Long) {
        if (thumbUrl == null) {
            uploadFileContent(videoUrl, videoMimeType, body)
        } else {
            uploadVideoContent(null, null, thumbUrl, "image/jpeg", videoUrl, body, videoMimeType, videoDuration)
        }
    }

    // Two-phase upload. While the thumbnail is still local, only the thumbnail is uploaded. Its
    // completion stores the thumbnail URL and calls this method again with the same message and
    // row, and that second call uploads the video and finally posts it.
    fun uploadVideoContent(videoMessage: VideoMessage?, eventRow: MessageRow?, thumbUrl: String?, thumbMime: String?,
                           videoUrl: String, body: String, videoMimeType: String, videoDuration: Long? = null) {
        var encryptionResult: MXEncryptedAttachments.EncryptionResult? = null
        var videoUri: Uri? = null
        var thumbUri: Uri? = null

        try {
            videoUri = Uri.parse(videoUrl)
            thumbUri = Uri.parse(thumbUrl)
        } catch (e: Exception) {
            Log.e(LOG_TAG, "uploadVideoContent failed with " + e.localizedMessage)
        }

        val finalMessage: VideoMessage
        // Only a new message gets its video info filled; a resent or second-phase message is used
        // as it is.
        if (null == videoMessage) {
            val message = VideoMessage().also {
                it.url = videoUrl
                it.body = body
            }
            try {
                // A missing duration is passed as -1.
                Room.fillVideoInfo(mContext, message, videoUri, videoMimeType, thumbUri, thumbMime, videoDuration ?: -1L)
                if (message.body == null) {
                    message.body = videoUri!!.lastPathSegment
                }
            } catch (e: Exception) {
                Log.e(LOG_TAG, "uploadVideoContent : fillVideoInfo failed " + e.localizedMessage)
            }
            finalMessage = message
        } else {
            finalMessage = videoMessage
        }

        // On the second phase the row from the first phase is passed back in, so only one row
        // exists for the video.
        val eventRow1 = eventRow ?: addMessageRow(finalMessage)

        eventRow1.event.mSentState = Event.SentState.SENDING

        // a local thumbnail is uploaded first, the video itself afterwards
        var mediaStream: InputStream? = null
        var uploadUrl: String? = ""
        var videoName = ""
        var videoMime: String? = ""
        try {
            // Which file is uploaded depends only on isThumbnailLocalContent: the thumbnail while
            // it is local, otherwise the video with its body as name. Each branch encrypts its own
            // stream in encrypted rooms.
            if (finalMessage.isThumbnailLocalContent) {
                uploadUrl = thumbUrl
                mediaStream = FileInputStream(File(thumbUri!!.path))
                videoMime = thumbMime

                if (mRoom.isEncrypted && mSession.isCryptoEnabled) {
                    encryptionResult = MXEncryptedAttachments.encryptAttachment(mediaStream, thumbMime)
                    mediaStream.close()
                    if (null == encryptionResult) {
                        displayEncryptionAlert()
                        return
                    }
                    mediaStream = encryptionResult.mEncryptedStream
                    videoMime = "application/octet-stream"
                }
            } else {
                uploadUrl = videoUrl
                mediaStream = FileInputStream(File(videoUri!!.path))
                videoName = finalMessage.body
                videoMime = videoMimeType

                if (mRoom.isEncrypted && mSession.isCryptoEnabled) {
                    encryptionResult = MXEncryptedAttachments.encryptAttachment(mediaStream, videoMimeType)
                    mediaStream.close()
                    if (null == encryptionResult) {
                        displayEncryptionAlert()
                        return
                    }
                    mediaStream = encryptionResult.mEncryptedStream
                    videoMime = "application/octet-stream"
                }
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "uploadVideoContent : media parsing failed " + e.localizedMessage)
        }

        // isSending is true only when the video itself is the upload; the negated value is the
        // flag passed to uploadContent for the thumbnail phase.
        val isSending = TextUtils.equals(uploadUrl, videoUrl)
        mSession.mediasCache.uploadContent(mediaStream, videoName, videoMime, uploadUrl, getApiPrefix(), "m.video", mRoomId, Gson().toJson(finalMessage), !isSending, "", false, HashMap<String, Uri>(), object : MXMediasCache.UploadCallback {
            override fun onUploadStart(uploadId: String?) {
            }

            override fun onUploadProgress(uploadId: String?, percentageProgress: Int) {
                mUiHandler.post {
                    mSendingCallback.notifyItemChanged(eventRow1)
                }
            }

            // The encryption keys of this phase are written into finalMessage, either for the
            // thumbnail or for the video.
            override fun onUploadComplete(uploadId: String?, contentUri: String?) {
                encryptionResult?.updateMessage(finalMessage, uploadId)

                if (isSending) {
                    finalMessage.url = contentUri
                    send(finalMessage)
                } else {
                    // thumbnail uploaded, now upload the video itself
                    finalMessage.info.thumbnail_url = contentUri
                    // The recursive call reuses finalMessage and eventRow1, so no new row is
                    // added, and it omits videoDuration because fillVideoInfo does not run for an
                    // existing message.
                    uploadVideoContent(finalMessage, eventRow1, thumbUrl, thumbMime, videoUrl, finalMessage.body, videoMimeType)
                }
            }

            override fun onUploadFailed(uploadId: String?, responseCode: Int, errorMessage: String) {
                Log.e(LOG_TAG, "sendMessage onUploadFailed: $errorMessage")
                mUiHandler.post {
                    commonMediaUploadError(responseCode, errorMessage, eventRow1)
                    mSendingCallback.notifyItemChanged(eventRow1)
                }
            }
        })
    }

    // Creates a mini-kind thumbnail from the video's local path and saves it through the media
    // cache; any exception is logged and null is returned.
    fun getVideoThumbnailUrl(videoUrl: String): String? {
        var thumbnailUrl: String? = null

        try {
            val videoUri = Uri.parse(videoUrl)
            val thumbnailbitmap = ThumbnailUtils.createVideoThumbnail(videoUri.path, MediaStore.Images.Thumbnails.MINI_KIND)
            thumbnailUrl = mMediasCache.saveBitmap(thumbnailbitmap, null)
        } catch (ex: Exception) {
            Log.e(LOG_TAG, "getVideoThumbnailUrl failed with " + ex.localizedMessage)
        }

        return thumbnailUrl
    }

    // Sends a typing-enter or typing-leave notification for this room.
    fun notifyTypingEvents(isTyping: Boolean) {
        if (isTyping) {
            mRoom.notifyTypingEnter()
        } else {
            mRoom.notifyTypingLeave()
        }
    }

    // Asks the server to redact the event. Success is only logged; every failure type shows the
    // same toast, which requires a non-null context.
    fun redactEvent(eventId: String) {
        mRoom.redact(eventId, object : ApiCallback<Event> {
            override fun onSuccess(event: Event?) {
                if (event == null) return
                mUiHandler.post {
                    Log.d(LOG_TAG, "redact onSuccess:${event.eventId}")
                }
            }

            override fun onNetworkError(e: Exception) {
                Log.e(LOG_TAG, "redact onNetworkError:", e)
                onError()
            }

            override fun onMatrixError(e: MatrixError) {
                Log.e(LOG_TAG, "redact onMatrixError:${e.localizedMessage}")
                onError()
            }

            override fun onUnexpectedError(e: Exception) {
                Log.e(LOG_TAG, "redact onUnexpectedError:", e)
                onError()
            }

            private fun onError() {
                Toast.makeText(mContext, mContext!!.getString(org.gallarel.androidsdk.R.string.could_not_redact), Toast.LENGTH_SHORT).show()
            }
        })
    }

    // Resends a stored event: it checks the id, moves to the main thread, removes the old copy
    // everywhere, then re-uploads local media or sends the parsed message again.
    fun resend(event: Event) {
        if (null == event.eventId) {
            Log.e(LOG_TAG, "resend : got an event with a null eventId")
            return
        }

        // When called off the main thread, the method reposts itself and returns; the rest of the
        // method therefore always runs on the main thread.
        if (Looper.getMainLooper().thread !== Thread.currentThread()) {
            Handler(Looper.getMainLooper()).post { resend(event) }
            return
        }

        // The timestamp is refreshed, and the old event is deleted from storage and from the
        // listener's rows; the resend creates a fresh row through addMessageRow.
        event.originServerTs = System.currentTimeMillis()
        mSession.dataHandler.deleteRoomEvent(event)
        mSendingCallback.removeEventById(event.eventId)


        mPendingRelaunchTimersByEventId.remove(event.eventId)

        // The content is parsed before it is cleared; the parsed message is all that later steps
        // use.
        val message = JsonUtils.toMessage(event.getContent())
        event.content = null

        mSession.dataHandler.onEventSentStateUpdated(event)

        // Media whose content is still local is uploaded again with the original message, so it
        // gets a new row; media with server URLs falls through to a plain send.
        if (message is ImageMessage) {
            if (message.isLocalContent || message.isThumbnailLocalContent) {
                uploadImageContent(message, null, message.url, message.body, message.getMimeType(), message.hasOriginalImage)
                return
            }
        } else if (message is FileMessage) {
            if (message.isLocalContent) {
                // isAudio is derived from the stored type, so an audio message is rebuilt as an
                // AudioMessage.
                uploadFileContent(message.url, message.getMimeType(), message.body, message is AudioMessage)
                return
            }
        } else if (message is VideoMessage) {
            if (message.isLocalContent || message.isThumbnailLocalContent) {
                var thumbUrl: String? = null
                var thumbMimeType: String? = null
                if (null != message.info) {
                    thumbUrl = message.info.thumbnail_url
                    thumbMimeType = if (null == message.info.thumbnail_info) null else message.info.thumbnail_info.mimetype
                }
                // A message without info is resent with no thumbnail and an empty video MIME type.
                uploadVideoContent(message, null, thumbUrl, thumbMimeType, message.url, message.body, message.info?.mimetype ?: "")
                return
            }
        }

        send(message)
    }

    // Collects undeliverable and unknown-device events, marks all of them UNSENT, and resends only
    // the first. The rest stay in mResendingEventsList.
    fun resendUnsentMessages() {
        if (Looper.getMainLooper().thread !== Thread.currentThread()) {
            Handler(Looper.getMainLooper()).post { resendUnsentMessages() }
            return
        }

        val messages = getUnsentMessages()
        if (messages.isNotEmpty()) {
            // The list is replaced, not appended to, so events queued by an earlier call are
            // dropped.
            mResendingEventsList = ArrayList(messages)
            for (messageRow in mResendingEventsList) {
                messageRow.mSentState = Event.SentState.UNSENT
            }

            resend(mResendingEventsList[0])
            mResendingEventsList.removeAt(0)
        }
    }

    // Builds an enter or leave event from the device release, model, app name and version, with
    // extra {"to": directUserId}. It is sent through sendEnterRoom and is neither added as a row
    // nor stored; rooms that fail RoomUtils.isSendEnterRoom get nothing.
    private fun sendUserRoomEvent(eventType: String) {
        if (RoomUtils.isSendEnterRoom(mRoom)) {
            val release = Build.VERSION.RELEASE
            val model = Build.MODEL
            val versionInfo = VersionInfo(3, release, model, getAppName(mContext)
                    ?: "", getAppVersion(mContext))
            val userId = mSession.myUserId
            val content = EnterRoomContent(userId, mRoomId, versionInfo)
            val json = gson.toJsonTree(content)
            val contentJson = json.asJsonObject
            val extras = JsonObject()
            extras.addProperty("to", mRoom.directUserId)
            contentJson.add("extra", extras)
            val event = Event(eventType, contentJson, mSession.credentials.userId, mRoom.roomId)
            mRoom.sendEnterRoom(event)
        }
    }

    // Adds the event to the room's outgoing list, then commits the store so the change is written
    // at once; it returns the same event.
    private fun storeOutgoingEvent(event: Event): Event {
        mRoom.storeOutgoingEvent(event)
        mStore.commit()
        return event
    }
}
