package com.syvonix.lib.applet.api.misc;

import android.app.Activity;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Registers only the "authorize" event.
 */
public final class AuthorizeApi extends BaseApi {
    public static final class Companion {
        private Companion() {}
    }

    public AuthorizeApi(@NotNull Activity mActivity) {
        super(mActivity);
        Intrinsics.checkParameterIsNotNull(mActivity, "mActivity");
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"authorize"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Matches by hash and then by equals, so a hash collision alone never reaches authorize.
        // Other events get no callback.
        if (event.hashCode() == 1475610601 && event.equals("authorize")) {
            authorize(param, callback);
        }
    }

    private final void authorize(JSONObject param, ICallback callback) {

    }
}
