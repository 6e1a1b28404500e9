/*
 * When run, moves the task of a RequestLocationPermissionsActivity back to the foreground. The
 * timer consumers call execute directly, and invoke lets it serve as a Kotlin Function0. If the
 * activity service is not an ActivityManager, nothing happens.
 */
package com.syvonix.lib.applet.modules.grayversion;

import android.app.ActivityManager;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BringToFrontAction extends Lambda implements Function0 {
    final RequestLocationPermissionsActivity activity;

    BringToFrontAction(RequestLocationPermissionsActivity activity) {
        super(0);
        this.activity = activity;
    }

    public final void execute() {
        Object systemService = activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager mActivityManager = (ActivityManager) (systemService instanceof ActivityManager ? systemService : null);
        if (mActivityManager != null) {
            // MOVE_TASK_NO_USER_ACTION marks the move as not started by the user.
            mActivityManager.moveTaskToFront(activity.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        }
    }

    @Override
    public Object invoke() {
        execute();
        return Unit.INSTANCE;
    }
}
