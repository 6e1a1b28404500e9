package com.syvonix.lib.applet.modules.report.model

/**
 * Always reported with the fixed type "access_exception" and a fixed name. Callers supply only the
 * timing, the applet identity and the payload.
 */
data class AccessExceptionEvent(
    override val timestamp: Long,
    override val applet_id: String,
    override val applet_ver: String,
    override val applet_sequence: Int,
    override val is_gray: Boolean,
    override val payload: AccessExceptionEventPayload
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
