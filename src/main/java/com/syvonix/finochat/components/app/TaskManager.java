/*
 * Holds the app-wide foreground state and the listeners that ForegroundTracker and BackgroundCheck
 * update. init creates the Handler on the UI thread and registers the tracker on the application;
 * after that, pause and resume callbacks drive the paused and foreground flags, and
 * BackgroundCheck fires the background event. Callers read the state with isForeground,
 * isBackground and currentActivity.
 */
package com.syvonix.finochat.components.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaskManager {
    private static final long CHECK_DELAY = 500L;
    public static final TaskManager INSTANCE = new TaskManager();

    /**
     * The pending BackgroundCheck, kept so a pause or resume can cancel it.
     */
    static Runnable check;

    @Nullable
    static WeakReference<Activity> currentActivity;
    static boolean foreground;

    @NotNull
    static final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    static Handler handler;
    /**
     * Starts as true and foreground starts as false, so the app reads as background until the
     * first resume.
     */
    static boolean paused = true;

    public interface Listener {
        void onBecameBackground();

        void onBecameForeground();
    }

    private TaskManager() {
    }

    public static void addListener(@NotNull Listener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        listeners.add(listener);
    }

    @Nullable
    public static Activity currentActivity() {
        WeakReference<Activity> weakReference = currentActivity;
        if (weakReference != null) {
            // Returns null before any resume or after the activity has been collected.
            return weakReference.get();
        }
        return null;
    }

    public final void init(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The handler is created on the UI thread so its callbacks run there.
        AsyncKt.runOnUiThread(context, CreateHandler.INSTANCE);
        // If the application context is null, no tracker is registered and the flags never change.
        Application application = (Application) context.getApplicationContext();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new ForegroundTracker());
        }
    }

    public static boolean isBackground() {
        // This is simply the inverse of the foreground flag, so it is true before the first
        // resume.
        return !foreground;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public final void removeListener(@NotNull Listener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        listeners.remove(listener);
    }
}
