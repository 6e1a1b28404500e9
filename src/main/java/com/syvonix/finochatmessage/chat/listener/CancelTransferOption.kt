package com.syvonix.finochatmessage.chat.listener

import com.syvonix.finochatmessage.R
import org.jetbrains.anko.alert
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.Message

abstract class CancelTransferOption(event: Event, message: Message) : MsgOption(event, message) {

    override fun process() {
        // Common confirmation for cancelling an attachment transfer. The cancel_upload id shows
        // the upload text, and any other menu id shows the download text.
        context.alert(if (menuId == R.id.cancel_upload)  R.string.attachment_cancel_upload else R.string.attachment_cancel_download){
            positiveButton(R.string.confirm) {
                room.cancelEventSending(event)
                // On confirm, the event's sending is cancelled and then its row is redrawn;
                // position must be non-null here.
                adapter.notifyItemChanged(position!!)

            }

            negativeButton(R.string.cancel) {  }
        }.show()
    }

}
