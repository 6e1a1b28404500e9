package com.syvonix.lib.applet.activity;

import android.app.Activity;

/**
 * Closes an applet's screen.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void finish(Activity activity) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
