/*
 * Offers a menu action on audio messages that shows or hides their converted text. checkEnable
 * titles the item "close" when the converted text is already visible on the holder, and process
 * toggles the conversion on that same holder.
 */
package com.syvonix.finochatmessage.chat.listener

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.adapter.holders.AudioMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.AudioMessage
import org.gallarel.androidsdk.rest.model.message.Message

class AudioToTextOption(event: Event, message: Message, private val holder: CommonInfoViewHolder)
    : MsgOption(event, message) {
    private val audioToTextId = R.id.audio_to_text

    override fun checkEnable() {
        super.checkEnable()
        // A holder that is not an AudioMessageViewHolder always gets the plain "to text" title.
        val alertContent = if (holder is AudioMessageViewHolder && holder.isConvertedTextVisible()) {
            R.string.fc_audio_to_text_close
        } else {
            R.string.fc_audio_to_text
        }
        menuItem.setTitle(alertContent)
    }

    override fun getMenuId(): Int = audioToTextId

    override fun isEnabled(): Boolean {
        // Both the message class and the audioToText config switch must pass before the item is
        // offered.
        return message is AudioMessage &&
                ServiceFactory.getInstance().options.appConfig.chat.audioToText
    }

    override fun isTypeSupport(type: String): Boolean = (type == Message.MSGTYPE_AUDIO)

    override fun process() {
        val audioMessageViewHolder = holder as AudioMessageViewHolder
        audioMessageViewHolder.toggleTextConversion()
    }

}
