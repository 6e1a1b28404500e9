/*
 * Handles the "setEnableDebug" call by switching WebView remote debugging on or off from the
 * "enableDebug" flag. The switch is posted to the UI thread. The callback succeeds as soon as the
 * switch is posted, without waiting for it to run. Below KitKat the call fails.
 */
package com.syvonix.lib.applet.api.debug;

import android.content.Context;
import android.os.Build;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.tencent.smtt.sdk.WebView;

import org.jetbrains.anko.AsyncKt;
import org.json.JSONObject;

import kotlin.Unit;

public class SetEnableDebugApi extends BaseApi {

    public SetEnableDebugApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{"setEnableDebug"};
    }

    @Override
    public void invoke(String event, JSONObject param, final ICallback callback) {

        // optBoolean yields false when the key is missing or not a boolean, so such a call turns
        // debugging off.
        boolean enableDebug = param.optBoolean("enableDebug");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AsyncKt.runOnUiThread(getContext(), context -> setWebDebug(enableDebug, context));
            callback.onSuccess(null);
        } else {
            callback.onFail();
        }

    }

    /**
     * 开启调试 webview（在 UI 线程上执行）
     *
     * @param b   是否开启
     * @param ctx 上下文
     */
    private static Unit setWebDebug(boolean b, Context ctx) {
        WebView.setWebContentsDebuggingEnabled(b);
        // Anko's runOnUiThread takes a function that returns Unit, so returning null here
        // satisfies that signature from Java.
        return null;
    }

}
