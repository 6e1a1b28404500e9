package com.syvonix.finochat.services;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.IAccountManager;
import com.syvonix.finochat.sdk.IChatRoomManager;
import com.syvonix.finochat.sdk.IChatUIManager;
import com.syvonix.finochat.sdk.IFinAppletManager;
import com.syvonix.finochat.sdk.INetworkManager;
import com.syvonix.finochat.sdk.INotificationManager;
import com.syvonix.finochat.sdk.IPluginManager;
import com.syvonix.finochat.sdk.IThirdPartySdkManager;
import com.syvonix.finochat.sdk.IWebViewManager;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Class that provides access to current service implementations
 */
public class ServiceFactory {

    /**
     * volatile is needed for the double-checked lock. Without it, another thread could see a
     * non-null reference to a partly built instance.
     */
    private static volatile ServiceFactory _instance = null;

    /**
     * Return the shared instance
     *
     * @return ServiceFactory
     */
    public static ServiceFactory getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each constructing one.
        if (_instance == null) {
            synchronized (ServiceFactory.class) {
                if (_instance == null) {
                    _instance = new ServiceFactory();
                }
            }
        }
        return _instance;


    }

    private ISessionManager sessionManager;
    private IChatUIManager chatUIManager;
    private IAccountManager accountManager;
    private IChatRoomManager chatRoomManager;
    private IBadgeManager badgeManager;
    private ICallsManager callsManager;
    private IRoomManager roomManager;
    private INotificationManager notificationManager;

    /**
     * These eight managers are looked up once and cached for the singleton's lifetime. A provider
     * not available at this moment is not retried by its getter.
     */
    private ServiceFactory() {
        sessionManager = ARouter.getInstance().navigation(ISessionManager.class);
        chatUIManager = ARouter.getInstance().navigation(IChatUIManager.class);
        accountManager = ARouter.getInstance().navigation(IAccountManager.class);
        chatRoomManager = ARouter.getInstance().navigation(IChatRoomManager.class);
        badgeManager = ARouter.getInstance().navigation(IBadgeManager.class);
        callsManager = ARouter.getInstance().navigation(ICallsManager.class);
        roomManager = ARouter.getInstance().navigation(IRoomManager.class);
        notificationManager = ARouter.getInstance().navigation(INotificationManager.class);
    }

    public ISessionManager getSessionManager() {
        return sessionManager;
    }

    public IChatUIManager getChatUIManager() {
        return chatUIManager;
    }

    public IAccountManager getAccountManager() {
        return accountManager;
    }

    public IChatRoomManager getChatRoomManager() {
        return chatRoomManager;
    }

    public IBadgeManager getBadgeManager() {
        return badgeManager;
    }

    public ICallsManager getCallsManager() {
        return callsManager;
    }

    public IRoomManager getRoomManager() {
        return roomManager;
    }

    public INotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Not cached: this and the following lookups run again on every call.
     */
    public IFinAppletManager getAppletManager() {
        return ARouter.getInstance().navigation(IFinAppletManager.class);
    }

    public IPushManager getPushManager() {
        return ARouter.getInstance().navigation(IPushManager.class);
    }

    public IWebViewManager getWebViewManager() {
        return ARouter.getInstance().navigation(IWebViewManager.class);
    }

    public INetworkManager getNetworkManager() {
        return ARouter.getInstance().navigation(INetworkManager.class);
    }

    public IJsBridge getJsBridge() {
        return ARouter.getInstance().navigation(IJsBridge.class);
    }

    public ISwanManager getSwanManager() {
        return ARouter.getInstance().navigation(ISwanManager.class);
    }

    public IThirdPartyPusher getThirdPartyPusher() { return ARouter.getInstance().navigation(IThirdPartyPusher.class); }

    public IThirdPartySdkManager getThirdPartySdkManager() {
        return ARouter.getInstance().navigation(IThirdPartySdkManager.class);
    }

    public IPluginManager getPluginManager() {
        return ARouter.getInstance().navigation(IPluginManager.class);
    }

    /**
     * Comes from the SDK core client, not from the provider lookup.
     */
    public IFinoLicenseService getLicenseService() {
        return FinoChatSDKCoreClient.getInstance().finoLicenseService();
    }

    public FinoChatOption getOptions() {
        // Reads the static options at call time, so it reflects the current value and not the
        // value at construction.
        return FinoChatClient.mOptions;
    }
}
