/*
 * Swipe-capable web view that changes only the reported page name.
 */
package com.syvonix.lib.applet.page.view.webview;

import android.content.Context;

public class FinPageWebView extends SwipeWebView {

    public FinPageWebView(Context context) {
        super(context);
    }

    @Override
    public String getPageName() {
        return "FinPageWebView";
    }
}
