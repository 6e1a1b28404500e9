/*
 * Keeps a process-wide record of live activities and turns activity lifecycle callbacks into
 * app-level foreground and background events. register must run first: it creates the shared
 * Handler on the UI thread and installs ActivityLifecycleTracker, whose callbacks update the
 * static activities list, the paused and foreground flags and the pending delayed task. A pause
 * schedules BackgroundNotifier 500 ms later and a resume cancels it, so moving from one activity
 * of the app to another raises no events. Listeners from addListener get onForeground on the first
 * resume after background and onBackground when the delayed check finds no resume since the last
 * pause.
 */
package com.syvonix.lib.applet.device;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;

/**
 * 回调Callbacks
 */
public final class ActivityTracker {

    /**
     * activities
     */
    private static final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    /**
     * INSTANCE
     */
    public static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * Handler
     */
    private static Handler handler;
    /**
     * Runnable
     */
    private static Runnable pendingTask;
    /**
     * 暂停
     */
    private static boolean paused = true;
    /**
     * 前台
     */
    private static boolean foreground;
    /**
     * CopyOnWriteArrayList
     */
    private static final CopyOnWriteArrayList<ForegroundListener> listeners = new CopyOnWriteArrayList<ForegroundListener>();

    /**
     * Function that register runs on the UI thread; it builds the Handler there so the handler
     * posts to the main looper, where the pause and resume callbacks schedule and cancel the
     * delayed background check.
     */
    static final class HandlerInitializer extends Lambda implements Function1 {
        public static final HandlerInitializer INSTANCE = new HandlerInitializer();

        HandlerInitializer() {
            super(1);
        }

        public final void initHandler(@NotNull Context receiver) {
            Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
            // new Handler() binds to the looper of the calling thread, which is why this runs
            // through runOnUiThread and not on the caller's thread.
            ActivityTracker.handler = new Handler();
        }

        @Override
        public Object invoke(Object context) {
            this.initHandler((Context) context);
            return Unit.INSTANCE;
        }
    }

    /**
     * 初始化注册
     */
    public final void register(@NotNull Application application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        // The Handler must exist before the first onActivityPaused, because that callback calls
        // postDelayed on it without a null check.
        AsyncKt.runOnUiThread(application, HandlerInitializer.INSTANCE);
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }


    /**
     * @param listener ForegroundListener接口
     */
    public final void addListener(@NotNull ForegroundListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        listeners.add(listener);
    }

