/*
 * Serves as the SDK's single entry point. init wires up routing, image loading, storage, the X5
 * web core, logging and a global RxJava error handler. It also registers providers through
 * Injection, so the lower-level Matrix SDK can get the current session, message parsing and
 * display, statistics and end-to-end session events from this layer. An activity lifecycle
 * callback restarts the event stream on resume, and the server app config is then fetched.
 * initFinoChatSession adds a free-storage check in front of init and then starts the session. The
 * remaining methods delegate to ServiceFactory or resolve services through ARouter. mOptions is
 * static and shared, and only the first init call sets it.
 */
package com.syvonix.finochat.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.ViewTarget;
import com.syvonix.finochat.components.app.TaskManager;
import com.syvonix.finochat.finocontactsapi.SelectorService;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.repository.AppConfigManager;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.repository.crypto.CloudSecretManager;
import com.syvonix.finochat.repository.matrix.EventDisplayStrategy;
import com.syvonix.finochat.repository.matrix.KeyRequestHandler;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochat.rest.RetrofitGlideUtil;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.EventStreamService;
import com.syvonix.finochat.services.IBadgeManager;
import com.syvonix.finochat.services.IForwardManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.IThirdPartyPusher;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.FileUtils;
import com.syvonix.finochat.utils.Log;

import java.io.InputStream;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import okhttp3.OkHttpClient;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.api.ChannelApi;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.Injection;

public class FinoChatClient {

    private static final String LOG_TAG = "FinoChatClient";

    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile FinoChatClient _instance;

    /**
     * Stays null until init runs; getOptions and config depend on it.
     */
    public static volatile FinoChatOption mOptions;

    /**
     * 可用存储大小(单位MB)要求
     */
    private static final int AVAILABLE_STORAGE_SIZE_LIMIT = 10;

    /**
     * Kept so that a repeated init can unregister the previous callback before adding a new one,
     * which prevents duplicate resume handling.
     */
    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;

    private FinoChatClient() {
    }

    public static FinoChatClient getInstance() {
        if (_instance == null) {
            synchronized (FinoChatClient.class) {
                if (_instance == null) {
                    _instance = new FinoChatClient();
                }
            }
        }
        return _instance;
    }

    public IAccountManager accountManager() {
        return ServiceFactory.getInstance().getAccountManager();
    }

    public void addSessionInitStatusObserver(FinoCallBack<Void> callback) {
        ServiceFactory.getInstance().getSessionManager().addInitStatusObserver(callback);
    }

    public IChatRoomManager chatRoomManager() {
        return ServiceFactory.getInstance().getChatRoomManager();
    }

    public IChatUIManager chatUIManager() {
        return ServiceFactory.getInstance().getChatUIManager();
    }

    /**
     * Runs the callback at once on the current appConfig, then registers it with AppConfigManager
     * so it can run again when server config arrives. Throws NullPointerException if called before
     * init, because mOptions is still null.
     */
    public void config(Function1<AppConfig, Unit> callback) {
        callback.invoke(mOptions.appConfig);
        AppConfigManager.INSTANCE.setConfig(callback);
    }

    public IFinAppletManager getAppletManager() {
        return ServiceFactory.getInstance().getAppletManager();
    }

    public IBadgeManager getBadgeManager() {
        return ServiceFactory.getInstance().getBadgeManager();
    }

    /**
     * ARouter-backed getters resolve the service on every call and only work after init has called
     * ARouter.init.
     */
    public IForwardManager getForwardManager() {
        return ARouter.getInstance().navigation(IForwardManager.class);
    }

    public IFinoLicenseService getLicenseService() {
        return ServiceFactory.getInstance().getLicenseService();
    }

    public INotificationManager getNotificationManager() {
        return ServiceFactory.getInstance().getNotificationManager();
    }

    public FinoChatOption getOptions() {
        return mOptions;
    }

    public SelectorService getSelectorService() {
        return ARouter.getInstance().navigation(SelectorService.class);
    }

