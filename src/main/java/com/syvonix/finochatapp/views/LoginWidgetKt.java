/*
 * Logs in as a guest using the device's Android ID and a shared device password with the "device"
 * account type. On success it opens the home screen and closes the calling screen when there is
 * one. Progress and errors are not acted on.
 */
package com.syvonix.finochatapp.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvonix.finochat.repository.account.RetailAccountHelper;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.IAccountManager;
import com.syvonix.finochatapp.modules.home.HomeActivity;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class LoginWidgetKt {
    /**
     * The context is both the launcher for the home screen and, when it is an Activity, the screen
     * to close afterwards.
     */
    static final void loginGuest(Context ctx) {
        IAccountManager accountManager = FinoChatClient.getInstance().accountManager();
        RetailAccountHelper.Companion companion = RetailAccountHelper.Companion;
        // The application context is used only to read the Android ID.
        Context context = ctx.getApplicationContext();
        String androidId = companion.getAndroidId(context);
        accountManager.login(androidId, RetailAccountHelper.Companion.getDeviceIdPassword(), "device", new FinoCallBack<Map<String, ? extends Object>>() {
            @Override
            public void onSuccess(@NotNull Map<String, ? extends Object> result) {
                // When ctx is not an Activity, starting an activity from it normally needs
                // FLAG_ACTIVITY_NEW_TASK, which is not set here.
                ctx.startActivity(new Intent(ctx, HomeActivity.class));
                // Finishing the caller after the start keeps the login screen off the back stack.
                Activity activity = ctx instanceof Activity ?(Activity) ctx : null;
                if (activity != null){
                    activity.finish();
                }
            }

            @Override
            public void onProgress(int code, @NotNull String status) {
            }

            // A failed login does nothing, so the user stays on the current screen with no message
            // shown.
            @Override
            public void onError(int code, @NotNull String status) {
            }
        });
    }

}
