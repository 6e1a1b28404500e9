/*
 * A page_hide event with its type and Chinese display name fixed, so callers supply only the
 * timing, applet fields and page payload.
 */
package com.syvonix.lib.applet.modules.report.model

internal class PageHideEvent(
    timestamp: Long,
    applet_id: String,
    applet_ver: String,
    applet_sequence: Int,
    is_gray: Boolean,
    payload: PageHideEventPayload
) : Event<EventPayload>(
    "page_hide",
    "页面关闭",
    timestamp,
    applet_id,
    applet_ver,
    applet_sequence,
    is_gray,
    payload
)
