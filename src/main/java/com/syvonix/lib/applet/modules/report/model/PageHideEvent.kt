package com.syvonix.lib.applet.modules.report.model

/**
 * toEvent uses the type "page_hide" to read stored events back as PageHideEventPayload.
 */
internal data class PageHideEvent(
    override val timestamp: Long,
    override val applet_id: String,
    override val applet_ver: String,
    override val applet_sequence: Int,
    override val is_gray: Boolean,
    override val payload: PageHideEventPayload
) : Event<EventPayload>(
    event_type = "page_hide",
    event_name = "页面关闭",
    timestamp = timestamp,
    applet_id = applet_id,
    applet_ver = applet_ver,
    applet_sequence = applet_sequence,
    is_gray = is_gray,
    payload = payload
)
