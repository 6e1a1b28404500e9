/*
 * Carries the load time for applet-start events, plus an optional description and province.
 */
package com.syvonix.lib.applet.modules.report.model

data class AppletStartEventPayload(
    private val load_time: Long,
    private val event_desc: String?,
    private val province: String?
) :
        EventPayload()
