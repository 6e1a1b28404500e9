/*
 * Builds a JSON description of the device and keeps a process-wide home Intent. The Intent is set
 * once by initHomeIntent and read by getHomeIntent and isHomeActivity; until it is set,
 * getHomeIntent falls back to ContextKt.getBringAppUpIntent.
 */
package com.syvonix.finochat.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.syvonix.finochat.components.content.BuildKt;
import com.syvonix.finochat.components.content.ContextKt;
import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.account.FCDeviceInfo;

import java.util.Objects;

public class AppUtils {

    private static Intent homeIntent;

    /**
     * Serializes an FCDeviceInfo holding platform strings, the device name and the current time in
     * milliseconds.
     */
    public static String getDeviceDisplayName() {
        FCDeviceInfo deviceInfo = new FCDeviceInfo(
                "Android",
                BuildKt.deviceName(),
                "Android",
                System.currentTimeMillis()
        );

        return GsonKt.toJson(deviceInfo);
    }

    public static Intent getHomeIntent(Context context) {
        return homeIntent != null ? homeIntent : ContextKt.getBringAppUpIntent(context);
    }

    public static void initHomeIntent(Context context) {
        // Only the first call stores an Intent; later calls keep the component captured then.
        if (homeIntent == null) {
            ComponentName launchActivityComponent = ContextKt.getBaseActivity(context);
            homeIntent = new Intent();
            homeIntent.setComponent(launchActivityComponent);
        }
    }

    public static boolean isHomeActivity(Activity activity) {
        Intent intent = getHomeIntent(activity);
        String homeActivity = null;

        // If the action is ACTION_MAIN or there is no component, homeActivity stays null, so the
        // final equals check returns false.
        if (!Objects.equals(intent.getAction(), Intent.ACTION_MAIN) &&
                intent.getComponent() != null) {
            homeActivity = intent.getComponent().getClassName();
        }
        return activity.getClass().getName().equals(homeActivity);
    }
}
