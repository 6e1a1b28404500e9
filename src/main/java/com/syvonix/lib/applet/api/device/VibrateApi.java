/*
 * Handles "vibrateShort" and "vibrateLong" by running the system vibrator for 15 ms or 400 ms
 * through one shared helper. An unknown event gets no callback.
 */
package com.syvonix.lib.applet.api.device;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class VibrateApi extends BaseApi {

    // 使手机发生较短时间的振动
    private static final String VIBRATE_SHORT = "vibrateShort";
    // 使手机发生较长时间的振动
    private static final String VIBRATE_LONG = "vibrateLong";

    public VibrateApi(@NotNull Activity mActivity) {
        super(mActivity);
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{VIBRATE_SHORT, VIBRATE_LONG};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        switch (event) {
            case VIBRATE_SHORT:
                vibrateShort(param, callback);
                break;
            case VIBRATE_LONG:
                vibrateLong(param, callback);
                break;
        }
    }

    private void vibrateLong(JSONObject param, ICallback callback) {
        // The long vibration lasts 400 ms, which the short one's 15 ms is meant to contrast with.
        vibrate(400L, callback);
    }

    private void vibrateShort(JSONObject param, ICallback callback) {
        vibrate(15L, callback);
    }

    /** Vibrates for the given time; fails on a device without a vibrator. */
    private void vibrate(long millis, ICallback callback) {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService can return null, and hasVibrator is false on hardware without a motor;
        // both cases fail before anything runs.
        if (vibrator == null || !vibrator.hasVibrator()) {
            callback.onFail();
            return;
        }
        // This call needs the VIBRATE permission in the manifest and throws SecurityException
        // without it, so the callback is never reached.
        vibrator.vibrate(millis);
        // Success is reported once the vibration starts, not when it ends.
        callback.onSuccess(null);
    }
}
