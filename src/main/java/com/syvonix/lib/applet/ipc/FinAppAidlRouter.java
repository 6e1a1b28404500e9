/*
 * Routes applet launches and host-to-applet messages through a bound AIDL service. init binds the
 * service and queues a process sync, and the static ServiceConnection stores the service and the
 * serviceConnected flag that the queued actions read. Messages for a known process go through
 * runWhenConnected, which polls in the background until connected and then runs a small action
 * object. Calls given only an app id first go through runWithProcess, which waits for the process
 * pool to hold that app. openApplet, openAppletAsync and preloadApplet each check the license and
 * then the app id, and report failures by toast and event record.
 */
package com.syvonix.lib.applet.ipc;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.anim.AnimKt;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.device.SdkDependencies;
import com.syvonix.lib.applet.display.ContextUtils;
import com.syvonix.lib.applet.display.IntentUtils;
import com.syvonix.lib.applet.display.NumberUtils;
import com.syvonix.lib.applet.framework.FrameworkManager;
import com.syvonix.lib.applet.utils.ProcessUtils;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

/**
 * 小程序启动路由：null和进程类型检测、小程序分发
 */
public final class FinAppAidlRouter {
    /**
     * Kotlin property metadata for the lazy gSon property, built in the static block; getGson
     * reads its only element.
     */
    static final KProperty[] gsonDelegates;
    @NotNull
    public static final FinAppAidlRouter INSTANCE;
    /**
     * Lazy holder created with GsonFactory, so one Gson is built on the first getGson call and
     * then reused; Kotlin's default lazy mode synchronizes that first build.
     */
    private static final Lazy gsonLazy;
    /**
     * Written by the ServiceConnection callbacks on the main thread and read by polling code on
     * RxJava threads; volatile makes each write visible to those readers.
     */
    static volatile boolean serviceConnected;
    /**
     * Service taken from the AppletIpcBinder; it can be null even while serviceConnected is true,
     * so each action class that uses it null-checks it.
     */
    static volatile FinAppAIDLService service;
    /**
     * The single connection object passed to bindService; its callbacks are the only writers of
     * service and serviceConnected.
     */
    private static final ServiceConnection connection;

    private FinAppAidlRouter() {
    }

