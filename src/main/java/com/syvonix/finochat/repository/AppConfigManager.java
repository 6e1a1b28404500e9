/*
 * Loads the app configuration in stages and pushes each result into ServiceFactory's options and
 * into one optional listener. fetchConfig first installs the default config synchronously, then
 * asks the server. A successful reply is stored in the default SharedPreferences and applied; on
 * failure, the last stored reply is used if there is one. The listener can therefore be called
 * twice for one fetch: once with the defaults, then with the server or cached config. Call
 * setConfig before fetchConfig if the listener must see the defaults.
 */
package com.syvonix.finochat.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.AppConfigRsp;
import com.syvonix.finochat.rest.ApiService;
import com.syvonix.finochat.rest.ApiServiceKt;
import com.syvonix.finochat.sdk.AppConfig;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AppConfigManager {
    private static final String TAG = "AppConfigManager";
    @Nullable
    private static Function1<? super AppConfig, Unit> config;
    public static final AppConfigManager INSTANCE = new AppConfigManager();

    private AppConfigManager() {

    }

    public final void fetchConfig() {
        // Start from the default config until the server answers
        FinoChatOption finoOptions = ServiceFactory.getInstance().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(finoOptions, "ServiceFactory.getInstance().options");
        // Overwrites any config left by an earlier fetch, so every fetch begins from
        // defaultConfig.
        finoOptions.appConfig = ServiceFactory.getInstance().getOptions().defaultConfig;
        Function1<? super AppConfig, Unit> callback = config;
        if (callback != null) {
            AppConfig appConfig = ServiceFactory.getInstance().getOptions().appConfig;
            Intrinsics.checkExpressionValueIsNotNull(appConfig, "finoOptions.appConfig");
            callback.invoke(appConfig);
        }

        Context applicationContext = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "ServiceFactory.getInstan…anager.applicationContext");
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        ApiService apiService = ApiServiceKt.getApiService();
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(options, "ServiceFactory.getInstance().options");
        String appConfigType = options.appConfigType;
        Intrinsics.checkExpressionValueIsNotNull(appConfigType, "finoOptions.appConfigType");
        // The callbacks run when the request completes; the subscription returned here is not
        // kept, so it cannot be cancelled from this class.
        ReactiveXKt.asyncIO(apiService.appConfig(appConfigType)).subscribe(new Consumer<AppConfigRsp>() {
            public final void accept(AppConfigRsp t) {
                // The reply is saved as JSON before it is applied, so a later failed fetch can
                // restore exactly this config.
                defaultSharedPreferences.edit().putString("appconfig", GsonKt.toJson(t.getInfo())).apply();
                ServiceFactory.getInstance().getOptions().appConfig = t.getInfo();
                Function1<AppConfig, Unit> config = AppConfigManager.INSTANCE.getConfig();
                if (config != null) {
                    config.invoke(t.getInfo());
                }

                Log.Companion.d(TAG, "fetchConfig:" + t.getVersion());
            }
        }, new Consumer<Throwable>() {
            public final void accept(Throwable it) {
                // Fall back to the last config saved from the server
                String cached = defaultSharedPreferences.getString("appconfig", "");
                // If nothing is stored yet, the defaults set at the start stay in place and the
                // listener is not called again.
                if (cached != null && cached.length() != 0) {
                    AppConfig appConfig = GsonKt.getGson().fromJson(cached, AppConfig.class);
                    ServiceFactory.getInstance().getOptions().appConfig = appConfig;
                    Function1<AppConfig, Unit> config = AppConfigManager.INSTANCE.getConfig();
                    if (config != null) {
                        Intrinsics.checkExpressionValueIsNotNull(appConfig, "config");
                        config.invoke(appConfig);
                    }
                }

                Log.Companion logger = Log.Companion;
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                // The error is logged whether or not a cached config was restored.
                logger.e(TAG, "fetchConfig", it);
            }
        });
    }

    @Nullable
    public final Function1<AppConfig, Unit> getConfig() {
        // Unchecked cast from the wildcard type; the listener only ever receives AppConfig values
        // here.
        return (Function1<AppConfig, Unit>) config;
    }

    public final void setConfig(@Nullable Function1<? super AppConfig, Unit> config) {
        AppConfigManager.config = config;
    }

}