    /**
     * Finishes each tracked activity that the filter accepts. The filter receives the referent,
     * which is null once the activity has been garbage collected, so it must cope with null input;
     * a null referent is skipped even after a match. Entries are not removed here; that happens in
     * onActivityDestroyed.
     */
    public final void finishActivitiesMatching(@NotNull Function1<? super Activity, Boolean> filter) {
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        Iterator iterator = activities.iterator();

        while (true) {
            WeakReference it;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                it = (WeakReference) iterator.next();
            } while (!((Boolean) filter.invoke((Activity) it.get())).booleanValue());

            Activity activity = (Activity) it.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * ActivityLifecycleTracker
     */
    public static final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NotNull Activity activity, @Nullable Bundle savedInstanceState) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            // Weak references keep this list from holding activities in memory; each created
            // activity adds one entry.
            ActivityTracker.activities.add(new WeakReference(activity));
        }

        @Override
        public void onActivityDestroyed(@Nullable Activity activity) {
            // Removes every entry whose referent equals the destroyed activity; if activity is
            // null, areEqual(null, null) is true, so entries whose referent has already been
            // cleared are removed instead.
            CollectionsKt.removeAll(ActivityTracker.activities, new ActivityMatcher(activity));
        }

        /**
         * 过滤
         */
        static final class ActivityMatcher extends Lambda implements Function1 {
            ActivityMatcher(Activity activity) {
                super(1);
                this.activity = activity;
            }

            final Activity activity;

            /**
             * Predicate for removeAll: true when the reference still points to the same activity
             * object, compared with equals.
             */
            public final boolean matchesActivity(@NotNull WeakReference<Activity> ac) {
                Intrinsics.checkParameterIsNotNull(ac, "ac");
                return Intrinsics.areEqual(ac.get(), this.activity);
            }

            @Override
            public Object invoke(Object reference) {
                boolean matches = this.matchesActivity((WeakReference) reference);
                return matches;
            }
        }

        /**
         * 暂停
         */
        @Override
        public void onActivityPaused(@Nullable Activity activity) {
            // Marks the app paused, cancels any earlier pending check, then schedules
            // BackgroundNotifier 500 ms later. Example: activity A pauses at t=0 and activity B
            // resumes at t=200 ms; the resume removes the task, so no background event fires.
            ActivityTracker.paused = true;
            if (ActivityTracker.pendingTask != null) {
                ActivityTracker.handler.removeCallbacks(ActivityTracker.pendingTask);
            }
            ActivityTracker.pendingTask = BackgroundNotifier.INSTANCE;
            ActivityTracker.handler.postDelayed(ActivityTracker.pendingTask, 500);
        }

        /**
         * 恢复
         */
        @Override
        public void onActivityResumed(@NotNull Activity activity) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            ActivityTracker.paused = false;
            // Captured before foreground is set to true so listeners are told only on the
            // transition: once at app start, since foreground starts false, and once after each
            // background event, not on every resume.
            boolean wasInBackground = !ActivityTracker.foreground;
            ActivityTracker.foreground = true;
            if (ActivityTracker.pendingTask != null) {
                // Cancels the check scheduled by the pause that preceded this resume.
                ActivityTracker.handler.removeCallbacks(ActivityTracker.pendingTask);
            }

            if (wasInBackground) {
                // listeners is a CopyOnWriteArrayList, so this walks a snapshot; a listener added
                // during notification is first called on the next transition.
                Iterator iterator = ActivityTracker.listeners.iterator();

                while (iterator.hasNext()) {
                    ForegroundListener listener = (ForegroundListener) iterator.next();

                    try {
                        listener.onForeground();
                    } catch (Exception exception) {
                        // A throwing listener is logged and the remaining listeners are still
                        // notified.
                        exception.printStackTrace();
                    }
                }
            }
        }

        /**
         * 开始
         */
        @Override
        public void onActivityStarted(@Nullable Activity activity) {
        }

        /**
         * 停止
         */
        @Override
        public void onActivityStopped(@Nullable Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@Nullable Activity activity, @Nullable Bundle outState) {
        }

        /**
         * 后台
         */
        static final class BackgroundNotifier implements Runnable {
            /**
             * One shared instance is always posted, so removeCallbacks with pendingTask cancels it
             * by identity.
             */
            public static final BackgroundNotifier INSTANCE;

            @Override
            public final void run() {
                // Both flags must hold: foreground true means no background event has fired yet,
                // and paused true means no activity resumed after the pause that scheduled this
                // run.
                if (ActivityTracker.foreground && ActivityTracker.paused) {
                    ActivityTracker.foreground = false;
                    Iterator iterator = ActivityTracker.listeners.iterator();

                    while (iterator.hasNext()) {
                        ForegroundListener listener = (ForegroundListener) iterator.next();

                        try {
                            // Exceptions from onBackground are dropped without logging, and the
                            // remaining listeners are still called.
                            listener.onBackground();
                        } catch (Exception exception) {
                        }
                    }

                }
            }

            /**
             * 构造方法
             */
            BackgroundNotifier() {
            }

            static {
                INSTANCE = new BackgroundNotifier();
            }
        }
    }

    /**
     * 前后台回调
     */
    public interface ForegroundListener {
        /**
         * 回调前台
         */
        void onForeground();

        /**
         * 回调后台
         */
        void onBackground();
    }

    /**
     * ActivityTracker
     */
    private ActivityTracker() {
    }


}
