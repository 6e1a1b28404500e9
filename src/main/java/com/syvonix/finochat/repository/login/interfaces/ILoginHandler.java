/*
 * Contract for signing a user in to a home server, by user id and password, by a serialized server
 * config, anonymously, or with an existing config object. Each variant reports through a callback
 * carrying the resulting HomeServerConnectionConfig, while initWithAccessToken reports through
 * FinoCallBack.
 */
package com.syvonix.finochat.repository.login.interfaces;

import android.content.Context;

import com.syvonix.finochat.repository.login.models.UserLogin;
import com.syvonix.finochat.sdk.FinoCallBack;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;

/**
 * 登录相关接口
 */

public interface ILoginHandler {

    void loginSimple(Context context, UserLogin login, String userId, String password,
                     boolean init, SimpleApiCallback<HomeServerConnectionConfig> callback);

    /**
     * Takes the home server configuration as a string rather than as the config object accepted by
     * the overload further down.
     */
    void login(Context context, UserLogin login, String homeServerConfig, SimpleApiCallback<HomeServerConnectionConfig> callback);

    void login(Context context, UserLogin login, String userId, String password,
               boolean initRongCloud, SimpleApiCallback<HomeServerConnectionConfig> callback);

    void loginAnonymous(Context context, String micName, String userToken,
                        String autoName, SimpleApiCallback<HomeServerConnectionConfig> callback);

    /**
     * Variant for callers that already hold a built config object and need no string parsing.
     */
    void login(Context context, UserLogin login, HomeServerConnectionConfig hsConfig, SimpleApiCallback<HomeServerConnectionConfig> callback);

    void initWithAccessToken(String url, String identityUrl, String userId, String accessToken, String serverName, FinoCallBack callback);
}
