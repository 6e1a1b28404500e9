/*
 * Builds a generic Event in which the caller supplies the type, name and payload, unlike the
 * fixed-type events beside it.
 */
package com.syvonix.lib.applet.modules.report.model

import com.google.gson.JsonObject

/**
 * The payload is a raw Gson JsonObject, not an EventPayload subclass.
 */
class ApmMonitorEvent(
        event_type: String,
        event_name: String,
        timestamp: Long,
        applet_id: String,
        applet_ver: String,
        applet_sequence: Int,
        is_gray: Boolean,
        payload: JsonObject
) :
        Event<JsonObject>(
                event_type,
                event_name,
                timestamp,
                applet_id,
                applet_ver,
                applet_sequence,
                is_gray,
                payload
        )
