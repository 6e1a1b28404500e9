/*
 * Offers a copy action for text, alert and reply messages when the copyMenu config switch is on.
 * process refuses with a toast in secret rooms. Otherwise it picks a string, copies it to the
 * clipboard, and then clears the holder's text selection and the adapter's selected holder.
 */
package com.syvonix.finochatmessage.chat.listener

import android.widget.Toast
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SecurityWallReplace
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.TextMessageViewHolder3
import com.syvonix.utility.utils.copyToClipboard
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.util.EventDisplay

class CopyOption(event: Event, message: Message, private val holder: CommonInfoViewHolder)
    : MsgOption(event, message) {

    private val copyMenuId = R.id.copy

    override fun getMenuId(): Int = copyMenuId

    override fun isEnabled(): Boolean {
        return ServiceFactory.getInstance().options.appConfig.chat.copyMenu
    }

    override fun isTypeSupport(type: String): Boolean {
        return (type == Message.MSGTYPE_TEXT)
                || (type == "m.alert")
                || (type == "fc.convo.reply")
    }

    override fun process() {
        val dataHandler =
            ServiceFactory.getInstance().sessionManager.currentSession?.dataHandler
        // The room is looked up through the current session; if the session, room or state is
        // missing, the secret check is skipped and copying goes ahead.
        dataHandler?.getRoom(event.roomId)?.let {
            it.state?.let { state ->
                if (state.is_secret) {
                    Toast.makeText(
                        context,
                        SecurityWallReplace.replace("此群是保密群，禁止复制"),
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
            }
        }
        // Text is chosen in this order: for a UrlMessage, its info URL, or an empty string if that
        // is absent; otherwise the non-empty selected text; and when the selection is empty or
        // null, the event's whole textual display.
        val text: String = if (message is UrlMessage) {
            (message as UrlMessage).info?.url ?: ""
        } else {
            (holder as TextMessageViewHolder3).textHelper?.selectedText?.takeIf { it.isNotEmpty() }?.toString() ?:
                    EventDisplay(context, event, roomState).textualDisplay.toString()
        }
        context.copyToClipboard(text)

        // Because of the early return, the selection is cleared only after a copy and never on the
        // secret-room path.
        val textMessageViewHolder = holder as TextMessageViewHolder3
        textMessageViewHolder.textHelper?.cancelSelect()
        adapter.selectedTextHolder = null
    }
}
