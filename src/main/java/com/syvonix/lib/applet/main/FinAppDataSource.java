/*
 * Keeps process-wide static state for the running applet: its config, info, process, start params,
 * launch timings and a foreground flag. The getters for config, info and process throw
 * UninitializedPropertyAccessException while their field is null, so the setters must run first.
 * initOnce registers one ActivityTracker listener. That listener forwards background and
 * foreground changes as AIDL server calls through whichever activity it currently holds. Other
 * methods load the app avatar asynchronously, read cached framework info, and set a per-process
 * WebView data directory suffix on Android P and later.
 */
package com.syvonix.lib.applet.main;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.ipc.FinAppProcess;
import com.syvonix.lib.applet.device.ActivityTracker;
import com.syvonix.lib.applet.device.SdkDependencies;
import com.syvonix.lib.applet.domain.DomainChecker;
import com.syvonix.lib.applet.framework.FrameworkManager;
import com.syvonix.lib.applet.modules.imageloader.ImageLoadListener;
import com.syvonix.lib.applet.modules.imageloader.ImageLoader;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;
import com.syvonix.lib.applet.utils.ProcessUtils;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class FinAppDataSource {
    /**
     * Each getter for appConfig, appInfo and finAppProcess throws
     * UninitializedPropertyAccessException while its field is null, so the matching setter has to
     * run before any read.
     */
    @NotNull
    public static FinAppConfig appConfig;
    @NotNull
    public static FinAppInfo appInfo;
    @NotNull
    public static FinAppProcess finAppProcess;
    public static final FinAppDataSource INSTANCE = new FinAppDataSource();
    /**
     * The timing fields hold System.currentTimeMillis values and stay 0 until their mark method
     * runs.
     */
    private static long appHideTime;
    private static long firstPageTime;
    /**
     * Cleared by each of the three mark methods.
     */
    private static boolean foreground;
    private static long launchStartTime;
    @Nullable
    private static DomainChecker pageListener;
    private static LifecycleListener lifecycleListener;
    @Nullable
    private static FinAppInfo.StartParams startParams;
    /**
     * Guards initOnce, so the tracker and listener are registered only on the first call.
     */
    private static boolean suffixSet;
    /**
     * Computed at most once per process; volatile so a value written on one thread is seen by
     * others.
     */
    private static volatile String webViewSuffix;

    /**
     * Receives the avatar load result. The drawable is handed to the context's UI thread before
     * the ImageView is touched, since Android views may only be changed there.
     */
    public static final class AvatarLoadCallback implements ImageLoadListener {
        final Context context;
        final ImageView imageView;

        public static final class AvatarDrawableSetter extends Lambda implements Function1 {
            final Drawable drawable;
            final AvatarLoadCallback loadCallback;

            AvatarDrawableSetter(AvatarLoadCallback avatarLoadCallback, Drawable drawable) {
                super(1);
                this.loadCallback = avatarLoadCallback;
                this.drawable = drawable;
            }

            public final void applyDrawable(@NotNull Context context) {
                Intrinsics.checkParameterIsNotNull(context, "$receiver");
                this.loadCallback.imageView.setImageDrawable(this.drawable);
            }

            @Override
            public Object invoke(Object context) {
                applyDrawable((Context) context);
                return Unit.INSTANCE;
            }
        }

        AvatarLoadCallback(Context context, ImageView imageView) {
            this.context = context;
            this.imageView = imageView;
        }

        @Override
        public void onLoadFailure() {
        }

        @Override
        public void onLoadSuccess(@NotNull Drawable drawable) {
            Intrinsics.checkParameterIsNotNull(drawable, "r");
            AsyncKt.runOnUiThread(this.context, new AvatarDrawableSetter(this, drawable));
        }
    }

    /**
     * Holds the activity whose invokeAidlServerApi carries the pause and resume calls; initOnce
     * swaps in each new activity.
     */
    public static final class LifecycleListener implements ActivityTracker.ForegroundListener {
        BaseAppletActivity activity;

        public static final class PauseDispatcher extends Lambda implements Function1 {
            final String appId;

            /**
             * The app id is captured when the background event fires, not when the server call
             * later runs.
             */
            PauseDispatcher(String appId) {
                super(1);
                this.appId = appId;
            }

            /**
             * Calls openPage and then closeApp for the captured app id, in that order.
             */
            public final void dispatchPause(@NotNull FinAppAidlServer finAppAidlServer) {
                Intrinsics.checkParameterIsNotNull(finAppAidlServer, "$receiver");
                finAppAidlServer.openPage(this.appId);
                finAppAidlServer.closeApp(this.appId);
            }

            @Override
            public Object invoke(Object server) {
                dispatchPause((FinAppAidlServer) server);
                return Unit.INSTANCE;
            }
        }

        public static final class ResumeDispatcher extends Lambda implements Function1 {
            final String appId;

            /**
             * The app id is captured when the foreground event fires.
             */
            ResumeDispatcher(String appId) {
                super(1);
                this.appId = appId;
            }

            /**
             * Calls hideApp and then stopApp for the captured app id, in that order.
             */
            public final void dispatchResume(@NotNull FinAppAidlServer finAppAidlServer) {
                Intrinsics.checkParameterIsNotNull(finAppAidlServer, "$receiver");
                finAppAidlServer.hideApp(this.appId);
                finAppAidlServer.stopApp(this.appId);
            }

            @Override
            public Object invoke(Object server) {
                dispatchResume((FinAppAidlServer) server);
                return Unit.INSTANCE;
            }
        }

        LifecycleListener(BaseAppletActivity baseAppletActivity) {
            this.activity = baseAppletActivity;
        }

        @Override
        public void onBackground() {
            // getAppInfo throws if appInfo was never set, so tracker events must come after
            // setAppInfo.
            String appId = FinAppDataSource.INSTANCE.getAppInfo().getAppId();
            FinAppTrace.d("FinAppDataSource", "onBecameBackground : " + appId);
            this.activity.invokeAidlServerApi("onAppPause", new PauseDispatcher(appId));
        }

        @Override
        public void onForeground() {
            String appId = FinAppDataSource.INSTANCE.getAppInfo().getAppId();
            FinAppTrace.d("FinAppDataSource", "onBecameForeground : " + appId);
            this.activity.invokeAidlServerApi("onAppResume", new ResumeDispatcher(appId));
        }
    }

    private FinAppDataSource() {
    }

    /**
     * Measures from the later of launch start and first page ready to the hide time. Example:
     * launch 1000, first page 1500, hide 4000 gives 4000 - 1500 = 2500 ms. If the app was not
     * hidden after both marks, for instance appHideTime still 0, the result is negative.
     */
    public final long getAppLaunchDuration() {
        long max = Math.max(launchStartTime, firstPageTime);
        FinAppTrace.d("FinAppDataSource", "getAppLaunchDuration  : " + launchStartTime + ", " + firstPageTime + ", " + max);
        long duration = appHideTime - max;
        return duration;
    }

    @Nullable
    public final FrameworkInfo getFrameworkInfo(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // A null or empty cached string gives null; otherwise Gson parses the cached JSON into
        // FrameworkInfo.
        String cachedFrameworkInfo = new FrameworkManager().getCachedFrameworkInfo(context);
        if (!TextUtils.isEmpty(cachedFrameworkInfo)) {
            FrameworkInfo frameworkInfo = (FrameworkInfo) SdkDependencies.getGSon().fromJson(cachedFrameworkInfo, FrameworkInfo.class);
            return frameworkInfo;
        }
        return null;
    }

    public final void loadAppAvatar(@NotNull Context context, @NotNull ImageView imageView, int i) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(imageView, "imageView");
        ImageLoader imageLoader = ImageLoader.Companion.with(context);
        // With appInfo unset this throws instead of loading; otherwise the avatar loads
        // asynchronously and AvatarLoadCallback applies it.
        FinAppInfo finAppInfo = appInfo;
        if (finAppInfo != null) {
            imageLoader.load(finAppInfo.getAppAvatar(), new AvatarLoadCallback(context, imageView));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("finAppInfo");
        throw null;
    }

    public final void markAppHidden() {
        appHideTime = System.currentTimeMillis();
        foreground = false;
    }

    public final void markFirstPageReady() {
        firstPageTime = System.currentTimeMillis();
        foreground = false;
    }

    public final void markLaunchStart() {
        // Only the first call records a time; launchStartTime is never reset here, so later calls
        // keep the first value.
        if (launchStartTime == 0) {
            launchStartTime = System.currentTimeMillis();
            foreground = false;
        }
    }

    public final void setDomainChecker(@Nullable DomainChecker domainChecker) {
        pageListener = domainChecker;
    }

    @Nullable
    public final String getFrameworkVersion(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        FrameworkInfo frameworkInfo = getFrameworkInfo(context);
        // Null when no framework info is cached.
        String version = frameworkInfo == null ? null : frameworkInfo.getVersion();
        return version;
    }

    @Nullable
    public final DomainChecker getDomainChecker() {
        return pageListener;
    }

    @NotNull
    public final FinAppConfig getAppConfig() {
        FinAppConfig finAppConfig = appConfig;
        if (finAppConfig != null) {
            return finAppConfig;
        }
        Intrinsics.throwUninitializedPropertyAccessException("finAppConfig");
        throw null;
    }

    @NotNull
    public final FinAppInfo getAppInfo() {
        FinAppInfo finAppInfo = appInfo;
        if (finAppInfo != null) {
            return finAppInfo;
        }
        Intrinsics.throwUninitializedPropertyAccessException("finAppInfo");
        throw null;
    }

    @NotNull
    public final FinAppProcess getFinAppProcess() {
        FinAppProcess process = finAppProcess;
        if (process != null) {
            return process;
        }
        Intrinsics.throwUninitializedPropertyAccessException("finAppProcess");
        throw null;
    }

    public final boolean getForeground() {
        return foreground;
    }

    @Nullable
    public final FinAppInfo.StartParams getStartParams() {
        return startParams;
    }

    /**
     * Throws while appConfig is unset, like getAppConfig; isDisableRequestPermissions below does
     * the same.
     */
    public final boolean isDebugMode() {
        FinAppConfig finAppConfig = appConfig;
        if (finAppConfig != null) {
            return finAppConfig.isDebugMode();
        }
        Intrinsics.throwUninitializedPropertyAccessException("finAppConfig");
        throw null;
    }

    public final boolean isDisableRequestPermissions() {
        FinAppConfig finAppConfig = appConfig;
        if (finAppConfig != null) {
            return finAppConfig.isDisableRequestPermissions();
        }
        Intrinsics.throwUninitializedPropertyAccessException("finAppConfig");
        throw null;
    }

    public final void setAppConfig(@NotNull FinAppConfig finAppConfig) {
        Intrinsics.checkParameterIsNotNull(finAppConfig, "<set-?>");
        appConfig = finAppConfig;
    }

    public final void setAppInfo(@NotNull FinAppInfo finAppInfo) {
        Intrinsics.checkParameterIsNotNull(finAppInfo, "<set-?>");
        appInfo = finAppInfo;
    }

    public final void setFinAppProcess(@NotNull FinAppProcess process) {
        Intrinsics.checkParameterIsNotNull(process, "<set-?>");
        finAppProcess = process;
    }

    public final void setStartParams(@Nullable FinAppInfo.StartParams params) {
        startParams = params;
    }

    public final void setWebViewDataDirectorySuffix(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // WebView.setDataDirectorySuffix exists only from Android P (API 28), so older versions
        // return without doing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Only the first call in a process computes the suffix. The field is assigned before
        // setDataDirectorySuffix, so a failed call is not retried.
        if (webViewSuffix == null) {
            webViewSuffix = ProcessUtils.getProcessName(context);
            boolean blank = true;
            String processName = webViewSuffix;
            if (processName != null && !StringsKt.isBlank((CharSequence) processName)) {
                blank = false;
            }
            // A null or blank process name falls back to the simple class name of the passed
            // context.
            if (blank) {
                webViewSuffix = context.getClass().getSimpleName();
            }
            FinAppTrace.d("FinAppDataSource", "webViewDataDirectorySuffix : " + webViewSuffix);
            // The platform throws if a WebView was already created in this process; the error is
            // logged and swallowed, so the caller carries on.
            try {
                WebView.setDataDirectorySuffix(webViewSuffix);
            } catch (Exception e) {
                e.printStackTrace();
                FinAppTrace.e("FinAppDataSource", "setDataDirectorySuffix : " + e.getLocalizedMessage());
            }
        }
    }

    public final void initOnce(@NotNull BaseAppletActivity baseAppletActivity) {
        Intrinsics.checkParameterIsNotNull(baseAppletActivity, "activity");
        // Only the first activity passed here registers the tracker and listener. Each later one
        // (the home screen after the splash that finishes) takes over the listener's AIDL pause
        // and resume calls.
        if (suffixSet) {
            lifecycleListener.activity = baseAppletActivity;
            return;
        }
        // Set before registration, so this path runs only once.
        suffixSet = true;
        ActivityTracker activityTracker = ActivityTracker.INSTANCE;
        Application application = baseAppletActivity.getApplication();
        Intrinsics.checkExpressionValueIsNotNull(application, "activity.application");
        activityTracker.register(application);
        // The listener keeps a mutable activity reference, so later calls retarget it in place
        // instead of adding a second listener.
        lifecycleListener = new LifecycleListener(baseAppletActivity);
        ActivityTracker.INSTANCE.addListener(lifecycleListener);
    }
}
