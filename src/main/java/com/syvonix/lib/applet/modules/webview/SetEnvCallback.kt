/*
 * Logs the result of the environment-setting script; it takes no further action.
 */
package com.syvonix.lib.applet.modules.webview

import android.util.Log

import com.tencent.smtt.sdk.ValueCallback

internal object SetEnvCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        Log.d("FinAppletWebView", "setEnv : $value")
    }
}
