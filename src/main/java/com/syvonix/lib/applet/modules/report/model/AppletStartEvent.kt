package com.syvonix.lib.applet.modules.report.model

/**
 * Always reported with the fixed type "applet_start". The base class is declared as
 * Event<EventPayload>, so the payload is passed as EventPayload.
 */
data class AppletStartEvent(
    override val timestamp: Long,
    override val applet_id: String,
    override val applet_ver: String,
    override val applet_sequence: Int,
    override val is_gray: Boolean,
    override val payload: AppletStartEventPayload
) :
        Event<EventPayload>(
            "applet_start",
            "\u5c0f\u7a0b\u5e8f\u542f\u52a8",
            timestamp,
            applet_id,
            applet_ver,
            applet_sequence,
            is_gray,
            payload
        )
