/*
 * Receives the outcome of sending one event and turns it into UI updates, queued resends and
 * statistics. Success posts a success report and the caller's callback to the UI handler, then
 * records statistics by message type and calls onMsgSend(0); each failure path calls the caller's
 * callback and then onMsgSend(1). Failures go through commonFailure, except a Matrix error on an
 * event in the FAILED_UNKNOWN_DEVICES state, which shows the unknown-devices dialog instead. The
 * service's mResendingEventsList is drained one event per success, so queued resends go out one
 * after another.
 */
package com.syvonix.finochat.repository.message

import android.widget.Toast
import com.syvonix.finochat.components.utils.gson.asString
import com.syvonix.finochat.repository.matrix.displayUnKnowDeviceDialog
import com.syvonix.finochat.repository.matrix.isServiceRoom
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import org.gallarel.androidsdk.adapters.MessageRow
import org.gallarel.androidsdk.crypto.MXCryptoError
import org.gallarel.androidsdk.rest.callback.ApiCallback
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.MatrixError
import org.gallarel.androidsdk.rest.model.message.Message

class MessageSendCallback(
    private val service: MessageSendService,
    private val event: Event,
    private val callback: ApiCallback<Void>?,
    private val onMsgSend: (Int) -> Unit,
    private val messageRow: MessageRow
) : ApiCallback<Void> {
    /**
     * Builds the failure text on the UI handler: an undeliverable event with an exception reports
     * that exception's localized message with an empty error code, otherwise a Matrix error
     * reports its errcode; if neither holds, only the row is redrawn.
     */
    private fun commonFailure(event: Event) {
        service.mUiHandler.post {
            Log.e(TAG, "send message failed, eventId:${event.eventId}")
            var errorText = ""
            val reason = event.unsentException
            if (reason != null && event.isUndeliverable) {
                errorText = "${service.mContext!!.getString(R.string.unable_to_send_message)} : ${reason.localizedMessage}"
                service.mSendingCallback.onEventSendFail(
                    event,
                    "",
                    errorText
                )
                Toast.makeText(
                    service.mContext,
                    errorText,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                val err = event.unsentMatrixError
                if (err != null) {
                    val errcode = err.errcode

                    Log.e(TAG, "errorCode: $errcode")

                    // Only M_FORBIDDEN gets a text here; any other errcode leaves errorText empty,
                    // so the toast shows only the generic prefix and separator.
                    when (errcode) {
                        "M_FORBIDDEN" -> {
                            errorText = service.mContext.getString(R.string.all_forbidden)
                        }
                    }
                    service.mSendingCallback.onEventSendFail(
                        event,
                        errcode,
                        errorText
                    )
                    Toast.makeText(
                        service.mContext,
                        "${service.mContext!!.getString(R.string.unable_to_send_message)} : ${errorText}.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            service.mSendingCallback.notifyItemChanged(messageRow)
        }
    }

    override fun onSuccess(info: Void?) {
        service.mUiHandler.post {
            Log.d(TAG, "send message success, " +
                    "eventId:${event.eventId} " +
                    "error:${event.unsentException?.message}, " +
                    "${event.unsentMatrixError?.message}")
            service.mSendingCallback.onEventSendSuccess(event)
            callback?.onSuccess(null)
            // Takes the oldest queued event, resends it, then drops it from the list; at most one
            // queued event is handled per success.
            if (service.mResendingEventsList.size > 0) {
                val oldestEvent = service.mResendingEventsList[0]
                service.resend(oldestEvent)
                service.mResendingEventsList.removeAt(0)
            }
        }

        // These run on the calling thread rather than the UI handler, so they may happen before
        // the posted success report.
        StatisticsManager.onSendMsg()
        onMsgSend(0)

        // A missing content object or msgtype gives an empty type, which falls into the else
        // branch and records nothing.
        val type = event.getContent().asJsonObject?.get("msgtype")?.asString() ?: ""
        when (type) {
            Message.MSGTYPE_LOCATION -> {
                StatisticsManager.onEvent("done", "msg_room_location",
                    "id" to service.mRoomId)
            }
            Message.MSGTYPE_IMAGE -> {
                if (service.mRoom.isServiceRoom) {
                    StatisticsManager.onEvent("done", "msg_room_pic",
                        "id" to service.mRoomId)
                }
            }
            Message.MSGTYPE_FILE -> {
                StatisticsManager.onEvent("done", "msg_room_file",
                    "id" to service.mRoomId)
            }
            Message.MSGTYPE_TEXT -> {
                // Text statistics are recorded only for rooms with exactly two active members;
                // status is Y when the other member's user ID contains @retail, otherwise N.
                if (service.mRoom.activeMembers.size == 2) {
                    val member = service.mRoom.getAnotherMember()
                    val isRetail = member != null && member.userId != null && member.userId.contains("@retail")
                    StatisticsManager.onEvent("done", "msg_room_text",
                            "id" to service.mRoomId,
                            "status" to if (isRetail) "Y" else "N")
                }
            }
            else -> {
            }
        }
    }

    override fun onNetworkError(e: Exception) {
        commonFailure(event)
        callback?.onNetworkError(e)
        onMsgSend(1)
    }

    override fun onMatrixError(e: MatrixError) {
        // Unknown-device failures skip commonFailure; the dialog's callback calls
        // resendUnsentMessages on the service.
        if (event.mSentState == Event.SentState.FAILED_UNKNOWN_DEVICES) {
            service.mUiHandler.post {
                service.mSendingCallback.notifyItemChanged(messageRow)
                val applicationContext = ServiceFactory.getInstance().sessionManager.applicationContext
                displayUnKnowDeviceDialog(applicationContext, e as MXCryptoError) {
                    service.resendUnsentMessages()
                }
            }
        } else {
            commonFailure(event)
        }

        callback?.onMatrixError(e)
        onMsgSend(1)
    }

    override fun onUnexpectedError(e: Exception) {

        commonFailure(event)
        callback?.onUnexpectedError(e)
        onMsgSend(1)
    }

}
