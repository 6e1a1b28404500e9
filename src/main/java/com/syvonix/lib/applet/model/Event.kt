package com.syvonix.lib.applet.model

import org.json.JSONException
import org.json.JSONObject

/**
 * One call of a JS API from a page: the API's name, its parameters (JSON text) and the page's
 * callback id.
 */
data class Event(val name: String?, val params: String?, val callbackId: String?) {

    /** The parameters as a JSON object; empty when the text is blank or no JSON object. */
    val param: JSONObject
        get() = try {
            JSONObject(params ?: "{}")
        } catch (e: JSONException) {
            JSONObject()
        }
}
