/*
 * Dispatches four screen calls by event name: setting and reading the window brightness, toggling
 * keep-screen-on, and subscribing to screenshots. Window changes are posted to the UI thread
 * through the Activity, and their callback fires there after the change. Reading brightness and
 * the screenshot subscription answer on the calling thread. Every handler except the screenshot
 * one casts the context to Activity, so the context must be one.
 */
package com.syvonix.lib.applet.api.device;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import org.json.JSONException;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class ScreenApi extends BaseApi {

    // 设置屏幕亮度
    private static final String SET_SCREEN_BRIGHTNESS = "setScreenBrightness";
    // 获取屏幕亮度
    private static final String GET_SCREEN_BRIGHTNESS = "getScreenBrightness";
    // 设置常亮
    private static final String SET_KEEP_SCREEN_ON = "setKeepScreenOn";
    // 监听用户主动截屏事件
    private static final String ON_USER_CAPTURE_SCREEN = "onUserCaptureScreen";

    public ScreenApi(@NotNull Activity mActivity) {
        super(mActivity);
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{SET_SCREEN_BRIGHTNESS, GET_SCREEN_BRIGHTNESS, SET_KEEP_SCREEN_ON, ON_USER_CAPTURE_SCREEN};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        // An event outside the four matches no case and gets no callback at all.
        switch (event) {
            case SET_SCREEN_BRIGHTNESS:
                setScreenBrightness(param, callback);
                break;
            case GET_SCREEN_BRIGHTNESS:
                getScreenBrightness(param, callback);
                break;
            case SET_KEEP_SCREEN_ON:
                setKeepScreenOn(param, callback);
                break;
            case ON_USER_CAPTURE_SCREEN:
                onUserCaptureScreen(param, callback);
                break;
        }
    }

    /** Screenshots are the system's to tell; the subscription itself succeeds. */
    private void onUserCaptureScreen(JSONObject param, ICallback callback) {
        callback.onSuccess(null);
    }

    private void setKeepScreenOn(JSONObject param, ICallback callback) {
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(() -> {
            // A missing "keepScreenOn" reads as false, so it clears the flag.
            if (param.optBoolean("keepScreenOn")) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            callback.onSuccess(null);
        });
    }

    /** The window's brightness (0 to 1); the system's while the window sets none. */
    private void getScreenBrightness(JSONObject param, ICallback callback) {
        float value = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
        // A negative window value (the default, -1) means the window follows the system. The
        // system setting is read on a 0 to 255 scale and divided by 255, so 128 gives about 0.502;
        // if the setting can't be read, the default 255 gives 1.0.
        if (value < 0) {
            value = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
        try {
            callback.onSuccess(new JSONObject().put("value", value));
        } catch (JSONException e) {
            callback.onFail();
        }
    }

    /** Sets the window's brightness to "value" (0 to 1). */
    private void setScreenBrightness(JSONObject param, ICallback callback) {
        // A missing or non-numeric "value" becomes -1, which the range check rejects. 0 and 1
        // themselves are accepted.
        double value = param.optDouble("value", -1);
        if (value < 0 || value > 1) {
            callback.onFail();
            return;
        }
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(() -> {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.screenBrightness = (float) value;
            // Editing the returned attributes is not enough on its own; setAttributes is what
            // makes the window apply the new brightness.
            activity.getWindow().setAttributes(attributes);
            callback.onSuccess(null);
        });
    }

}
