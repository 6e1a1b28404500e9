/*
 * Serves the getFinstoreConfig event to the applet bridge. apis() advertises the event name, and
 * invoke() routes it to loadConfig, which answers the callback with the host activity's stored
 * JSON string parsed into an object.
 */
package com.syvonix.lib.applet.api.compat

import android.app.Activity

import com.syvonix.lib.applet.api.BaseApi
import com.syvonix.lib.applet.interfaces.ICallback
import com.syvonix.lib.applet.main.FinAppHomeActivity

import org.json.JSONObject

class FinstoreConfigApi(private val mActivity: Activity) : BaseApi(mActivity) {

    companion object {

        private const val API_GET_FINSTORE_CONFIG = "getFinstoreConfig"

    }

    override fun apis(): Array<String> {
        return arrayOf(
            API_GET_FINSTORE_CONFIG
        )
    }

    override fun invoke(event: String, param: JSONObject, callback: ICallback) {
        when (event) {
            API_GET_FINSTORE_CONFIG -> {
                loadConfig(callback)
            }
        }
    }

    /**
     * Each failure ends in onFail: a host that is not a FinAppHomeActivity fails the cast, content
     * may be empty, or the JSON may be malformed. Only non-empty, parseable content reaches
     * onSuccess.
     */
    private fun loadConfig(callback: ICallback) {
        try {
            val content = (mActivity as FinAppHomeActivity).getFinStoreAppJson()
            if (content.isEmpty()) {
                callback.onFail()
            } else {
                callback.onSuccess(JSONObject(content))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onFail()
        }
    }

}
