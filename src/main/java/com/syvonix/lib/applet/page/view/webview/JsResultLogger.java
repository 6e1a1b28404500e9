/*
 * Shared ValueCallback that logs the string result of an evaluateJavascript call at debug level
 * under the "Page" tag. FinWebChromeClient passes its INSTANCE when it injects the environment
 * marker.
 */
package com.syvonix.lib.applet.page.view.webview;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.tencent.smtt.sdk.ValueCallback;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

final class JsResultLogger<T> implements ValueCallback<String> {
    public static final JsResultLogger INSTANCE = new JsResultLogger();

    JsResultLogger() {
    }

    @Override
    public final void onReceiveValue(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        FinAppTrace.d("Page", "onReceiveValue : " + value);
    }
}
