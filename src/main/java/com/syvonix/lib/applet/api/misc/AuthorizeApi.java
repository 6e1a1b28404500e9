/*
 * Exposes one applet call, "authorize". It maps a named scope to a fixed set of Android runtime
 * permissions and has PermissionUtils.checkPermissions request them on the host activity. Success
 * is reported when the grant callback runs. Failure is reported for an unknown scope or when the
 * denial callback runs.
 */
package com.syvonix.lib.applet.api.misc;

import android.Manifest;
import android.app.Activity;
import com.syvonix.lib.applet.utils.PermissionUtils;
import kotlin.Unit;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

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
        // The hash test only pre-filters and equals decides; any other event gets no callback at
        // all.
        if (event.hashCode() == 1475610601 && event.equals("authorize")) {
            authorize(param, callback);
        }
    }

    /**
     * Asks the user for the Android permissions of the page's "scope" (location, record, camera,
     * photo album); succeeds once they are granted, fails when denied or for an unknown scope.
     */
    private final void authorize(JSONObject param, ICallback callback) {
        String[] permissions;
        // optString returns "" for a missing scope, which reaches default and fails.
        switch (param.optString("scope")) {
            case "scope.userLocation":
                // Location asks for fine and coarse permission together.
                permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                break;
            case "scope.record":
                permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                break;
            case "scope.camera":
                permissions = new String[]{Manifest.permission.CAMERA};
                break;
            case "scope.writePhotosAlbum":
                // Saving to the photo album is mapped to external storage write access.
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            default:
                callback.onFail();
                return;
        }
        // getContext is cast to Activity for checkPermissions. The first lambda reports success,
        // the last reports failure, and null fills the middle callback argument.
        PermissionUtils.checkPermissions((Activity) getContext(), permissions, () -> {
            callback.onSuccess(null);
            return Unit.INSTANCE;
        }, null, activity -> {
            callback.onFail();
            return Unit.INSTANCE;
        });
    }
}
