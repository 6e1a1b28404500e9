package com.syvonix.finchat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.repository.ForegroundReporter;
import com.syvonix.finochat.repository.contacts.ContactManager;
import com.syvonix.finochat.repository.contacts.RemarkManager;
import com.syvonix.finochat.repository.crypto.CloudSecretManager;
import com.syvonix.finochat.repository.federation.FederationManager;
import com.syvonix.finochat.repository.login.LoginStorage;
import com.syvonix.finochat.repository.login.interfaces.ILoginStorage;
import com.syvonix.finochat.router.RouterMap;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.INetworkManager;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.services.EventStreamService;
import com.syvonix.finochat.services.IBadgeManager;
import com.syvonix.finochat.services.ICallsManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.store.MXMemoryStore;
import org.gallarel.androidsdk.db.MXLatestChatMessageCache;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.listeners.MXEventListener;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.util.Log;

/**
 * Implementation of {@link ISessionManager}: one MXSession per stored login (LoginStorage), the
 * current one chosen by user id. A session is ready once its first sync is in; then the badge
 * counts and the network monitor are joined to it and the init observers hear of it.
 */
@Route(path = RouterMap.FINCHAT_SESSION_MANAGER)
public class SessionManagerImpl implements ISessionManager {

    private static final String LOG_TAG = "SessionManagerImpl";

