/*
 * FinWebView subclass whose only change is the name it reports, "ServiceWebView"; construction
 * passes straight to FinWebView.
 */
package com.syvonix.lib.applet.webview;

import android.content.Context;

import com.syvonix.lib.applet.page.view.webview.FinWebView;

public class ServiceWebView extends FinWebView {

    public ServiceWebView(Context context) {
        super(context);
    }

    @Override
    public String getWebViewName() {
        return "ServiceWebView";
    }
}
