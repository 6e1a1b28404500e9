/*
 * Zero-argument factory that TbsInitializer passes to LazyKt.lazy, so its WebViewCookieManager is
 * built only the first time cookies are removed. Invoke itself returns a new manager on each call.
 */
package com.syvonix.lib.applet.tbs;

import com.syvonix.lib.applet.modules.webview.WebViewCookieManager;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WebViewFactory extends Lambda<WebViewCookieManager> implements Function0<WebViewCookieManager> {
    public static final WebViewFactory INSTANCE = new WebViewFactory();

    WebViewFactory() {
        super(0);
    }

    @Override
    @NotNull
    public final WebViewCookieManager invoke() {
        return new WebViewCookieManager();
    }
}
