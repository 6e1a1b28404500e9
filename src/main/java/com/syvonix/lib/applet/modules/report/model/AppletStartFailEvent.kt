/*
 * Models an applet start failure as an Event.
 */
package com.syvonix.lib.applet.modules.report.model

/**
 * Fixes both event type strings here; callers supply only applet identity, timing and payload.
 */
class AppletStartFailEvent(
    timestamp: Long,
    applet_id: String,
    applet_ver: String,
    applet_sequence: Int,
    is_gray: Boolean,
    payload: AppletStartFailEventPayload
) : Event<EventPayload>(
    "start_fail",
    "启动失败",
    timestamp,
    applet_id,
    applet_ver,
    applet_sequence,
    is_gray,
    payload
)
