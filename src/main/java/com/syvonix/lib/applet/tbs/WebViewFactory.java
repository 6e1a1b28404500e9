package com.syvonix.lib.applet.tbs;

import com.syvonix.lib.applet.modules.webview.WebViewCookieManager;

import org.jetbrains.annotations.NotNull;

import r.e0.c.a;
import r.e0.d.m_2;

final class WebViewFactory extends m_2<WebViewCookieManager> implements a<WebViewCookieManager> {
    public static final WebViewFactory INSTANCE = new WebViewFactory();

    WebViewFactory() {
        super(0);
    }

    /**
     * Builds a new cookie manager on each call, and TbsInitializer keeps the result in its
     * delegate field.
     */
    @Override
    @NotNull
    public final WebViewCookieManager invoke() {
        return new WebViewCookieManager();
    }
}
