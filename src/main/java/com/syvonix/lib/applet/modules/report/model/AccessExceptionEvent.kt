/*
 * Reports an access exception by wrapping its payload in the generic Event, under the fixed type
 * "access_exception" and a fixed event name.
 */
package com.syvonix.lib.applet.modules.report.model

class AccessExceptionEvent(
    timestamp: Long,
    applet_id: String,
    applet_ver: String,
    applet_sequence: Int,
    is_gray: Boolean,
    payload: AccessExceptionEventPayload
) :
        Event<EventPayload>(
            "access_exception",
            "\u65e0\u6cd5\u8bbf\u95ee\u4e1a\u52a1\u5185\u5bb9",
            timestamp,
            applet_id,
            applet_ver,
            applet_sequence,
            is_gray,
            payload
        )
