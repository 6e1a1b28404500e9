package com.syvonix.lib.applet.modules.report.model

/**
 * event_type and event_name are fixed here, so callers supply only the per-applet fields. The
 * payload is passed on typed as the base EventPayload.
 */
data class AppletStartFailEvent(
    override val timestamp: Long,
    override val applet_id: String,
    override val applet_ver: String,
    override val applet_sequence: Int,
    override val is_gray: Boolean,
    override val payload: AppletStartFailEventPayload
) : Event<EventPayload>(
    event_type = "start_fail",
    event_name = "启动失败",
    timestamp = timestamp,
    applet_id = applet_id,
    applet_ver = applet_ver,
    applet_sequence = applet_sequence,
    is_gray = is_gray,
    payload = payload
)
