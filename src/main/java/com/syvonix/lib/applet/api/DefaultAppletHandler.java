/*
 * Each method that takes an appId or callback first passes it to
 * Intrinsics.checkParameterIsNotNull, so a null there throws before the fixed result is produced.
 * No method keeps state, so one instance can serve any number of applets.
 */
package com.syvonix.lib.applet.api;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;
import com.syvonix.lib.applet.sdk.api.IAppletHandler;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Default handler: provides no user info, menu items or gray configs, and cancels every share request.
 */
public final class DefaultAppletHandler implements IAppletHandler {

    @Nullable
    @Override
    public List<GrayAppletVersionConfig> getGrayAppletVersionConfigs(@NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }

    @Nullable
    @Override
    public List<MoreMenuItem> getRegisteredMoreMenuItems(@NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        return null;
    }

    @Nullable
    @Override
    public Map<String, String> getUserInfo() {
        return null;
    }

    @Override
    public void onRegisteredMoreMenuItemClicked(@NotNull String appId, int itemId) {
        // The clicked itemId is ignored.
        Intrinsics.checkParameterIsNotNull(appId, "appId");
    }

    @Override
    public void shareAppMessage(@NotNull String appInfo, @Nullable Bitmap bitmap, @NotNull IAppletCallback callback) throws RemoteException {
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Completes the request at once through onCancel and ignores appInfo and bitmap. A
        // RemoteException thrown by the callback reaches the caller.
        callback.onCancel();
    }
}
