/*
 * Reports app foreground and background changes to the chat server and records enter, leave and
 * online-duration statistics. init stores the session and registers this object with TaskManager,
 * which then calls onBecameForeground and onBecameBackground; each of these sends the current
 * state through report. foregroundTime, shared by these calls, marks when the current foreground
 * stretch began, and the background and logout handlers measure from it.
 */
package com.syvonix.finochat.repository;

import com.syvonix.finochat.components.app.TaskManager;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.util.Log;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class ForegroundReporter implements TaskManager.Listener {

    public static final ForegroundReporter INSTANCE = new ForegroundReporter();

    private static final String TAG = "ForegroundReporter";

    private static MXSession mSession;

    /**
     * Set at class load, then reset by init and by each move to the foreground; every reported
     * duration is measured from this value.
     */
    private static long foregroundTime = System.currentTimeMillis();

    private ForegroundReporter() {
    }

    public final void init(@NotNull MXSession session) {
        foregroundTime = System.currentTimeMillis();
        mSession = session;
        // Removing before adding keeps a repeated init from leaving this listener registered
        // twice.
        TaskManager.INSTANCE.removeListener(this);
        TaskManager.INSTANCE.addListener(this);
    }

    @Override
    public void onBecameForeground() {
        foregroundTime = System.currentTimeMillis();
        report();
    
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        // Statistics are recorded only while a user session exists; the server report above is
        // sent either way.
        if (sessionManager.getCurrentSession() != null) {
            StatisticsManager.INSTANCE.onEvent("enter", "enter_foreground",
                    StatisticsManager.INSTANCE.getAppParams());
        }
    }

    @Override
    public void onBecameBackground() {
        report();
        ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
        if (sessionManager.getCurrentSession() != null) {
            StatisticsManager.INSTANCE.onEvent("leave", "leave_foreground",
                    StatisticsManager.INSTANCE.getAppParams());
            Pair[] appParams = StatisticsManager.INSTANCE.getAppParams();
            Pair[] stayParams = Arrays.copyOf(appParams, appParams.length + 1);
            // Appends the duration pair after the app parameters; for example, foreground at
            // 10,000 ms and background at 70,000 ms gives a duration of 60,000.
            stayParams[appParams.length] = TuplesKt.to("duration", Long.valueOf(System.currentTimeMillis() - foregroundTime));
            StatisticsManager.INSTANCE.onEvent("stay", "online_duration", stayParams);
        }
    }

    public final void onLogout() {
        Pair[] appParams = StatisticsManager.INSTANCE.getAppParams();
        // Records the same online_duration event as going to the background, but with no session
        // check and no server report.
        Pair[] stayParams = Arrays.copyOf(appParams, appParams.length + 1);
        stayParams[appParams.length] = TuplesKt.to("duration", Long.valueOf(System.currentTimeMillis() - foregroundTime));
        StatisticsManager.INSTANCE.onEvent("stay", "online_duration", stayParams);
    }

    private void report() {
        // 1: foreground, 2: background
        int state = TaskManager.INSTANCE.isForeground() ? 1 : 2;
        Log.d(TAG, "report:" + state);
        mSession.getEventsApiClient().reportForegroundState(state, new SimpleApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                Log.d(TAG, "report");
            }

            @Override
            public void onNetworkError(Exception e) {
                Log.e(TAG, "report", e);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                Log.e(TAG, "report" + (e != null ? e.getMessage() : null));
            }

            @Override
            public void onUnexpectedError(Exception e) {
                Log.e(TAG, "report", e);
            }
        });
    }
}
