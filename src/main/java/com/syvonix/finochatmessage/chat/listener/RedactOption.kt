/*
 * Offers and performs redaction of a chat message from its option menu. isEnabled weighs the
 * event's type, sender, sending state, the app's chat config and the message's age; process checks
 * it again and asks for confirmation before acting. Delivered events are redacted through
 * MessageSendService, and media files are also removed from the net disk, with the outcome only
 * logged.
 */
package com.syvonix.finochatmessage.chat.listener

import android.widget.Toast
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.repository.matrix.isTextMessage
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.repository.message.ReEditMsgCache
import com.syvonix.finochat.rest.baseNetDiskApi
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochatmessage.R
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.jetbrains.anko.alert
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message

class RedactOption(
    event: Event,
    private val messageSendService: MessageSendService,
    message: Message
) : MsgOption(event, message) {

    override fun isEnabled(): Boolean {
            // Red packets and transfers can never be redacted
            if (event.type == Event.EVENT_TYPE_MESSAGE
                && (message.msgtype == "m.wallet.redpacket" || message.msgtype == "m.wallet.transfer")
            ) {
                return false
            }
            // msgRedactLimit is in seconds and the age is in milliseconds, so the limit is scaled
            // by 1000; for example, a limit of 120 and a message sent 90 s ago gives 90000 <=
            // 120000, which enables the option.
            if (event.type != Event.EVENT_TYPE_MESSAGE_ENCRYPTION && event.sender == session.myUserId && !event.isSending
                && ServiceFactory.getInstance().options.appConfig.chat.redactMenu
            ) {
                // A redact limit of 0 means own messages can always be redacted
                if (System.currentTimeMillis() - event.originServerTs <= ServiceFactory.getInstance().options.appConfig.chat.msgRedactLimit * 1000
                    || ServiceFactory.getInstance().options.appConfig.chat.msgRedactLimit == 0
                ) {
                    return true
                }
            }
            // Other users' messages, and own messages past the limit, qualify only if the event is
            // undeliverable or from an unknown device.
            return event.isUndeliverable || event.isUnknownDevice
        }
    private val redactMessageId = R.id.redact_message

    override fun getMenuId(): Int = redactMessageId

    override fun process() {
        if (!isEnabled()) {
            // Integer division shows whole minutes, so a limit of 90 s reads as 1.
            Toast.makeText(context, "发送时间超过${ServiceFactory.getInstance().options.appConfig.chat.msgRedactLimit / 60}分钟的消息，不能被撤回", Toast.LENGTH_SHORT).show()
            return
        }

        context.alert("${context.getString(R.string.redact)}?") {
            positiveButton(R.string.confirm) {
                // The age is checked again on confirm because the limit can pass while the dialog
                // is open; undeliverable and unknown-device events skip this check.
                if (!event.isUndeliverable && !event.isUnknownDevice && ServiceFactory.getInstance().options.appConfig.chat.msgRedactLimit != 0
                    && System.currentTimeMillis() - event.originServerTs > ServiceFactory.getInstance().options.appConfig.chat.msgRedactLimit * 1000
                ) {
                    Toast.makeText(context, "发送时间超过${ServiceFactory.getInstance().options.appConfig.chat.msgRedactLimit / 60}分钟的消息，不能被撤回", Toast.LENGTH_SHORT).show()
                    return@positiveButton
                }
                if (!event.isUndeliverable
                    && !event.isUnknownDevice
                ) {
                    if (this@RedactOption.message.isTextMessage()) {
                        // Text bodies are stored under the event id before the redaction is sent.
                        ReEditMsgCache.put(event.eventId, this@RedactOption.message.body)
                    }
                    messageSendService.redactEvent(event.eventId)
                    (this@RedactOption.message as? MediaMessage)?.apply {
                        // The file removal runs asynchronously and is not awaited; a failure does
                        // not undo the redaction.
                        asyncIO(baseNetDiskApi.redactFile(url)).subscribe(
                            DeleteSuccess,
                            DeleteFailure
                        )
                    }
                } else {
                    // Undeliverable or unknown-device events are removed from the local store and
                    // the adapter instead of being redacted on the server.
                    session.dataHandler.deleteRoomEvent(event)
                    adapter.removeRowById(event.eventId)
                }
            }

            negativeButton(R.string.cancel) {}
        }.show()
    }

    /**
     * These objects are stateless, so every media redaction reuses the same callbacks.
     */
    private object DeleteSuccess : Action {
        override fun run() {
            Log.d("RedactOption", "delete file success")
        }
    }

    private object DeleteFailure : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            Log.e("RedactOption", "delete file failed", throwable)
        }
    }

}
