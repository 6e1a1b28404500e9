/*
 * Carries an optional event description for an applet start-failure event.
 */
package com.syvonix.lib.applet.modules.report.model

data class AppletStartFailEventPayload(
    private val event_desc: String?
) : EventPayload() {

}
