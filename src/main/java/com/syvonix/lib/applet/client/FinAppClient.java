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

import r.e;
import r.e0.d.c0;
import r.e0.d.l_2;
import r.e0.d.w_2;
import r.g_2;
import r.i0.j_2;
import r.k0.m_2;

/**
 * SDK 客户端，提供 SDK 实例管理或获取等功能
 */
public final class FinAppClient {

    private static final String LOG_TAG = "FinAppClient";

    private static final int ERROR_CODE_INVALID_SDK_KEY = -1;

    private static Application application;
    private static FinAppConfig finAppConfig;
    private static FinAppManager finAppManager;
    /**
     * init sets this to true only on the licensed path, but setInitSuccess can change it from
     * outside.
     */
    private static boolean initSuccess = false;
    /**
     * Once true it is never reset in this class, so later checkLicense calls return at once
     * without decoding the key again.
     */
    private static boolean isLicensed = false;

    /**
     * Entries 0 to 3 are read by the four delegated getters, so keep this order in step with their
     * indexes.
     */
    static final j_2[] delegatedProperties;
    public static final FinAppClient INSTANCE;

    static {
        w_2 appletApiManagerProperty = new w_2(c0.a(FinAppClient.class), "appletApiManager", "getAppletApiManager()Lcom/syvonix/lib/applet/sdk/api/IAppletApiManager;");
        c0.a(appletApiManagerProperty);
        w_2 extensionWebApiManagerProperty = new w_2(c0.a(FinAppClient.class), "extensionWebApiManager", "getExtensionWebApiManager()Lcom/syvonix/lib/applet/sdk/api/IExtensionWebApiManager;");
        c0.a(extensionWebApiManagerProperty);
        w_2 extensionApiManagerProperty = new w_2(c0.a(FinAppClient.class), "extensionApiManager", "getExtensionApiManager()Lcom/syvonix/lib/applet/sdk/api/IExtensionApiManager;");
        c0.a(extensionApiManagerProperty);
        w_2 initStatusObserversProperty = new w_2(c0.a(FinAppClient.class), "initStatusObservers", "getInitStatusObservers()Ljava/util/ArrayList;");
        c0.a(initStatusObserversProperty);
        delegatedProperties = new j_2[]{appletApiManagerProperty, extensionWebApiManagerProperty,
                extensionApiManagerProperty, initStatusObserversProperty};
        INSTANCE = new FinAppClient();
    }

    @NotNull
    private static final e appletApiManager$delegate = g_2.a(AppletApiManagerProvider.INSTANCE);
    @NotNull
    private static final e extensionWebApiManager$delegate = g_2.a(ExtensionWebApiManagerProvider.INSTANCE);
    @NotNull
    private static final e extensionApiManager$delegate = g_2.a(ExtensionApiManagerProvider.INSTANCE);
    @NotNull
    private static IAppletHandler appletHandler = new DefaultAppletHandler();
    @NotNull
    private static IAppletLifecycleCallback appletLifecycleCallback = new NoOpLifecycleCallback();