    public ISessionManager getSessionManager() {
        return ServiceFactory.getInstance().getSessionManager();
    }

    public IThirdPartyPusher getThirdPartyPusher() {
        return ARouter.getInstance().navigation(IThirdPartyPusher.class);
    }

    public IThirdPartySdkManager getThirdPartySdkManager() {
        return ServiceFactory.getInstance().getThirdPartySdkManager();
    }

    public IWebViewManager getWebViewManager() {
        return ServiceFactory.getInstance().getWebViewManager();
    }

    /**
     * The order matters here. ARouter debug flags must be set before ARouter.init, and the
     * Injection providers must be in place before the session manager begins handling events.
     */
    public void init(Context context, FinoChatOption options) {
        // Resets the passed options to their default config on every call, even when mOptions was
        // already set.
        options.appConfig = options.defaultConfig;
        // Only the first call's options are kept; later calls leave mOptions as it was.
        if (mOptions == null) {
            mOptions = options;
        }

        if (mOptions.isAppDebug()) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        // The context must be an Application instance, or this cast throws ClassCastException.
        Application application = (Application) context;
        ARouter.init(application);
        try {
            // Glide refuses a new tag id once one is set or a ViewTarget has been used, so the
            // exception from a repeated init is ignored.
            ViewTarget.setTagId(R.id.glide_view_target_id);
        } catch (Exception ignore) {
        }
        TaskManager.INSTANCE.init(context);
        DbService.INSTANCE.init(context);


        // Both X5 callbacks only log; init goes on without waiting for the web core.
        com.tencent.smtt.sdk.QbSdk.initX5Environment(context,  new com.tencent.smtt.sdk.QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d(LOG_TAG, "onCoreInitFinished: ");
            }

            /**
             * 预初始化结束
             * @param isX5 是否使用X5内核
             */
            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.d(LOG_TAG, "onViewInitFinished: " + isX5);
            }
        });

        Log.init();

        // Without this handler, RxJava 2 passes undeliverable errors to the thread's uncaught
        // handler, which usually crashes the app; here they are only logged.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(e -> Log.e(LOG_TAG, "Undeliverable Exception", e));
        /*
         * 注入获取 MXSession 的 Provider
         * */
        Injection.registerProvider(MXSession.class, () -> getSessionManager().getCurrentSession());
        // Providers are suppliers, so each value is looked up when requested. For example,
        // MXSession resolves to whatever session is current at that moment.
        Injection.registerProvider(Injection.Logger.class, Log.MatrixLog::new);
        Injection.registerProvider(Injection.IEventDisplayStrategy.class, () -> EventDisplayStrategy.INSTANCE);
        // The app's RoomEventHandler gets the first chance to parse an event. The room manager's
        // toMessage is used when no handler is set or when the handler returns null.
        Injection.registerProvider(Injection.MessageParser.class,
                () -> event -> {
                    Message message = null;
                    RoomEventHandler roomEventHandler = ServiceFactory.getInstance().getChatRoomManager().getRoomEventHandler();
                    if (roomEventHandler != null) {
                        message = roomEventHandler.onParseEvent(event);
                    }
                    return message != null ? message :
                            ServiceFactory.getInstance().getRoomManager().toMessage(event);
                });

        // Same fallback as the parser, but an empty display string also counts as no result, so
        // the room manager's text is used.
        Injection.registerProvider(Injection.EventDisplay.class,
                () -> (context1, event, state) -> {
                    CharSequence display = null;
                    RoomEventHandler roomEventHandler = ServiceFactory.getInstance().getChatRoomManager().getRoomEventHandler();
                    if (roomEventHandler != null) {
                        display = roomEventHandler.getTextualDisplay(context1, event, state);
                    }
                    return display != null && !display.toString().isEmpty() ? display :
                            ServiceFactory.getInstance().getRoomManager().getTextualDisplay(context1, event, state);
                });

        // Each lookup creates a new ChannelApi from the shared RetrofitUtil instance.
        Injection.registerProvider(ChannelApi.class,
                () -> RetrofitUtil.retrofit().create(ChannelApi.class));

        Injection.registerProvider(Injection.Reporter.class, () ->
                new Injection.Reporter() {
                    @Override
                    public void onApiInvoke(String api) {
                        StatisticsManager.INSTANCE.onApiInvoke(api);
                    }

                    @Override
                    public void onMessageReceive(boolean fromSync, String messageId, String sender,
                                                 String senderName, String type, long originServerTs,
                                                 long ageLocalTs, String roomId) {
                        StatisticsManager.INSTANCE.onMessageReceive(fromSync, messageId, sender, senderName, type,
                                originServerTs, ageLocalTs, roomId);
                    }
                });
        // Both arguments are ignored; every new end-to-end session only notifies
        // CloudSecretManager.
        Injection.registerProvider(Injection.E2eSessionListener.class,
                () -> (sessionId, senderKey) -> CloudSecretManager.INSTANCE.onNewSession());

        // RetrofitGlideUtil.retrofit() is called first, then that util's OkHttp client is given to
        // Glide, so every GlideUrl image load goes through that client.
        RetrofitGlideUtil.retrofit();
        OkHttpClient okHttpClient = RetrofitGlideUtil.client();
        Glide.get(context.getApplicationContext())
                .getRegistry().replace(GlideUrl.class,
                InputStream.class,
                new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(okHttpClient));
        if (mLifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
        mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            // Starts the event stream again only when it has stopped and a user is logged in. The
            // next pending key request is processed on every resume either way.
            @Override
            public void onActivityResumed(Activity activity) {
                if (EventStreamService.isStopped() &&
                        ServiceFactory.getInstance().getAccountManager().isLogin()) {
                    getSessionManager().startEventStreamService();
                }
                KeyRequestHandler.getSharedInstance().processNextRequest();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        application.registerActivityLifecycleCallbacks(mLifecycleCallbacks);

        // The app config of the server: the config callbacks hear it when it comes.
        AppConfigManager.INSTANCE.fetchConfig();

        // A failed license check is only logged; init still finishes.
        if (!getSessionManager().isLicensed()) {
            Log.e(LOG_TAG, "FinoSession: checkAppKey Failure");
        }

    }

    /**
     * Checks free internal storage before doing any work. If the check fails, the callback gets
     * error 20000 and neither init nor session start runs.
     */
    public void initFinoChatSession(Context context, FinoChatOption options, FinoCallBack callback) {
        String error = "Available internal storage less then %dMB. Please re-init SDK after clearing.";
        // Shifting right by 20 divides bytes by 1,048,576 to get whole MB, and the shift binds
        // tighter than <. For example, 8,388,608 bytes >> 20 = 8, which is below 10, so the call
        // fails.
        if (FileUtils.getRomAvailableSize() >> 20 < AVAILABLE_STORAGE_SIZE_LIMIT) {
            callback.onError(20000, String.format(Locale.US, error, AVAILABLE_STORAGE_SIZE_LIMIT));
            return;
        }
        // init must finish before the session manager starts, because the session relies on the
        // providers and options it sets up.
        init(context, options);
        Log.d(LOG_TAG, "FinoSession: startup,initFinoChatSession");
        ServiceFactory.getInstance().getSessionManager().initFinoChatSession(context, callback);
    }

    public boolean isSessionInitSuccess() {
        return ServiceFactory.getInstance().getSessionManager().isSessionInitSuccess();
    }

    public INetworkManager networkManager() {
        return ServiceFactory.getInstance().getNetworkManager();
    }

    public IPluginManager pluginManager() {
        return ServiceFactory.getInstance().getPluginManager();
    }

    public boolean removeSessionInitStatusObserver(FinoCallBack<Void> callback) {
        return ServiceFactory.getInstance().getSessionManager().removeInitStatusObserver(callback);
    }

}
