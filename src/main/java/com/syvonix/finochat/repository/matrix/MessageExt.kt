/*
 * Adds helpers that read Matrix messages and events: a text-type check, the session id from the
 * wire content, a display title, a media size, and a conversion of image and video events into
 * media viewer data.
 */
package com.syvonix.finochat.repository.matrix

import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.model.room.MediaViewerData
import org.gallarel.androidsdk.rest.model.Event
import org.gallarel.androidsdk.rest.model.message.FileMessage
import org.gallarel.androidsdk.rest.model.message.ImageMessage
import org.gallarel.androidsdk.rest.model.message.LocationMessage
import org.gallarel.androidsdk.rest.model.message.MediaMessage
import org.gallarel.androidsdk.rest.model.message.Message
import org.gallarel.androidsdk.rest.model.message.UrlMessage
import org.gallarel.androidsdk.rest.model.message.VideoMessage
import org.gallarel.androidsdk.util.JsonUtils

/**
 * A null msgtype gives false.
 */
fun Message.isTextMessage() = listOf("m.alert", "m.text").contains(msgtype)

/**
 * Returns null when the wire content is missing or is not a JSON object.
 */
val Event.sessionId: String?
    get() = wireContent?.takeIf { it.isJsonObject }?.asJsonObject?.get("session_id")?.asString

val Message.displayTitle: String?
    get() = when (this) {
        is LocationMessage -> info.name
        is UrlMessage -> info.title
        else -> body
    }

/**
 * Image, video and file messages report info.size; any other media type gives 0.
 */
val MediaMessage.size: Long?
    get() = when (this) {
        is ImageMessage -> info.size
        is VideoMessage -> info.size
        is FileMessage -> info.size
        else -> 0
    }

/**
 * Returns null when flag 2 is set or when the type is neither m.image nor m.video.
 */
fun Event.toMediaViewerData(): MediaViewerData? {
    val message = JsonUtils.toMessage(content)

    if (message.hasFlag(2)) {
        return null
    }

    if (message.msgtype == "m.image") {
        val imageMessage = message as ImageMessage
        // A thumbnail is preferred. With thumbnailUrl set, the pair is (thumbnailUrl,
        // info?.thumbnail_file); otherwise it is (url, file).
        val (url, fileMessage) = if (imageMessage.thumbnailUrl != null) {
            imageMessage.thumbnailUrl to imageMessage.info?.thumbnail_file
        } else {
            imageMessage.url to imageMessage.file
        }
        return MediaViewerData(
            message.toJson(),
            message.msgtype,
            imageMessage.url ?: "",
            imageMessage.mimeType,
            imageMessage.file,
            url,
            null,
            fileMessage,
            message.body,
            eventId
        )
    } else if (message.msgtype == "m.video") {
        val videoMessage = message as VideoMessage
        // Videos pass their thumbnail URL, thumbnail file and thumbnail mime type straight
        // through, with no fallback to the main file.
        return MediaViewerData(
            message.toJson(),
            message.msgtype,
            videoMessage.url,
            videoMessage.info?.mimetype,
            videoMessage.file,
            videoMessage.thumbnailUrl,
            videoMessage.info?.thumbnail_info?.mimetype,
            videoMessage.info?.thumbnail_file,
            message.body,
            eventId
        )
    } else {
        return null
    }
}
