/*
 * Broadcast receiver that starts an asynchronous token refresh for the signed-in user. onReceive
 * looks up the current session through ServiceFactory and does nothing when there is no session,
 * no home server config or an empty user ID. Otherwise it subscribes to TokenManager's refresh,
 * with the result and any error delivered on the main thread.
 */
package com.syvonix.finochat.rest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXSession;

public final class RefreshTokenBroadcastReceiver extends BroadcastReceiver {
    public static final RefreshTokenBroadcastReceiver.Companion Companion = new RefreshTokenBroadcastReceiver.Companion();
    private static final String TAG = "RefreshTokenBroadcastReceiver";
    /**
     * Action string for this refresh broadcast; onReceive never checks the intent's action, so any
     * intent delivered here triggers a refresh.
     */
    @NotNull
    public static final String ACTION = "com.syvonix.refreshtokenaction";

    @Override
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        Log.Companion.d("RefreshTokenBroadcastReceiver", "begin refresh work");
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        MXSession mxSession = sessionManager.getCurrentSession();
        if (mxSession != null) {
            HomeServerConnectionConfig homeServerConfig = mxSession.getHomeServerConfig();
            if (homeServerConfig == null) {
                return;
            }

            CharSequence userId = homeServerConfig.getCredentials().userId;
            boolean isEmpty;
            if (userId != null && userId.length() != 0) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }

            if (isEmpty) {
                return;
            }

            // The result and error handlers are shared singletons, and the subscription is not
            // kept, so it cannot be disposed from here.
            TokenManager.INSTANCE.refreshToken(homeServerConfig).observeOn(AndroidSchedulers.mainThread()).subscribe(RefreshTokenResultHandler.INSTANCE, RefreshTokenErrorLogger.INSTANCE);
        }

    }

    public static final class Companion {
        private Companion() {
        }
    }
}
