/*
 * Adapts a forward result to the applet callback: success passes through unchanged, and any error
 * becomes onFailure, dropping its code and message.
 */
package com.syvonix.finoapplet.service.impl

import com.syvonix.finochat.finocontactsapi.ForwardCallback
import com.syvonix.lib.applet.sdk.api.IAppletHandler

class ForwardCallbackAdapter(private val callback: IAppletHandler.IAppletCallback) : ForwardCallback {

    override fun onError(code: Int, msg: String) {
        callback.onFailure()
    }

    override fun onSuccess() {
        callback.onSuccess()
    }

}
