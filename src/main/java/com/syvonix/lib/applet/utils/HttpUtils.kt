package com.syvonix.lib.applet.utils

import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/** The network JS APIs' HTTP: one client, and header/form objects as string maps. */
object HttpUtils {

    private val client by lazy { OkHttpClient() }

    /** The object's entries as strings; empty for null. */
    @JvmStatic
    fun toStringMap(json: JSONObject?): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        json?.keys()?.forEach { map[it] = json.optString(it) }
        return map
    }

    @JvmStatic
    fun enqueue(request: Request, callback: Callback) {
        client.newCall(request).enqueue(callback)
    }
}