    /**
     * Binds by action inside the app's own package, e.g. package com.example.host gives action
     * com.example.host.action.APP_AIDL_SERVER, and BIND_AUTO_CREATE creates the service if needed.
     * Results arrive later through connection, not here.
     */
    private void bindAidlService(Application application) {
        String packageName = application.getPackageName();
        Intent intent = new Intent()
                .setPackage(packageName)
                .setAction(packageName + ".action.APP_AIDL_SERVER");
        application.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shared failure path for the launch checks: it shows errorMsg as a toast on the UI thread and
     * records a start-fail event stamped with the current wall-clock time in milliseconds.
     */
    void reportLaunchFailure(Context context, String appId, String appVersion,
                             int sequence, boolean isGrayVersion, String errorMsg) {
        ContextUtils.toastOnUiThread(context, errorMsg);
        SdkDependencies.getEventRecorder()
                .recordAppletStartFail(appId, appVersion, sequence, isGrayVersion, errorMsg,
                        System.currentTimeMillis());
    }

    /**
     * Waits for the service connection, then SplashAction sends the app info as JSON with the
     * update flag.
     */
    void splashToHome(FinAppProcess finAppProcess, FinAppInfo appInfo, boolean isUpdate) {
        runWhenConnected("splashToHome", new SplashAction(finAppProcess, appInfo, isUpdate));
    }

    /**
     * Used by openApplet when the process already runs outside its splash screen: it sends the
     * serialized app info instead of starting an activity.
     */
    private void moveAppToFront(FinAppProcess finAppProcess, FinAppInfo appInfo) {
        runWhenConnected("moveAppToFront", new MoveToFrontAction(finAppProcess, appInfo));
    }

    /**
     * Reached from NavigateBackRouter once the process is known; param may be null and is passed
     * on unchanged.
     */
    void navigateBack(FinAppProcess finAppProcess, String param) {
        runWhenConnected("onNavigateBackApp", new NavigateBackAction(finAppProcess, param));
    }

    void dispatchAppletInfoFailure(FinAppProcess finAppProcess, String title, String message) {
        runWhenConnected("onGetAppletInfoFailure",
                new AppletInfoFailureAction(finAppProcess, title, message));
    }

    void dispatchAppletInfoSuccess(FinAppProcess finAppProcess, String info, boolean isUpdateInfo) {
        runWhenConnected("onGetAppletInfoSuccess",
                new AppletInfoSuccessAction(finAppProcess, info, isUpdateInfo));
    }

    /**
     * Polls every 100 ms, at most 20 times, until the service is connected, then runs the callback.
     */
    @SuppressLint({"CheckResult"})
    private void runWhenConnected(String name, final Function0<Unit> callback) {
        // The flag is logged before polling starts, so a call made after the connection logs true
        // here and runs on the first tick.
        Log.d("FinAppAIDLRouter", name + " isServiceConnected : " + serviceConnected);
        // Emits ticks 0 to 19, the first at once and then one every 100 ms, so the wait is at most
        // about 1.9 s. takeUntil completes right after the first tick that sees a connection.
        // Example: a connection at 250 ms ends the stream with tick 3 at 300 ms, and
        // ConnectedRunnable then runs the callback on RxJava's computation scheduler, which
        // intervalRange uses by default. With no connection by the last tick, the stream still
        // completes and the callback is dropped.
        Observable.intervalRange(0L, 20L, 0, 100, TimeUnit.MILLISECONDS)
                .takeUntil(ConnectedPredicate.INSTANCE)
                .subscribeOn(Schedulers.io())
                .subscribe(new ConnectionLogConsumer(name),
                        new LogErrorConsumer(name),
                        new ConnectedRunnable(name, callback));
    }

    /**
     * Resolves the FinAppProcess for an app id. If the pool already has it, the callback runs at
     * once on the calling thread; otherwise the wait below runs the callback later.
     */
    @SuppressLint({"CheckResult"})
    private void runWithProcess(String name, final Function1<FinAppProcess, Unit> callback) {
        FinAppTrace.d("FinAppAIDLRouter", "alert finAppProcess : " +
                FinAppProcessPool.INSTANCE.getFinAppProcess(name));
        final FinAppProcess finAppProcess = FinAppProcessPool.INSTANCE.getFinAppProcess(name);
        if (finAppProcess == null) {
            // Polls up to 100 times, 100 ms apart (about 9.9 s). ProcessNullPredicate ends the
            // wait on the first tick where the pool holds the process, and observeOn moves
            // AlertProcessRunnable to the main thread. If the process never appears, the callback
            // is dropped.
            Observable.intervalRange(0L, 100L, 0, 100, TimeUnit.MILLISECONDS)
                    .takeUntil(new ProcessNullPredicate(name))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(AlertLogConsumer.INSTANCE,
                            AlertErrorConsumer.INSTANCE,
                            new AlertProcessRunnable(name, callback));
            return;
        }
        callback.invoke(finAppProcess);
    }

    /**
     * Returns the shared Gson from gsonLazy, creating it on first use.
     */
    @NotNull
    Gson getGson() {
        Lazy lazy = this.gsonLazy;
        KProperty gsonProperty = gsonDelegates[0];
        return (Gson) lazy.getValue();
    }

    /**
     * Second hop of reportDownloadFailure: the process is known, so only the service wait remains
     * before DownloadFailureAction runs.
     */
    void notifyDownloadFailure(FinAppProcess finAppProcess) {
        runWhenConnected("onDownloadAppletFailure",
                new DownloadFailureAction(finAppProcess));
    }

    void notifyDownloadSuccess(FinAppProcess finAppProcess) {
        runWhenConnected("onDownloadAppletSuccess",
                new DownloadSuccessAction(finAppProcess));
    }

    /**
     * Sizes the process pool from the application first, then queues a sync that, once connected,
     * asks the service to notify all its callbacks.
     */
    private void initProcesses(Application application) {
        FinAppProcessPool.INSTANCE.updateProcessCount(application);
        runWhenConnected("syncFinAppProcesses", SyncProcessesAction.INSTANCE);
    }

    /**
     * Delegates to the pool's killAllApps; it does not unbind the service or reset the connection
     * flag.
     */
    public final void clearProcesses() {
        FinAppProcessPool.INSTANCE.killAllApps();
    }

    /**
     * Should run before the routing methods: it starts binding, and the connection arrives
     * asynchronously. It then queues the process sync, which waits up to about 1.9 s for that
     * connection.
     */
    public final void init(@NotNull Application application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        bindAidlService(application);
        initProcesses(application);
    }

    /**
     * Launches an applet synchronously. A failed license check reports the app key as invalid, and
     * a null or blank app id reports the id as invalid. Otherwise the pool state decides between a
     * new splash activity, a restart of a process still in splash, or bringing a running applet to
     * the front.
     */
    public final void openApplet(@NotNull Context context, @NotNull FinAppInfo appInfo) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        String appId = appInfo.getAppId();
        String appVersion = appInfo.getAppVersion();
        int sequence = appInfo.getSequence();
        boolean isGrayVersion = appInfo.isGrayVersion();
        if (FinAppClient.INSTANCE.checkLicense$finapplet_release()) {
            // For a null or blank id such as "  ", nulls are replaced by empty strings, so the
            // failure event always gets a non-null id and version.
            if (!(appId != null && !StringsKt.isBlank(appId))) {
                if (appId != null) {
                    appVersion = appVersion == null ? "" : appVersion;
                } else {
                    appVersion = appVersion == null ? "" : appVersion;
                    appId = "";
                }
                reportLaunchFailure(context, appId, appVersion,
                        NumberUtils.orZero(Integer.valueOf(sequence)).intValue(),
                        isGrayVersion,
                        context.getString(R.string.fin_applet_app_id_is_invalid));
                return;
            }
            // Both the client config and the app info travel as Gson JSON strings under the extras
            // finAppConfig and finAppInfo.
            Intent intent = new Intent()
                    .putExtra("finAppConfig",
                            getGson().toJson(FinAppClient.INSTANCE.getFinAppConfig$finapplet_release()))
                    .putExtra("finAppInfo", getGson().toJson(appInfo));
            Intrinsics.checkExpressionValueIsNotNull(intent, "Intent()\n               …FO, gSon.toJson(appInfo))");
            Intent intent1 = intent;
            FinAppProcessPool finAppProcessPool = FinAppProcessPool.INSTANCE;
            String appId2 = appInfo.getAppId();
            Intrinsics.checkExpressionValueIsNotNull(appId2, "appInfo.appId");
            FinAppProcess finAppProcess = finAppProcessPool.getFinAppProcess(appId2);
            // No process for this app yet: take the next splash activity from the pool, which is a
            // cold start.
            if (finAppProcess == null) {
                intent1 = intent1.setClassName(context, finAppProcessPool.nextAppSplashActivityName());
                Intrinsics.checkExpressionValueIsNotNull(intent1, "intent.setClassName(cont…plashActivityClassName())");
            } else if (finAppProcess.isSplashActivity()) {
                String processSuffix = ProcessUtils.getProcessSuffix(context, finAppProcess.getProcessId());
                // A non-null, non-blank suffix marks the launch as a hot start. Example: a suffix
                // ending in 2 selects splash activity 2; the last character must be a digit, or
                // Integer.parseInt throws NumberFormatException.
                boolean isProcessExist = !(processSuffix == null || StringsKt.isBlank(processSuffix));
                // the last character of the process name is the index of its activity
                intent1 = new Intent()
                        .setClassName(context, isProcessExist ?
                                FinAppProcessPool.INSTANCE.getAppSplashActivityName(
                                        Integer.parseInt(String.valueOf(processSuffix.charAt(processSuffix.length() - 1)))) : finAppProcessPool.nextAppSplashActivityName())
                        .putExtra("isHotStart", isProcessExist);
                Intrinsics.checkExpressionValueIsNotNull(intent1, "Intent().setClassName(co…OT_START, isProcessExist)");
            } else {
                // The applet is already past splash: no activity is started, and the service
                // receives the app info instead.
                moveAppToFront(finAppProcess, appInfo);
                return;
            }
            // The launch intent is made single-task and started from the given context, and the
            // configured enter and exit transition is applied.
            Intent singleTaskIntent = IntentUtils.singleTask(intent1);
            IntentUtils.startBy(singleTaskIntent, context);
            ContextUtils.overridePendingTransition(context, AnimKt.getActivityTransitionAnim().getEnterAnim(), AnimKt.getActivityTransitionAnim().getExitAnim());
            return;
        }
        // License check failed: the same null-to-empty defaults as the id check apply, but the
        // message says the app key is invalid.
        if (appId != null) {
            appVersion = appVersion == null ? "" : appVersion;
        } else {
            appVersion = appVersion == null ? "" : appVersion;
            appId = "";
        }
        reportLaunchFailure(context, appId, appVersion,
                NumberUtils.orZero(Integer.valueOf(sequence)).intValue(),
                isGrayVersion,
                context.getString(R.string.fin_applet_app_key_is_invalid));
    }