    private static final e initStatusObservers$delegate = g_2.a(InitStatusObserversProvider.INSTANCE);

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
        e lazy = appletApiManager$delegate;
        j_2 kProperty = delegatedProperties[0];
        return (IAppletApiManager) lazy.getValue();
    }

    @NotNull
    public final IExtensionWebApiManager getExtensionWebApiManager() {
        e lazy = extensionWebApiManager$delegate;
        j_2 kProperty = delegatedProperties[1];
        return (IExtensionWebApiManager) lazy.getValue();
    }

    @NotNull
    public final IExtensionApiManager getExtensionApiManager() {
        e lazy = extensionApiManager$delegate;
        j_2 kProperty = delegatedProperties[2];
        return (IExtensionApiManager) lazy.getValue();
    }

    @NotNull
    public final IAppletHandler getAppletHandler$finapplet_release() {
        return appletHandler;
    }

    public final void setAppletHandler$finapplet_release(
        @NotNull IAppletHandler appletHandler) {
        l_2.b(appletHandler, "<set-?>");
        FinAppClient.appletHandler = appletHandler;
    }

    @NotNull
    public final IAppletLifecycleCallback getAppletLifecycleCallback$finapplet_release() {
        return appletLifecycleCallback;
    }

    public final void setAppletLifecycleCallback$finapplet_release(
        @NotNull IAppletLifecycleCallback appletLifecycleCallback) {
        l_2.b(appletLifecycleCallback, "<set-?>");
        FinAppClient.appletLifecycleCallback = appletLifecycleCallback;
    }

    private final ArrayList<FinCallback<Object>> getInitStatusObservers() {
        e lazy = initStatusObservers$delegate;
        j_2 kProperty = delegatedProperties[3];
        return (ArrayList) lazy.getValue();
    }

    /**
     * True only when appId equals the host application's package name. It is always false before
     * init stores an application.
     */
    private final boolean checkAppId(String appId) {
        Application application = FinAppClient.application;
        return l_2.a((Object) appId, (Object) application != null ? application.getPackageName() : null);
    }

    /**
     * A null or blank app key fails without calling the license service. Decoding tries
     * decodeKeyBySMx first and falls back to decodeKey when that gives nothing usable. The decoded
     * value must yield at least two parts, and part 1 must exactly equal the package name. For
     * example, a host "com.example.host" needs part 1 to be "com.example.host".
     */
    public final boolean checkLicense$finapplet_release() {
        if (isLicensed) {
            return true;
        }
        FinAppConfig finAppConfig = FinAppClient.finAppConfig;
        String appKey = finAppConfig != null ? finAppConfig.getAppKey() : null;
        if (appKey != null && !m_2.a((CharSequence) appKey)) {
            IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
            String decodedKey = finoLicenseService.decodeKeyBySMx(appKey, appKey.length());
            if (decodedKey == null || m_2.a((CharSequence) decodedKey)) {
                decodedKey = finoLicenseService.decodeKey(appKey, appKey.length());
            }
            if (decodedKey == null || m_2.a((CharSequence) decodedKey)) {
                return false;
            }
            List<String> parts = m_2.a(decodedKey, new String[]{"&"}, false, 0, 6, null);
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
     * Notifies each observer once, then clears the list so they receive no later results.
     */
    private final void initCallbackError(int code, String message) {
        Iterator it = getInitStatusObservers().iterator();
        while (it.hasNext()) {
            ((FinCallback) it.next()).onError(code, message);
        }
        getInitStatusObservers().clear();
    }

    /**
     * Unlike success and error, progress leaves the observers registered.
     */
    private final void initCallbackProgress(int code, String message) {
        Iterator it = getInitStatusObservers().iterator();
        while (it.hasNext()) {
            ((FinCallback) it.next()).onProgress(code, message);
        }
    }

    private final void initCallbackSuccess(Object result) {
        Iterator it = getInitStatusObservers().iterator();
        while (it.hasNext()) {
            ((FinCallback) it.next()).onSuccess(result);
        }
        getInitStatusObservers().clear();
    }

    public final void addInitStatusObserver$finapplet_release(
        @NotNull FinCallback<Object> finCallback) {
        l_2.b(finCallback, "callback");
        getInitStatusObservers().add(finCallback);
    }

    public final void removeInitStatusObserver$finapplet_release(
        @NotNull FinCallback<Object> finCallback) {
        l_2.b(finCallback, "callback");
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
        l_2.b(application, "application");
        l_2.b(config, "finAppConfig");
        // In the FinApp process init returns before storing anything, and the callback is never
        // invoked.
        if (isFinAppProcess(application)) {
            return;
        }

        // The application must be stored before checkLicense, because checkAppId compares against
        // its package name.
        this.application = application;
        finAppConfig = config;
        // A null callback is not registered, but observers added earlier through
        // addInitStatusObserver still get the result.
        if (callback != null) {
            INSTANCE.getInitStatusObservers().add(callback);
        }

        checkLicense$finapplet_release();
        Log.d(LOG_TAG, "init isLicensed : " + isLicensed);
        if (isLicensed) {
            finAppManager = new FinAppManager(application);
            new FinAppInitializer().start(application, config, finAppManager);
            initSuccess = true;
            initCallbackSuccess(null);
        } else {
            // With an invalid key, observers receive ERROR_CODE_INVALID_SDK_KEY (-1), nothing is
            // started and initSuccess is left unchanged.
            initCallbackError(ERROR_CODE_INVALID_SDK_KEY, application.getString(R.string.fin_applet_app_key_is_invalid));
        }
    }

    /**
     * 判断当前进程是否是 FinApp 进程
     *
     * @param context 上下文实例
     */
    public final boolean isFinAppProcess(@NotNull Context context) {
        l_2.b(context, "context");
        return FinAppProcess.CREATOR.isFinAppProcess(context);
    }

    /**
     * 结束所有的小程序
     */
    public final void finishAllRunningApplets() {
        // Does nothing until init has stored an application.
        Application currentApplication = application;
        if (currentApplication != null) {
            FinAppAidlRouter.INSTANCE.clearProcesses();
        }
    }

}
