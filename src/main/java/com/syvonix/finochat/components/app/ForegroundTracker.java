/*
 * Watches activity lifecycle callbacks to decide when the whole app enters or leaves the
 * foreground. A pause sets the shared paused flag and schedules BackgroundCheck after 500 ms; a
 * resume clears the flag, records the activity and cancels that check. For example, a switch
 * between two activities pauses one and resumes the next within the delay, so no background event
 * fires. Only pause and resume change state.
 */
package com.syvonix.finochat.components.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    ForegroundTracker() {
    }

    @Override
    public void onActivityCreated(@NotNull Activity activity, @Nullable Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(@Nullable Activity activity) {
    }

    @Override
    public void onActivityPaused(@Nullable Activity activity) {
        TaskManager.paused = true;
        // Any check still pending from an earlier pause is removed, so at most one is waiting.
        if (TaskManager.check != null) {
            TaskManager.handler.removeCallbacks(TaskManager.check);
        }
        TaskManager.check = BackgroundCheck.INSTANCE;
        // This relies on CreateHandler having set the handler before the first pause arrives.
        Handler handler = TaskManager.handler;
        handler.postDelayed(TaskManager.check, 500L);
    }

    @Override
    public void onActivityResumed(@NotNull Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // A weak reference lets the activity be garbage collected after it is destroyed.
        TaskManager.currentActivity = new WeakReference<>(activity);
        TaskManager.paused = false;
        // Foreground listeners fire only when BackgroundCheck has already cleared foreground, or
        // on the first resume, since foreground starts false.
        boolean wasBackground = !TaskManager.foreground;
        TaskManager.foreground = true;
        if (TaskManager.check != null) {
            // Cancelling here stops a pending check from marking the app as background after it
            // has resumed.
            TaskManager.handler.removeCallbacks(TaskManager.check);
        }
        if (wasBackground) {
            for (TaskManager.Listener listener : TaskManager.listeners) {
                try {
                    // Each listener's exceptions are caught so the others still run.
                    listener.onBecameForeground();
                } catch (Exception unused) {
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@Nullable Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@Nullable Activity activity) {
    }

    @Override
    public void onActivityStopped(@Nullable Activity activity) {
    }
}
