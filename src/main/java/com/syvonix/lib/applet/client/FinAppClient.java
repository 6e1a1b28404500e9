/*
 * Holds the SDK's process-wide state in static fields and drives host initialization. init stores
 * the Application and FinAppConfig, then checks the app key against the host package name. On
 * success it builds a FinAppManager and starts FinAppInitializer; otherwise it reports an error.
 * Either outcome goes to the registered init observers, who are then dropped. The three API
 * managers and the observer list are lazy delegates created on first access by their provider
 * singletons. The handler and lifecycle callback start as DefaultAppletHandler and
 * NoOpLifecycleCallback until replaced through their setters.
 */
package com.syvonix.lib.applet.client;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.DefaultAppletHandler;
import com.syvonix.lib.applet.api.NoOpLifecycleCallback;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.ipc.FinAppAidlRouter;
import com.syvonix.lib.applet.ipc.FinAppProcess;
import com.syvonix.lib.applet.sdk.api.IAppletApiManager;
import com.syvonix.lib.applet.sdk.api.IAppletHandler;
import com.syvonix.lib.applet.sdk.api.IAppletLifecycleCallback;
import com.syvonix.lib.applet.sdk.api.IExtensionApiManager;
import com.syvonix.lib.applet.sdk.api.IExtensionWebApiManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.LazyKt;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

/**
 * SDK 客户端，提供 SDK 实例管理或获取等功能
 */
public final class FinAppClient {

    private static final String LOG_TAG = "FinAppClient";

    /**
     * Error code passed to each observer's onError when the app key does not decode to a value
     * naming this host package.
     */
    private static final int ERROR_CODE_INVALID_SDK_KEY = -1;

    public static Application application;
    public static FinAppConfig finAppConfig;
    public static FinAppManager finAppManager;
    /**
     * Set to true only by init after a licensed start; nothing in this class sets it back to
     * false.
     */
    private static boolean initSuccess = false;
    /**
     * Caches a successful license check so later checkLicense calls skip decoding. A failed check
     * is not cached, so it is retried on each call.
     */
    private static boolean isLicensed = false;

    /**
     * Property descriptors in slots 0 to 3, in the order built below; each lazy getter reads its
     * matching slot.
     */
    static final KProperty[] delegatedProperties;
    public static final FinAppClient INSTANCE;

