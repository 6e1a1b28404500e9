/*
 * Wraps a sandbox crash as a report Event whose type key and label are fixed, while callers supply
 * every other field.
 */
package com.syvonix.lib.applet.modules.report.model

class SandboxCrashEvent(
    timestamp: Long,
    applet_id: String,
    applet_ver: String,
    applet_sequence: Int,
    is_gray: Boolean,
    payload: SandboxCrashEventPayload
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
