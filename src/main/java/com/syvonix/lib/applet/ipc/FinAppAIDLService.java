/*
 * Android bound service that keeps a RemoteCallbackList of AppEventListener proxies registered by
 * client processes and fans events out to them. Each notify or send method wraps its arguments in
 * a one-argument action object and passes it, with a target process or null, to
 * dispatchToCallbacks. That method builds a RemoteCallbacksRunner, which walks the broadcast list
 * and invokes the action either on every listener (null target) or on the first one whose process
 * id matches. If a broadcast throws, the same runner is scheduled once more on an RxJava timer.
 */
package com.syvonix.lib.applet.ipc;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FinAppAIDLService extends Service {

    static {
        new Companion(null);
    }

    /**
     * Shared by every dispatch and by register and unregister. RemoteCallbackList allows one
     * broadcast at a time: a second beginBroadcast before finishBroadcast throws
     * IllegalStateException.
     */
    private final RemoteCallbackList<AppEventListener> callbackList = new RemoteCallbackList<>();

    /**
     * Static accessor so RemoteCallbacksRunner, a separate class, can reach this private list.
     */
    public static final RemoteCallbackList getCallbackList(FinAppAIDLService service) {
        return service.callbackList;
    }

    @SuppressLint("CheckResult")
    private void dispatchToCallbacks(FinAppProcess finAppProcess, Function1<? super AppEventListener, Unit>
            action) {
        // The runner keeps both the target and the action, so the retry replays exactly the same
        // broadcast.
        RemoteCallbacksRunner runner = new RemoteCallbacksRunner(this, finAppProcess, action);

        try {
            // Runs synchronously on the caller's thread. An exception from the list or from any
            // listener call aborts the loop, and the runner's finally still closes the broadcast.
            runner.runCallbacks();
        } catch (Exception ex) {
            // The retry restarts at index 0, so listeners already reached before the failure are
            // called a second time.
            ex.printStackTrace();
            // On failure, try once more after 500 ms.
            Single.timer(500L, TimeUnit.MILLISECONDS)
                    .subscribe(new DelayedRunner(runner), DelayedErrorHandler.INSTANCE);
        }
    }

    public final void notifyAllCallbacks() {
        // A null target means every registered listener receives notifyServiceReady.
        dispatchToCallbacks(null, NotifyAllAction.INSTANCE);
    }

    public final void notifyProcessAttached(@NotNull FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        // ProcessAttachAction makes the matching listener call moveAppToBack.
        dispatchToCallbacks(finAppProcess, new ProcessAttachAction(finAppProcess));
    }

    public final void sendBitmap(@NotNull FinAppProcess finAppProcess,
                             @NotNull IBitmapCallback.BitmapCallbackStub bitmapCallback) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(bitmapCallback, "bitmapCallback");
        dispatchToCallbacks(finAppProcess, new BitmapCallbackAction(finAppProcess, bitmapCallback));
    }

    public final void notifyAppInfo(@NotNull FinAppProcess finAppProcess, @NotNull String appInfo) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        // Passes null instead of finAppProcess, so every listener gets the app info; the process
        // still travels inside the action.
        dispatchToCallbacks(null, new AppInfoAction(finAppProcess, appInfo));
    }

    public final void showMessage(@NotNull FinAppProcess finAppProcess, @NotNull String title, @NotNull String message) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(message, "message");
        dispatchToCallbacks(finAppProcess, new MessageAction(finAppProcess, title, message));
    }

    public final void sendApiCallback(
            @NotNull FinAppProcess finAppProcess,
            @Nullable String state,
            @Nullable String data,
            int code,
            @NotNull IApiCallback.ApiCallbackStub apiCallback
    ) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(apiCallback, "apiCallback");

        // state and data may be null and are forwarded without checks.
        dispatchToCallbacks(finAppProcess, new ApiCallbackAction(finAppProcess, state, data, code, apiCallback));
    }

    public final void sendAppState(@NotNull FinAppProcess finAppProcess, @NotNull String finAppInfo, boolean flag) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(finAppInfo, "finAppInfo");
        dispatchToCallbacks(finAppProcess, new AppStateAction(finAppProcess, finAppInfo, flag));
    }

    public final void registerCallback(@NotNull AppEventListener callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // RemoteCallbackList returns false and adds nothing when the listener is already
        // registered; that result is ignored here.
        callbackList.register(callback);
    }

    public final void notifyProcessExit(@NotNull FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        // ProcessExitAction maps to dispatchAppForeground on the matching listener.
        dispatchToCallbacks(finAppProcess, new ProcessExitAction(finAppProcess));
    }

    public final void notifyAppLaunch(@NotNull FinAppProcess finAppProcess, @Nullable String info) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        dispatchToCallbacks(finAppProcess, new AppLaunchAction(finAppProcess, info));
    }

    public final void notifyAppUpdate(@NotNull FinAppProcess finAppProcess, @NotNull String appInfo, boolean flag) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        dispatchToCallbacks(finAppProcess, new AppUpdateAction(finAppProcess, appInfo, flag));
    }

    public final void unregisterCallback(@NotNull AppEventListener callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Unregistering a listener that is not in the list has no effect.
        callbackList.unregister(callback);
    }

    public final void notifyProcessStopped(@NotNull FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        // ProcessStopAction maps to dispatchAppBackground on the matching listener.
        dispatchToCallbacks(finAppProcess, new ProcessStopAction(finAppProcess));
    }

    @Nullable
    @Override
    public IBinder onBind(@Nullable Intent intent) {
        // Each bind creates a new AppletIpcBinder over this service, so all binders share the one
        // callback list.
        return new AppletIpcBinder(this)
                .asBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("FinAppAIDLService", "onCreate");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
