/*
 * Runs the client's one-time startup. start executes ten init steps in a fixed sequence, and each
 * step delegates to a singleton or a freshly created helper. The config feeds only the manager,
 * WebView debugging and TBS steps, and the Application is handed to the steps that need a context.
 * Exception handling is set up first, and the database before the applet manager.
 */
package com.syvonix.lib.applet.client;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.syvonix.lib.applet.crash.ExceptionHandler;
import com.syvonix.lib.applet.device.LicenseConfigManager;
import com.syvonix.lib.applet.framework.FrameworkManager;
import com.syvonix.lib.applet.tbs.TbsInitializer;
import com.syvonix.lib.applet.db.DbManager;
import com.syvonix.lib.applet.ipc.FinAppAidlRouter;
import com.syvonix.lib.applet.modules.grayversion.GrayVersionManager;
import com.syvonix.lib.applet.network.RetrofitManager;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.annotations.NotNull;

/**
 * App启动初始化步骤
 * 1. exceptionHandler
 * 2. dbService
 * 3. finAppManager
 * 4. retrofit
 * 5. aidlRouter
 * 6. webView
 * 7. framework
 * 8. tbs
 * 9. licenseConfig
 * 10. grayVersionManager
 */

public final class FinAppInitializer {

    private static final String TAG = "FinAppInitializer";

    public void start(@NotNull Application application,
                      @NotNull FinAppConfig finAppConfig,
                      @NotNull FinAppManager finAppManager) {
        FinAppTrace.d(TAG, "start");
        initExceptionHandler();
        initDbService(application);
        initFinAppManager(finAppManager, finAppConfig);
        initRetrofit();
        initAIDLRouter(application);
        initWebView(finAppConfig, application);
        initFramework(application);
        initTbs(application, finAppConfig);
        initLicenseConfig();
        initGrayVersionManager();
    }

    private void initExceptionHandler() {
        ExceptionHandler.instance.init();
    }

    private void initFinAppManager(final FinAppManager finAppManager,
                                   final FinAppConfig finAppConfig) {
        // Passes the deprecated user id, which is an empty string unless the builder's setUserId
        // was called.
        finAppManager.initialize(finAppConfig.getUserId());
    }

    private void initAIDLRouter(final Application application) {
        FinAppAidlRouter.INSTANCE.init(application);
    }

    private void initDbService(final Application application) {
        DbManager.INSTANCE.init(application);
    }

    private void initWebView(final FinAppConfig finAppConfig,
                             final Application application) {
        // 4.4 以上开启 WebView 调试模式
        if (finAppConfig.isDebugMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Posts the shared WebViewDebugAction to the main thread through Anko's runOnUiThread,
            // with the Application as its context. Nothing is posted when debug mode is off.
            AsyncKt.runOnUiThread(application, WebViewDebugAction.INSTANCE);
        }
    }

    private void initFramework(final Application application) {
        // the last two parameters use their default values
        new FrameworkManager().ensureFramework(application, null, null);
    }

    private void initRetrofit() {
        RetrofitManager.INSTANCE.clearRetrofit();
    }

    private void initTbs(Context context, FinAppConfig config) {
        new TbsInitializer(context).initX5(true, config);
    }

    private void initLicenseConfig() {
        LicenseConfigManager.INSTANCE.fetchLicenseConfig();
    }

    private void initGrayVersionManager() {
        GrayVersionManager.INSTANCE.collectDeviceInfo();
    }

    public static final Companion Companion = new Companion();

    /**
     * Has no members and a private constructor. The Companion field above is its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
