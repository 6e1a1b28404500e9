package com.syvonix.lib.applet.service;

import android.text.TextUtils;

import com.syvonix.lib.applet.api.WebApisManager;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.IPageController;
import com.syvonix.lib.applet.interfaces.IReporter;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.model.Event;
import com.syvonix.lib.applet.utils.StorageUtil;
import com.syvonix.lib.applet.webview.ServiceWebView;
import com.tencent.smtt.sdk.ValueCallback;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;

/**
 * The applet's service layer: the framework's service page (service.html) in a hidden web view.
 * Its JS API calls (invokeHandler) run on the screen's WebApisManager and are answered with
 * FinChatJSBridge.invokeCallbackHandler; what it publishes (publishHandler) goes to the pages of
 * the given view ids; the pages' events reach it through FinChatJSBridge.subscribeHandler.
 */
public class AppService implements IReporter, IPageController {

    private static final String TAG = "AppService";

    private final FinAppHomeActivity activity;
    private final WebApisManager apis;
    private final ServiceWebView webView;

    public AppService(FinAppHomeActivity activity, WebApisManager apis) {
        this.activity = activity;
        this.apis = apis;
        webView = new ServiceWebView(activity);
        webView.setJsHandler(this);
        File service = new File(StorageUtil.INSTANCE.getFrameworkDir(activity), "service.html");
        webView.loadUrl(service.toURI().toString());
    }

    public ServiceWebView getWebView() {
        return webView;
    }

    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        webView.evaluateJavascript(js, callback);
    }

    /** A page's event for the service layer. */
    public void dispatchEvent(String event, String params, Integer viewId) {
        subscribeHandler(event, params, viewId == null ? 0 : viewId, null);
    }

    public void subscribeHandler(String event, String params, int viewId, ValueCallback<String> callback) {
        FinAppTrace.d(TAG, String.format("subscribeHandler('%s',%s,%s)", event, params, viewId));
        evaluateJavascript(String.format("javascript:FinChatJSBridge.subscribeHandler('%s',%s,%s)",
                event, TextUtils.isEmpty(params) ? "{}" : params, viewId), callback);
    }

    /** invokeHandler: a JS API call of the service layer. */
    @Override
    public void logWarning(String event, String params, String callbackId) {
        apis.invokeWebApi(new Event(event, params, callbackId), this);
    }

    /** A JS API call's answer. */
    @Override
    public void logEvent(String callbackId, String result) {
        evaluateJavascript(String.format("javascript:FinChatJSBridge.invokeCallbackHandler(%s,%s)", callbackId, result), null);
    }

    /** publishHandler: a message for the pages of the view ids given as a JSON array. */
    @Override
    public void logDebug(String event, String params, String viewIds) {
        int[] ids;
        try {
            JSONArray array = new JSONArray(TextUtils.isEmpty(viewIds) ? "[]" : viewIds);
            ids = new int[array.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = array.getInt(i);
            }
        } catch (JSONException e) {
            FinAppTrace.e(TAG, "publishHandler viewIds " + viewIds);
            return;
        }
        activity.getPageManager().publish(event, params, ids);
    }

    @Override
    public void logEventDetail(String eventId, String label, String extraParam) {
    }

    @Override
    public void logError(String eventId, String errorMsg) {
    }

    @Override
    public void logErrorDetail(String eventId, String errorMsg, String extraParam) {
    }

    /** A page's event (putIntValue is the page's name for it). */
    @Override
    public void putIntValue(String event, String params, int viewId) {
        dispatchEvent(event, params, viewId);
    }

    @Override
    public void putIntArray(String key, String hash, int[] depthArray) {
    }

    @Override
    public boolean hasKey(String originalPagePath, String pagePath) {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public void clear2() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