    private Context mContext;
    private ILoginStorage mLoginStorage;
    private final ArrayList<MXSession> mSessions = new ArrayList<>();
    private String mCurrentUserId;
    private volatile boolean mSessionInitSuccess;
    private final List<FinoCallBack<Void>> mInitObservers = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLoginStorage = new LoginStorage(mContext);
    }

    @Override
    public void initFinoChatSession(Context application, FinoCallBack callBack) {
        if (mContext == null) {
            init(application);
        }
        initFinoChatSession(callBack);
    }

    /**
     * Builds the sessions of the stored logins and starts the current one.
     */
    @Override
    public void initFinoChatSession(FinoCallBack callBack) {
        reloadSessions();
        startSession(callBack);
    }

    @Override
    public void startSession(final FinoCallBack callBack) {
        final MXSession session = getCurrentSession();
        if (session == null) {
            mSessionInitSuccess = false;
            notifyInitError(callBack, 1, "no login");
            return;
        }
        if (session.getDataHandler().isInitialSyncComplete()) {
            onSessionReady(callBack);
        } else {
            session.getDataHandler().addListener(new MXEventListener() {
                @Override
                public void onInitialSyncComplete(String toToken) {
                    session.getDataHandler().removeListener(this);
                    mHandler.post(() -> onSessionReady(callBack));
                }
            });
        }
        // The cloud key backup follows the session's to-device events (status and password change);
        // the server hears when the app goes to the foreground or the background.
        CloudSecretManager.INSTANCE.init(session);
        ForegroundReporter.INSTANCE.init(session);
        // The contacts cache follows the members joining and leaving direct rooms.
        session.getDataHandler().addListener(new MXEventListener() {
            @Override
            public void onLiveEvent(Event event, RoomState roomState) {
                ContactManager.INSTANCE.onLiveEvent(event, roomState);
            }
        });
        session.startEventStream(null);
        startEventStreamService();
    }

    private void onSessionReady(FinoCallBack callBack) {
        mSessionInitSuccess = true;
        // The caches the screens read: contacts, remark names, federation names.
        ContactManager.INSTANCE.onInitialSyncComplete();
        RemarkManager.INSTANCE.init();
        FederationManager.INSTANCE.load();
        // ARouter gives null for a provider that is not registered: that step is skipped
        IBadgeManager badgeManager = ARouter.getInstance().navigation(IBadgeManager.class);
        if (badgeManager != null) {
            badgeManager.setListenersToSession();
        }
        INetworkManager networkManager = ARouter.getInstance().navigation(INetworkManager.class);
        if (networkManager != null) {
            networkManager.start();
        }
        if (callBack != null) {
            callBack.onSuccess(null);
        }
        for (FinoCallBack<Void> observer : mInitObservers) {
            observer.onSuccess(null);
        }
    }

    private void notifyInitError(FinoCallBack callBack, int code, String error) {
        if (callBack != null) {
            callBack.onError(code, error);
        }
        for (FinoCallBack<Void> observer : mInitObservers) {
            observer.onError(code, error);
        }
    }

    @Override
    public boolean isSessionInitSuccess() {
        return mSessionInitSuccess;
    }

    @Override
    public boolean isLicensed() {
        return FinoChatSDKCoreClient.getInstance().finoLicenseService().isLicensed();
    }

    @Override
    public void setCurrentSession(String userId) {
        mCurrentUserId = userId;
    }

    @Override
    public MXSession getCurrentSession() {
        synchronized (mSessions) {
            for (MXSession session : mSessions) {
                if (TextUtils.equals(mCurrentUserId, session.getMyUserId())) {
                    return session;
                }
            }
            return mSessions.isEmpty() ? null : mSessions.get(0);
        }
    }

    @Override
    public MXSession createSession(HomeServerConnectionConfig hsConfig) {
        Credentials credentials = hsConfig.getCredentials();
        MXSession session = new MXSession(hsConfig, new MXDataHandler(new MXMemoryStore(credentials), credentials), mContext);
        mContext.registerReceiver(session.getNetworkConnectivityReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return session;
    }

    /**
     * Keeps the session, makes it the current one and stores its login.
     */
    @Override
    public void addSession(MXSession session) {
        synchronized (mSessions) {
            if (!mSessions.contains(session)) {
                mSessions.add(session);
            }
        }
        followCalls(session);
        mCurrentUserId = session.getMyUserId();
        boolean stored = false;
        for (HomeServerConnectionConfig config : mLoginStorage.getCredentialsList()) {
            stored |= TextUtils.equals(config.getCredentials().userId, session.getMyUserId());
        }
        if (stored) {
            mLoginStorage.replaceCredentials(session.getHomeServerConfig());
        } else {
            mLoginStorage.addCredential(session.getHomeServerConfig());
        }
    }

    @Override
    public ArrayList<MXSession> getSessions() {
        synchronized (mSessions) {
            return new ArrayList<>(mSessions);
        }
    }

    /**
     * The session of the user id; the current one for null.
     */
    @Override
    public MXSession getSession(String id) {
        if (id == null) {
            return getCurrentSession();
        }
        for (MXSession session : getSessions()) {
            if (TextUtils.equals(id, session.getMyUserId())) {
                return session;
            }
        }
        return null;
    }

    /**
     * Makes a session for each stored login that has none yet.
     */
    @Override
    public void reloadSessions() {
        for (HomeServerConnectionConfig config : mLoginStorage.getCredentialsList()) {
            if (config.getCredentials() != null && getSession(config.getCredentials().userId) == null) {
                MXSession session = createSession(config);
                synchronized (mSessions) {
                    mSessions.add(session);
                }
                followCalls(session);
            }
        }
    }

    /** The calls manager follows the conferences of each session kept here. */
    private static void followCalls(MXSession session) {
        ICallsManager calls = ServiceFactory.getInstance().getCallsManager();
        if (calls != null) {
            calls.addSession(session);
        }
    }

    @Override
    public void clearSessions(Context appContext, boolean clearCredentials) {
        clearSessions(appContext, null, clearCredentials);
    }

    @Override
    public void clearSessions(Context appContext, FinoCallBack callBack, boolean clearCredentials) {
        for (MXSession session : getSessions()) {
            clearSession(appContext, session, null, clearCredentials);
        }
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    @Override
    public void clearSession(Context appContext, MXSession account, boolean clearCredentials) {
        clearSession(appContext, account, null, clearCredentials);
    }

    /**
     * Stops the session and forgets it; with clearCredentials its login is ended at the server
     * and removed from the storage.
     */
    @Override
    public void clearSession(Context appContext, MXSession account, FinoCallBack callBack, boolean clearCredentials) {
        boolean wasCurrent = getCurrentSession() == account;
        synchronized (mSessions) {
            mSessions.remove(account);
        }
        ICallsManager calls = ServiceFactory.getInstance().getCallsManager();
        if (calls != null) {
            calls.removeSession(account);
        }
        if (wasCurrent) {
            mCurrentUserId = null;
            mSessionInitSuccess = false;
        }
        try {
            mContext.unregisterReceiver(account.getNetworkConnectivityReceiver());
        } catch (IllegalArgumentException e) {
            Log.e(LOG_TAG, "clearSession: receiver not registered", e);
        }
        if (clearCredentials) {
            mLoginStorage.removeCredentials(account.getHomeServerConfig());
            account.logout(appContext, new SimpleApiCallback<Void>() {
                @Override
                public void onSuccess(Void info) {
                }
            });
        }
        account.clear(appContext);
        if (callBack != null) {
            callBack.onSuccess(null);
        }
    }

    @Override
    public void addInitStatusObserver(FinoCallBack<Void> observer) {
        if (!mInitObservers.contains(observer)) {
            mInitObservers.add(observer);
        }
    }

    @Override
    public boolean removeInitStatusObserver(FinoCallBack<Void> observer) {
        return mInitObservers.remove(observer);
    }

    @Override
    public void startEventStreamService() {
        Intent intent = new Intent(mContext, EventStreamService.class);
        intent.putExtra(EventStreamService.EXTRA_STREAM_ACTION, EventStreamService.StreamAction.START.ordinal());
        try {
            mContext.startService(intent);
        } catch (Exception e) {
            Log.e(LOG_TAG, "startEventStreamService", e);
        }
    }

    @Override
    public ILoginStorage getLoginStorage() {
        return mLoginStorage;
    }

    @Override
    public boolean isConnected() {
        MXSession session = getCurrentSession();
        return session != null && session.getNetworkConnectivityReceiver().isConnected();
    }

    @Override
    public MXLatestChatMessageCache getDefaultLatestChatMessageCache() {
        MXSession session = getCurrentSession();
        return session != null ? session.getLatestChatMessageCache() : null;
    }

    @Override
    public MXMediasCache getMediaCache() {
        MXSession session = getCurrentSession();
        return session != null ? session.getMediasCache() : null;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * The SDK keeps no push rules: there is nothing to fetch again.
     */
    @Override
    public void refreshPushRules() {
    }

    @Override
    public boolean hasValidSession() {
        MXSession session = getCurrentSession();
        return session != null && session.getCredentials() != null
                && !TextUtils.isEmpty(session.getCredentials().accessToken);
    }
}
