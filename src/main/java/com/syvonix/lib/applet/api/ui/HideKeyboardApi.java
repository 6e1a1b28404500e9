/*
 * Handles the "hideKeyboard" bridge event by asking KeyboardUtils to hide the soft keyboard for
 * the host FinAppHomeActivity, then reporting success with no payload. The activity passed to the
 * constructor serves both as the BaseApi context and as the target handed to KeyboardUtils.
 */
package com.syvonix.lib.applet.api.ui;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.utils.KeyboardUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 隐藏键盘接口提供
 */
public final class HideKeyboardApi extends BaseApi {

    private final FinAppHomeActivity activity;

    static {
        new Companion(null);
    }


    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"hideKeyboard"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        // Other event names are ignored and the callback is never called for them.
        if (event.equals("hideKeyboard"))
            hideKeyboard(callback);
    }

    private final void hideKeyboard(ICallback callback) {
        KeyboardUtils.hideKeyboard(this.activity);
        // Success is reported without checking whether a keyboard was showing.
        callback.onSuccess((JSONObject) null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public HideKeyboardApi(@NotNull FinAppHomeActivity activity) {
        super(activity);
        this.activity = activity;
    }
}
