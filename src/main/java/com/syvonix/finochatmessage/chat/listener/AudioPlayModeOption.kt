/*
 * Offers a menu action on audio messages that switches playback between handset and speaker.
 * checkEnable titles the item with the mode the user would switch to, and process flips the
 * current mode on the same holder.
 */
package com.syvonix.finochatmessage.chat.listener

import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.chat.adapter.holders.AudioMessageViewHolder
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.AudioMessage
import org.gallarel.androidsdk.rest.model.message.Message

class AudioPlayModeOption(event: Event, message: Message, private val holder: CommonInfoViewHolder)
    : MsgOption(event, message) {
    private val switchAudioPlayModeId = R.id.switch_audio_play_mode

    override fun checkEnable() {
        super.checkEnable()
        // The title names the opposite of the current mode: handset mode offers speaker, and every
        // other case, including a holder of another class, offers handset.
        val alertContent = if (holder is AudioMessageViewHolder && holder.isHandsetMode()) {
            R.string.fc_audio_play_mode_speaker
        } else {
            R.string.fc_audio_play_mode_handset
        }
        menuItem.setTitle(alertContent)
    }

    override fun getMenuId(): Int = switchAudioPlayModeId

    override fun isEnabled(): Boolean = message is AudioMessage

    override fun isTypeSupport(type: String): Boolean = (type == Message.MSGTYPE_AUDIO)

    override fun process() {
        val audioMessageViewHolder = holder as AudioMessageViewHolder
        // Passing the negation of the current mode makes each selection alternate; for example,
        // handset mode true leads to switchPlayMode(false).
        audioMessageViewHolder.switchPlayMode(!audioMessageViewHolder.isHandsetMode())
    }

}
