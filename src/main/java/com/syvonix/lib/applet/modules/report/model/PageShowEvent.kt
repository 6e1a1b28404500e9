package com.syvonix.lib.applet.modules.report.model

/**
 * toEvent uses the type "page_show" to read stored events back as PageShowEventPayload.
 */
internal data class PageShowEvent(
    override val timestamp: Long,
    override val applet_id: String,
    override val applet_ver: String,
    override val applet_sequence: Int,
    override val is_gray: Boolean,
    override val payload: PageShowEventPayload
) : Event<EventPayload>(
    event_type = "page_show",
    event_name = "页面显示",
    timestamp = timestamp,
    applet_id = applet_id,
    applet_ver = applet_ver,
    applet_sequence = applet_sequence,
    is_gray = is_gray,
    payload = payload
)