    static {
        PropertyReference1Impl appletApiManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppClient.class), "appletApiManager", "getAppletApiManager()Lcom/syvonix/lib/applet/sdk/api/IAppletApiManager;");
        Reflection.property1(appletApiManagerProperty);
        PropertyReference1Impl extensionWebApiManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppClient.class), "extensionWebApiManager", "getExtensionWebApiManager()Lcom/syvonix/lib/applet/sdk/api/IExtensionWebApiManager;");
        Reflection.property1(extensionWebApiManagerProperty);
        PropertyReference1Impl extensionApiManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppClient.class), "extensionApiManager", "getExtensionApiManager()Lcom/syvonix/lib/applet/sdk/api/IExtensionApiManager;");
        Reflection.property1(extensionApiManagerProperty);
        PropertyReference1Impl initStatusObserversProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppClient.class), "initStatusObservers", "getInitStatusObservers()Ljava/util/ArrayList;");
        Reflection.property1(initStatusObserversProperty);
        delegatedProperties = new KProperty[]{appletApiManagerProperty, extensionWebApiManagerProperty,
                extensionApiManagerProperty, initStatusObserversProperty};
        // Created here, before the static lazy fields declared below are initialized. This order
        // does no harm because the private constructor touches no state.
        INSTANCE = new FinAppClient();
    }

    /**
     * Each manager is built at most once, on the first getter call, by the matching provider's
     * invoke. The default synchronized lazy mode means concurrent first calls still get one
     * instance.
     */
    @NotNull
    private static final Lazy appletApiManager$delegate = LazyKt.lazy(AppletApiManagerProvider.INSTANCE);
    @NotNull
    private static final Lazy extensionWebApiManager$delegate = LazyKt.lazy(ExtensionWebApiManagerProvider.INSTANCE);
    @NotNull
    private static final Lazy extensionApiManager$delegate = LazyKt.lazy(ExtensionApiManagerProvider.INSTANCE);
    /**
     * Can be replaced through setAppletHandler$finapplet_release, which rejects null, so this
     * field stays non-null.
     */
    @NotNull
    public static IAppletHandler appletHandler = new DefaultAppletHandler();
    @NotNull
    public static IAppletLifecycleCallback appletLifecycleCallback = new NoOpLifecycleCallback();

    /**
     * One list shared by every observer method. It is created empty on first access by
     * InitStatusObserversProvider.
     */
    private static final Lazy initStatusObservers$delegate = LazyKt.lazy(InitStatusObserversProvider.INSTANCE);

    private FinAppClient() {
    }

    @Nullable
    public final Application getApplication$finapplet_release() {
        return application;
    }

    @Nullable
    public final FinAppConfig getFinAppConfig$finapplet_release() {
        return finAppConfig;
    }

    @Nullable
    public final FinAppManager getFinAppManager$finapplet_release() {
        return finAppManager;
    }

    public final boolean getInitSuccess$finapplet_release() {
        return initSuccess;
    }

    public final void setInitSuccess$finapplet_release(boolean success) {
        initSuccess = success;
    }

    @NotNull
    public final IAppletApiManager getAppletApiManager() {
        Lazy lazy = appletApiManager$delegate;
        KProperty kProperty = delegatedProperties[0];
        return (IAppletApiManager) lazy.getValue();
    }

    @NotNull
    public final IExtensionWebApiManager getExtensionWebApiManager() {
        Lazy lazy = extensionWebApiManager$delegate;
        KProperty kProperty = delegatedProperties[1];
        return (IExtensionWebApiManager) lazy.getValue();
    }

    @NotNull
    public final IExtensionApiManager getExtensionApiManager() {
        Lazy lazy = extensionApiManager$delegate;
        KProperty kProperty = delegatedProperties[2];
        return (IExtensionApiManager) lazy.getValue();
    }

    @NotNull
    public final IAppletHandler getAppletHandler$finapplet_release() {
        return appletHandler;
    }

    public final void setAppletHandler$finapplet_release(
        @NotNull IAppletHandler appletHandler) {
        Intrinsics.checkParameterIsNotNull(appletHandler, "<set-?>");
        FinAppClient.appletHandler = appletHandler;
    }

    @NotNull
    public final IAppletLifecycleCallback getAppletLifecycleCallback$finapplet_release() {
        return appletLifecycleCallback;
    }

    public final void setAppletLifecycleCallback$finapplet_release(
        @NotNull IAppletLifecycleCallback appletLifecycleCallback) {
        Intrinsics.checkParameterIsNotNull(appletLifecycleCallback, "<set-?>");
        FinAppClient.appletLifecycleCallback = appletLifecycleCallback;
    }

    private final ArrayList<FinCallback<Object>> getInitStatusObservers() {
        Lazy lazy = initStatusObservers$delegate;
        KProperty kProperty = delegatedProperties[3];
        return (ArrayList) lazy.getValue();
    }

    /**
     * True only when appId equals the stored Application's package name. Before init stores an
     * application, the comparison is against null, so any non-null id fails.
     */
    private final boolean checkAppId(String appId) {
        Application application = FinAppClient.application;
        return Intrinsics.areEqual(appId, application != null ? application.getPackageName() : null);
    }

    /**
     * Tries decodeKeyBySMx first and falls back to decodeKey when that gives null or blank. The
     * decoded text is split on '&', and its second segment must equal the host package name.
     */
    public final boolean checkLicense$finapplet_release() {
        if (isLicensed) {
            return true;
        }
        FinAppConfig finAppConfig = FinAppClient.finAppConfig;
        String appKey = finAppConfig != null ? finAppConfig.getAppKey() : null;
        if (appKey != null && !StringsKt.isBlank((CharSequence) appKey)) {
            IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
            String decodedKey = finoLicenseService.decodeKeyBySMx(appKey, appKey.length());
            if (decodedKey == null || StringsKt.isBlank((CharSequence) decodedKey)) {
                decodedKey = finoLicenseService.decodeKey(appKey, appKey.length());
            }
            if (decodedKey == null || StringsKt.isBlank((CharSequence) decodedKey)) {
                return false;
            }
            // Limit 0 keeps every segment: "a&com.host&b" gives [a, com.host, b] and index 1,
            // "com.host", is compared. A key with no '&' gives one part and fails the size check.
            List<String> parts = StringsKt.split(decodedKey, new String[]{"&"}, false, 0);
            if (parts.size() < 2) {
                return false;
            }
            if (checkAppId(parts.get(1))) {
                isLicensed = true;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Tells every observer about the failure, then empties the list, so each registered callback
     * hears at most one final result. Callbacks must not add or remove observers during this loop,
     * or the iterator throws ConcurrentModificationException.
     */
    private final void initCallbackError(int code, String message) {
        Iterator it = getInitStatusObservers().iterator();
        while (it.hasNext()) {
            ((FinCallback) it.next()).onError(code, message);
        }
        getInitStatusObservers().clear();
    }

    /**
     * Unlike the success and error paths, this keeps observers registered, because more events may
     * follow a progress report.
     */
    private final void initCallbackProgress(int code, String message) {
        Iterator it = getInitStatusObservers().iterator();
        while (it.hasNext()) {
            ((FinCallback) it.next()).onProgress(code, message);
        }
    }

    /**
     * Follows the same one-shot rule as initCallbackError: after onSuccess, every observer is
     * removed.
     */
    private final void initCallbackSuccess(Object result) {
        Iterator it = getInitStatusObservers().iterator();
        while (it.hasNext()) {
            ((FinCallback) it.next()).onSuccess(result);
        }
        getInitStatusObservers().clear();
    }

    /**
     * An observer added after init has already reported is not notified until a later init call
     * reaches a result.
     */
    public final void addInitStatusObserver$finapplet_release(
        @NotNull FinCallback<Object> finCallback) {
        Intrinsics.checkParameterIsNotNull(finCallback, "callback");
        getInitStatusObservers().add(finCallback);
    }

    public final void removeInitStatusObserver$finapplet_release(
        @NotNull FinCallback<Object> finCallback) {
        Intrinsics.checkParameterIsNotNull(finCallback, "callback");
        getInitStatusObservers().remove(finCallback);
    }

    /**
     * SDK 初始化方法，需要在此方法中传入宿主客户端信息并完成初始化
     *
     * @param application   SDK上下文
     * @param config        SDK 配置信息
     * @param callback      初始化执行结果回调
     */
    public final void init(@NotNull Application application, @NotNull FinAppConfig config, @Nullable FinCallback<Object> callback) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        Intrinsics.checkParameterIsNotNull(config, "finAppConfig");
        // Inside the applet's own process, init does nothing: no state is stored and the callback
        // is neither registered nor called.
        if (isFinAppProcess(application)) {
            return;
        }

        // Both values must be stored before checkLicense, which reads the app key from
        // finAppConfig and the package name from application.
        this.application = application;
        finAppConfig = config;
        if (callback != null) {
            // The caller's callback joins any observers added earlier, and all of them receive
            // this init's result.
            INSTANCE.getInitStatusObservers().add(callback);
        }

        // The return value is not used; the outcome is read from isLicensed, which this call sets
        // on success.
        checkLicense$finapplet_release();
        Log.d(LOG_TAG, "init isLicensed : " + isLicensed);
        if (isLicensed) {
            // The manager exists before FinAppInitializer.start receives it. initSuccess and the
            // success callbacks follow only after start returns.
            finAppManager = new FinAppManager(application);
            new FinAppInitializer().start(application, config, finAppManager);
            initSuccess = true;
            initCallbackSuccess(null);
        } else {
            // The message comes from the library's string resources, localized through the host
            // Application.
            initCallbackError(ERROR_CODE_INVALID_SDK_KEY, application.getString(R.string.fin_applet_app_key_is_invalid));
        }
    }

    /**
     * 判断当前进程是否是 FinApp 进程
     *
     * @param context 上下文实例
     */
    public final boolean isFinAppProcess(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return FinAppProcess.CREATOR.isFinAppProcessContext(context);
    }

    /**
     * 结束所有的小程序
     */
    public final void finishAllRunningApplets() {
        Application currentApplication = application;
        // Does nothing until init has stored an Application.
        if (currentApplication != null) {
            FinAppAidlRouter.INSTANCE.clearProcesses();
        }
    }

}
