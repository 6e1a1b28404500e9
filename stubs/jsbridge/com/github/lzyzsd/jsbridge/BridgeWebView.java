// Stand-in for lzyzsd's JsBridge (com.github.lzyzsd.jsbridge), which no registry serves:
// an android.webkit.WebView whose pages get window.WebViewJavascriptBridge (registerHandler,
// callHandler) joined to the native handlers through a JavaScript interface.
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    private static final String PAGE_SIDE = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},c={},n=0;function s(d){return d==null?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={registerHandler:function(name,f){h[name]=f;},"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='js'+(++n);c[id]=cb;}BridgeNative.send(name,s(data),id);},"
            + "_reply:function(id,data){var f=c[id];delete c[id];if(f)f(data);},"
            + "_call:function(name,data,id){var f=h[name];if(f)f(data,function(r){if(id)BridgeNative.reply(id,s(r));});}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final List<String> pending = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean pageReady;
    private int lastId;

    public BridgeWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), "BridgeNative");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Calls the page's handler of this name; its reply, if any, reaches the callback. */
    public void callHandler(String name, String data, CallBackFunction callback) {
        String id = "";
        if (callback != null) {
            id = "n" + (++lastId);
            callbacks.put(id, callback);
        }
        run("WebViewJavascriptBridge._call(" + JSONObject.quote(name) + "," + JSONObject.quote(data == null ? "" : data)
                + "," + JSONObject.quote(id) + ")");
    }

    @Override
    public void loadUrl(String url) {
        pageReady = false;
        super.loadUrl(url);
    }

    void onPageLoaded() {
        evaluateJavascript(PAGE_SIDE, null);
        pageReady = true;
        for (String script : pending) evaluateJavascript(script, null);
        pending.clear();
    }

    private void run(String script) {
        if (pageReady) evaluateJavascript(script, null);
        else pending.add(script);
    }

    public final class NativeSide {
        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            main.post(() -> {
                BridgeHandler handler = handlers.get(name);
                if (handler == null) return;
                handler.handler(data, reply -> {
                    if (callbackId == null || callbackId.isEmpty()) return;
                    run("WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId) + ","
                            + JSONObject.quote(reply == null ? "" : reply) + ")");
                });
            });
        }

        @JavascriptInterface
        public void reply(final String callbackId, final String data) {
            main.post(() -> {
                CallBackFunction callback = callbacks.remove(callbackId);
                if (callback != null) callback.onCallBack(data);
            });
        }
    }
}
