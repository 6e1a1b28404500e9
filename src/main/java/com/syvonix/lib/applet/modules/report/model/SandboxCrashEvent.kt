package com.syvonix.lib.applet.modules.report.model

/**
 * Reported under the fixed event name "sandbox_crash"; the typed payload is passed upward as a
 * plain EventPayload.
 */
data class SandboxCrashEvent(
    override val timestamp: Long,
    override val applet_id: String,
    override val applet_ver: String,
    override val applet_sequence: Int,
    override val is_gray: Boolean,
    override val payload: SandboxCrashEventPayload
) : Event<EventPayload>(
    "sandbox_crash",
    "安全沙箱崩溃",
    timestamp,
    applet_id,
    applet_ver,
    applet_sequence,
    is_gray,
    payload
)