    /**
     * Same license and app id checks as openApplet, but the launch is handed to
     * FrameworkManager.ensureFramework with OpenAppletAction, which starts the home activity, and
     * LoadFailedAction, which reports a framework load failure.
     */
    public final void openAppletAsync(@NotNull Context context, @NotNull FinAppInfo appInfo,
                                      boolean openNewVersion) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        String appId = appInfo.getAppId();
        String appVersion = appInfo.getAppVersion();
        int sequence = appInfo.getSequence();
        boolean isGrayVersion = appInfo.isGrayVersion();
        if (FinAppClient.INSTANCE.checkLicense$finapplet_release()) {
            if (!(appId != null && !StringsKt.isBlank(appId))) {
                if (appId != null) {
                    appVersion = appVersion == null ? "" : appVersion;
                } else {
                    appVersion = appVersion == null ? "" : appVersion;
                    appId = "";
                }
                reportLaunchFailure(context, appId, appVersion,
                        NumberUtils.orZero(Integer.valueOf(sequence)).intValue(),
                        isGrayVersion,
                        context.getString(R.string.fin_applet_app_id_is_invalid));
                return;
            }
            // openNewVersion reaches OpenAppletAction, where it becomes the isOpenNewVersionApp
            // extra and, together with an existing process, decides whether the launch is a hot
            // start.
            new FrameworkManager().ensureFramework(context, new OpenAppletAction(appId, context,
                    openNewVersion, appInfo), new LoadFailedAction(context, appId, appVersion,
                    sequence, isGrayVersion));
            return;
        }
        if (appId != null) {
            appVersion = appVersion == null ? "" : appVersion;
        } else {
            appVersion = appVersion == null ? "" : appVersion;
            appId = "";
        }
        reportLaunchFailure(context, appId, appVersion,
                NumberUtils.orZero(Integer.valueOf(sequence)).intValue(),
                isGrayVersion,
                context.getString(R.string.fin_applet_app_key_is_invalid));
    }

    /**
     * Queues CloseAppletAction behind the connection wait and returns before the service is
     * called.
     */
    public final void closeApplet(@NotNull FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        runWhenConnected("closeApplet", new CloseAppletAction(finAppProcess));
    }

    /**
     * The bitmap comes back through bitmapCallback, not as a return value, and nothing happens if
     * the service does not connect within the wait.
     */
    public final void capturePicture(@NotNull FinAppProcess finAppProcess,
                                     @NotNull IBitmapCallback.BitmapCallbackStub bitmapCallback) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(bitmapCallback, "bitmapCallback");
        runWhenConnected("capturePicture", new CapturePictureAction(finAppProcess, bitmapCallback));
    }

    /**
     * apiName and params may be null; they, callbackId and apiCallback are forwarded as given in a
     * WebSubscribeAction.
     */
    public final void subscribeWebCallback(@NotNull FinAppProcess finAppProcess, @Nullable String apiName,
                                           @Nullable String params, int callbackId, @NotNull IApiCallback.ApiCallbackStub apiCallback) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        Intrinsics.checkParameterIsNotNull(apiCallback, "apiCallback");
        runWhenConnected("webSubscribeCallbackHandler",
                new WebSubscribeAction(finAppProcess, apiName, params, callbackId, apiCallback));
    }

    /**
     * Two waits in a row: runWithProcess waits for the app's process, then notifyDownloadFailure
     * waits for the service connection.
     */
    @SuppressLint({"CheckResult"})
    public final void reportDownloadFailure(@NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        runWithProcess(appId, DownloadFailureRouter.INSTANCE);
    }

    /**
     * param may be null; it goes through NavigateBackRouter to NavigateBackAction, which passes it
     * to the service's notifyAppLaunch.
     */
    @SuppressLint({"CheckResult"})
    public final void navigateBackTo(@NotNull String appId, @Nullable String param) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        runWithProcess(appId, new NavigateBackRouter(param));
    }

    /**
     * Resolves the process for appId, then asks the service to show title and message for it.
     */
    @SuppressLint({"CheckResult"})
    public final void notifyAppletInfoFailure(@NotNull String appId,
                                              @NotNull String title, @NotNull String message) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(message, "message");
        runWithProcess(appId, new AppletInfoFailureRouter(title, message));
    }

    /**
     * appInfo here is already a string and is forwarded as is, unlike openApplet, which serializes
     * a FinAppInfo.
     */
    @SuppressLint({"CheckResult"})
    public final void notifyAppletInfoSuccess(@NotNull String appId, @NotNull String appInfo,
                                              boolean isUpdateInfo) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        runWithProcess(appId, new AppletInfoSuccessRouter(appInfo, isUpdateInfo));
    }

    /**
     * Prepares an applet process without starting an activity: after the license and id checks it
     * waits for the process as needed and then calls splashToHome.
     */
    @SuppressLint({"CheckResult"})
    public final void preloadApplet(@NotNull final Context context, @NotNull final FinAppInfo appInfo,
                                    final boolean isUpdateInfo) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        String appId = appInfo.getAppId();
        String appVersion = appInfo.getAppVersion();
        final int sequence = appInfo.getSequence();
        final boolean isGrayVersion = appInfo.isGrayVersion();
        if (FinAppClient.INSTANCE.checkLicense$finapplet_release()) {
            if (!(appId != null && !StringsKt.isBlank(appId))) {
                if (appId != null) {
                    appVersion = appVersion == null ? "" : appVersion;
                } else {
                    appVersion = appVersion == null ? "" : appVersion;
                    appId = "";
                }
                reportLaunchFailure(context, appId, appVersion,
                        NumberUtils.orZero(Integer.valueOf(sequence)).intValue(),
                        isGrayVersion,
                        context.getString(R.string.fin_applet_app_id_is_invalid));
                return;
            }
            // Three cases by pool state: no process, a process in splash, or a process out of
            // splash.
            FinAppProcess finAppProcess = FinAppProcessPool.INSTANCE.getFinAppProcess(appId);
            if (finAppProcess == null) {
                // No process: poll up to 100 times every 100 ms until the pool holds one, then
                // SplashProcessRunnable calls splashToHome on the main thread.
                Observable.intervalRange(0L, 100L, 0, 100, TimeUnit.MILLISECONDS)
                        .takeUntil(new ProcessExistsPredicate(appId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SplashLogConsumer.INSTANCE, SplashErrorConsumer.INSTANCE,
                                new SplashProcessRunnable(appId, appInfo, isUpdateInfo));
            } else if (finAppProcess.isSplashActivity()) {
                // Already on the splash screen: send the app info right away, still behind the
                // connection wait.
                splashToHome(finAppProcess, appInfo, isUpdateInfo);
            } else {
                // Process running but not in splash: poll up to 50 ticks, about 4.9 s, for it to
                // reach splash. SplashRunnable then calls splashToHome whenever the process
                // exists, even if the wait timed out.
                Observable.intervalRange(0L, 50L, 0, 100, TimeUnit.MILLISECONDS)
                        .takeUntil(new SplashStatePredicate(appId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SplashStateLogConsumer.INSTANCE,
                                SplashStateErrorConsumer.INSTANCE,
                                new SplashRunnable(appId, appInfo, isUpdateInfo));
            }
        } else {
            if (appId != null) {
                appVersion = appVersion == null ? "" : appVersion;
            } else {
                appVersion = appVersion == null ? "" : appVersion;
                appId = "";
            }
            reportLaunchFailure(context, appId, appVersion,
                    NumberUtils.orZero(Integer.valueOf(sequence)).intValue(),
                    isGrayVersion,
                    context.getString(R.string.fin_applet_app_key_is_invalid));
        }
    }

    /**
     * Waits for the process, then for the service, before DownloadSuccessAction calls
     * notifyProcessStopped.
     */
    @SuppressLint({"CheckResult"})
    public final void reportDownloadSuccess(@NotNull String appId) {
        Intrinsics.checkParameterIsNotNull(appId, "appId");
        runWithProcess(appId, DownloadSuccessRouter.INSTANCE);
    }

    static {
        // INSTANCE and the lazy Gson are created here before any method can run, and connection is
        // built before init can pass it to bindService.
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl gsonProperty =
                new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppAidlRouter.class),
                        "gSon", "getGSon()Lcom/google/gson/Gson;");
        Reflection.property1(gsonProperty);
        properties[0] = gsonProperty;
        gsonDelegates = properties;
        INSTANCE = new FinAppAidlRouter();
        gsonLazy = LazyKt.lazy(GsonFactory.INSTANCE);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(@Nullable ComponentName componentName,
                                           @Nullable IBinder iBinder) {
                Log.d("FinAppAIDLRouter", "onServiceConnected");
                // Any binder that is not an AppletIpcBinder, including null, leaves service null.
                if (!(iBinder instanceof AppletIpcBinder)) {
                    iBinder = null;
                }
                AppletIpcBinder appletIpcBinder = (AppletIpcBinder) iBinder;
                FinAppAidlRouter.service = appletIpcBinder != null ? appletIpcBinder.getService() : null;
                // The flag is set even when service is null, so waiting actions still run but skip
                // their service call.
                FinAppAidlRouter.serviceConnected = true;
            }

            @Override
            public void onServiceDisconnected(@Nullable ComponentName componentName) {
                // Only the flag is cleared; later runWhenConnected calls poll again until a
                // reconnect sets it.
                FinAppAidlRouter.serviceConnected = false;
                Log.d("FinAppAIDLRouter", "onServiceDisconnected");
            }
        };
    }
}
