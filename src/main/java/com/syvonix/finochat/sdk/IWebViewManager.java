/*
 * Declares a web-view service that callers obtain as an ARouter provider. Callers register named
 * handlers that a page can invoke through the JavaScript bridge, call into page scripts, and open
 * web pages with an optional title and theme. Handler replies pass through CallbackFunction, which
 * turns a result or an error into a JSON string and hands it to the bridge's own callback.
 * Activity results and new intents each go to a single handler slot, and that slot is cleared by
 * an unregister call that takes no argument.
 */
package com.syvonix.finochat.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.github.lzyzsd.jsbridge.CallBackFunction;

public interface IWebViewManager extends IProvider {

    /**
     * Two int theme codes, 0 and 1, declared beside the int theme parameters that the launch
     * overloads below accept.
     */
    int THEME_LIGHT = 0;
    int THEME_DARK = 1;

    void registerHandlers(List<WebViewHandler> handlers);

    void unregisterHandlers(List<WebViewHandler> handlers);

    void registerHandler(WebViewHandler handler);

    void unregisterHandler(WebViewHandler handler);

    ArrayList<WebViewHandler> getHandlers();

    void clearHandlers();


    /**
     * A bridge handler receives the current Activity, the raw data string and a CallbackFunction
     * through which it answers.
     */
    interface Handler {
        void handle(Activity activity, String data, CallbackFunction function);
    }

    /**
     * If the wrapped bridge callback is null, both error and success do nothing and no reply is
     * sent.
     */
    class CallbackFunction {
        private CallBackFunction function = null;

        public CallbackFunction(CallBackFunction function) {
            this.function = function;
        }

        /**
         * Builds a two-key map and serialises it with Gson; for example, error(404, "not found")
         * sends a JSON object whose code is 404 and whose error is "not found".
         */
        public void error(int errorCode, String extra){
            if (function != null) {
                Map<String, Object> responseData = new HashMap<>();
                responseData.put("code", errorCode);
                responseData.put("error", extra);
                Gson gson = new Gson();
                function.onCallBack(gson.toJson(responseData));
            }
        }

        /**
         * Code 0 marks success; a null object leaves out the data key, so success(null) sends an
         * object holding only code 0, while success(map) nests that map under data.
         */
        public void success(Object object){
            if (function != null) {
                Map<String, Object> responseData = new HashMap<>();
                responseData.put("code", 0);
                if (object != null) {
                    responseData.put("data", object);
                }
                Gson gson = new Gson();
                function.onCallBack(gson.toJson(responseData));
            }
        }
    }

    /**
     * Binds a name to a Handler; both are set once in the constructor and have no setters.
     */
    class WebViewHandler {
        private String name;
        private Handler handler;

        public WebViewHandler(String name, Handler handler){
            this.name = name;
            this.handler = handler;
        }

        public Handler getHandler() {
            return handler;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Takes the library callback type directly rather than the CallbackFunction wrapper.
     */
    void callJs(String name, String param, CallBackFunction callBack);

    void callJsByRaw(String js, RawCallBack function);


    interface RawCallBack {
        void onReceiveValue(String value);
    }

    /**
     * JS handlers are added and exposed as lists, but the result and new-intent handlers are set
     * one at a time and removed without naming the handler.
     */
    void registerResultHandler(ResultHandler handler);

    void unregisterResultHandler();

    ResultHandler getResultHandler();

    interface ResultHandler {
        void handle(int requestCode, int resultCode, Intent data);
    }

    void registerNewIntentHandler(NewIntentHandler handler);

    void unregisterNewIntentHandler();

    NewIntentHandler getOnNewIntentHandler();

    interface NewIntentHandler {
        void handle(Intent intent);

        boolean handleOnKeyDown(int keyCode, KeyEvent event);
    }

    void startWebViewForResult(Activity activity, String url, int requestCode);

    void startWebViewForResult(Activity activity, String url, int requestCode, String title);

    void startWebViewForResult(Activity activity, String url, int requestCode, String title, int theme);

    void startWebViewForResult(Fragment fragment, String url, int requestCode);

    void startWebViewForResult(Fragment fragment, String url, int requestCode, String title);

    void startWebViewForResult(Fragment fragment, String url, int requestCode, String title, int theme);

    void startWebView(Context context, String url);

    void startWebView(Context context, String url, String title);

    void startWebView(Context context, String url, String title, int theme);
}
