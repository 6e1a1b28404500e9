/*
 * Exposes four methods to page JavaScript through @JavascriptInterface. Each one logs its three
 * string arguments and then posts a runnable to a main-looper handler, which passes the same
 * strings to a single IReporter method. The pairs are invokeHandler to logWarning, publishHandler
 * to logDebug, webInvokeHandler to logEventDetail, and webPublishHandler to logErrorDetail.
 * Posting moves the listener call off the thread that invoked the interface and onto the main
 * thread. The order of posting keeps calls queued in the order they arrived.
 */
package com.syvonix.lib.applet.page.view.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.IReporter;

/**
 * Jswebview和H5通信的桥
 */

public class JsBridge {

    /**
     * Bound to the main looper when the object is created, so every forwarded call runs on the UI
     * thread whichever thread constructed the bridge.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private IReporter listener;

    public JsBridge(IReporter listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void invokeHandler(final String event, final String params, final String callbackId) {
        FinAppTrace.d("JSInterface", String.format("invokeHandler is called! event=%s, params=%s, callbackId=%s", event, params, callbackId));
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The listener is checked when the runnable runs, not when the call arrives. With
                // a null listener the call is only logged.
                if (listener != null) {
                    listener.logWarning(event, params, callbackId);
                }
            }
        });

    }

    @JavascriptInterface
    public void publishHandler(final String event, final String params, final String viewIds) {
        FinAppTrace.d("JSInterface", String.format("publishHandler is called! event=%s, params=%s, viewIds=%s", event, params, viewIds));
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.logDebug(event, params, viewIds);
                }
            }
        });
    }

    @JavascriptInterface
    public void webInvokeHandler(final String event, final String params, final String callbackId) {
        FinAppTrace.d("JSInterface", String.format("webInvokeHandler is called! event=%s, params=%s, callbackId=%s", event, params, callbackId));
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.logEventDetail(event, params, callbackId);
                }
            }
        });
    }

    @JavascriptInterface
    public void webPublishHandler(final String event, final String params, final String viewIds) {
        FinAppTrace.d("JSInterface", String.format("webPublishHandler is called! event=%s, params=%s, viewIds=%s", event, params, viewIds));
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.logErrorDetail(event, params, viewIds);
                }
            }
        });
    }

}
