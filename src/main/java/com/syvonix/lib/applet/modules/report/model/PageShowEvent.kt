/*
 * A page_show event with its type and Chinese display name fixed, so callers supply only the
 * timing, applet fields and page payload.
 */
package com.syvonix.lib.applet.modules.report.model

internal class PageShowEvent(
    timestamp: Long,
    applet_id: String,
    applet_ver: String,
    applet_sequence: Int,
    is_gray: Boolean,
    payload: PageShowEventPayload
) : Event<EventPayload>(
    "page_show",
    "页面显示",
    timestamp,
    applet_id,
    applet_ver,
    applet_sequence,
    is_gray,
    payload
)
