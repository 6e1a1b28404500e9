/*
 * Wraps an Android ValueCallback in the SDK's ValueCallback so each callJS result is logged, then
 * passed on if a callback exists.
 */
package com.syvonix.lib.applet.modules.webview

import android.util.Log

import com.tencent.smtt.sdk.ValueCallback

internal class CallJsCallback(private val callback: android.webkit.ValueCallback<String>?) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        Log.d("FinAppletWebView", "callJS : $value")
        callback?.onReceiveValue(value)
    }
}
