package com.syvonix.lib.applet.page.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.syvonix.lib.applet.interfaces.IReporter;
import com.tencent.smtt.sdk.WebView;

/**
 * The runtime's web view: scripts on, the page's bridge calls handed to a JS handler, scrolls told
 * to a listener.
 */
public class FinWebView extends WebView {

    /** Name under which the page script finds the bridge (JsBridge). */
    public static final String JS_INTERFACE_NAME = "FinChatJSCore";

    public interface ScrollListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    private ScrollListener scrollListener;

    public FinWebView(Context context) {
        super(context);
        init();
    }

    public FinWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    @SuppressLint("JavascriptInterface")
    public void setJsHandler(IReporter handler) {
        addJavascriptInterface(new JsBridge(handler), JS_INTERFACE_NAME);
    }

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void loadJavaScript(String script) {
        evaluateJavascript(script, null);
    }

    public void loadJavascript(String script) {
        loadJavaScript(script);
    }

    public String getWebViewName() {
        return getClass().getSimpleName();
    }

    public String getPageName() {
        return getWebViewName();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
