/*
 * Reports an applet start by wrapping an AppletStartEventPayload in the generic Event, under the
 * fixed type "applet_start" and a fixed event name.
 */
package com.syvonix.lib.applet.modules.report.model

class AppletStartEvent(
    timestamp: Long,
    applet_id: String,
    applet_ver: String,
    applet_sequence: Int,
    is_gray: Boolean,
    payload: AppletStartEventPayload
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
