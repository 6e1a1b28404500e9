package com.syvonix.finochat.repository.widgets

import java.io.Serializable

/**
 * A widget of a room, e.g. the Jitsi conference a call opens, named by its id in that room; its
 * content is the state event's (type, url, data).
 */
class Widget(val widgetId: String, val roomId: String, private val content: WidgetContent = WidgetContent()) : Serializable {
    fun getWidgetContent(): WidgetContent = content
}

/** A widget state event's content; data of a Jitsi widget holds owner, members and joinedMembers. */
class WidgetContent(
    @JvmField val type: String? = null,
    @JvmField val url: String? = null,
    @JvmField val data: Map<String, Any>? = null
) : Serializable
