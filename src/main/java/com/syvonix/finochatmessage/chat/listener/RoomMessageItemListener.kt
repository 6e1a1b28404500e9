package com.syvonix.finochatmessage.chat.listener

import com.syvonix.finochatmessage.convo.adapter.MessagesListAdapter
import io.reactivex.Single
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo
import org.gallarel.androidsdk.rest.model.message.Message
import java.io.File

/**
 * What the room's message list does for the long-press options: download a message's media (the
 * row at position shows the progress) and put a message as a quote into the input box.
 */
interface RoomMessageItemListener {
    fun downloadMedia(url: String?, mimeType: String?, adapter: MessagesListAdapter, position: Int?,
                      fileInfo: EncryptedFileInfo?): Single<File>

    fun quoteIntoInput(event: Event, message: Message)
}
