/*
 * Signs in to a chat home server and registers the resulting session. Each login variant builds a
 * HomeServerConnectionConfig from a server URL plus the SDK options' allowed fingerprints and pin
 * flag. It sends the request through LoginRestClient with a callback adapter that passes errors
 * straight to the caller and sends success to onLoginSucceed. onLoginSucceed creates and adds a
 * session in the shared session manager unless one already exists for the same user and home
 * server, then reports the config. Two variants differ: loginSimple returns credentials without
 * touching sessions, and initWithAccessToken builds credentials locally with no request.
 */
package com.syvonix.finochat.repository.login;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syvonix.finochat.components.content.ContextKt;
import com.syvonix.finochat.repository.login.interfaces.ILoginHandler;
import com.syvonix.finochat.repository.login.models.UserLogin;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.AppUtils;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.client.LoginRestClient;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.login.LoginUser;

public class LoginHandler implements ILoginHandler {
    // the identity server
    private static final String IDENTITY_SERVER_URL = "https://vector.im";

    /**
     * Reached from the success branch of every login request except loginSimple; context is not
     * read here.
     */
    private void onLoginSucceed(final Context context,
                                Credentials credentials,
                                HomeServerConnectionConfig connectionConfig,
                                SimpleApiCallback<HomeServerConnectionConfig> callback) {

        String userId = credentials.userId;
        String homeServer = credentials.homeServer;

        // A null or empty user id is reported as a FORBIDDEN Matrix error, and no session is
        // created.
        if (TextUtils.isEmpty(userId)) {
            callback.onMatrixError(new MatrixError(
                    MatrixError.FORBIDDEN, "userId is empty"));
            return;
        }

        boolean isAlreadyLoggedIn = false;

        // The |= keeps scanning every session. A match needs both user id and home server equal,
        // and TextUtils.equals counts two nulls as equal.
        for (MXSession session : ServiceFactory.getInstance().getSessionManager().getSessions()) {
            final Credentials cred = session.getCredentials();
            isAlreadyLoggedIn |= TextUtils.equals(userId, cred.userId) && TextUtils.equals(homeServer, cred.homeServer);
        }

        // On a match the existing session is kept and the callback still receives
        // connectionConfig, but these credentials are not set on it.
        if (!isAlreadyLoggedIn) {
            connectionConfig.setCredentials(credentials);

            MXSession session = ServiceFactory.getInstance().getSessionManager().createSession(connectionConfig);
            ServiceFactory.getInstance().getSessionManager().addSession(session);
        }

        callback.onSuccess(connectionConfig);
    }

    /**
     * Builds a new config on each call. The identity server is fixed and the third argument is
     * null, while fingerprints and pinning come from the static FinoChatClient options.
     */
    public HomeServerConnectionConfig getHomeServerConfig(String homeServer) {
        return new HomeServerConnectionConfig(
                Uri.parse(homeServer), Uri.parse(IDENTITY_SERVER_URL), null,
                FinoChatClient.mOptions.getAllowedFingerprints(), FinoChatClient.mOptions.isPin());

    }

    @Override
    public void initWithAccessToken(String accessToken,
                                    String authorization,
                                    String deviceId,
                                    String homeServer,
                                    String userId,
                                    FinoCallBack finoCallBack) {
        Credentials credentials = new Credentials();
        credentials.userId = userId;
        credentials.accessToken = accessToken;
        credentials.deviceId = deviceId;
        credentials.homeServer = homeServer;
        credentials.authorization = authorization;
        // The config's server comes from the options' API URL, not from the homeServer argument.
        // That argument only goes into the credentials and the duplicate check below.
        HomeServerConnectionConfig connectionConfig = getHomeServerConfig(ServiceFactory.getInstance().getOptions().getApiURL());
        boolean isAlreadyLoggedIn = false;

        // Same duplicate rule as onLoginSucceed: at most one new session per pair of user id and
        // home server.
        for (MXSession session : ServiceFactory.getInstance().getSessionManager().getSessions()) {
            final Credentials cred = session.getCredentials();
            isAlreadyLoggedIn |= (TextUtils.equals(userId, cred.userId)
                    && TextUtils.equals(homeServer, cred.homeServer));
        }

        if (!isAlreadyLoggedIn) {
            connectionConfig.setCredentials(credentials);
            MXSession session = ServiceFactory.getInstance().getSessionManager().createSession(connectionConfig);
            ServiceFactory.getInstance().getSessionManager().addSession(session);
        }
        // Success is reported synchronously with null, whether a session was added or an existing
        // one matched.
        finoCallBack.onSuccess(null);
    }

    @Override
    public void login(final Context context,
                      UserLogin userLogin,
                      String homeServer,
                      String serverId,
                      boolean useSlsh,
                      SimpleApiCallback<HomeServerConnectionConfig> callback) {

        HomeServerConnectionConfig connectionConfig = getHomeServerConfig(homeServer);

        // Adapter from the credentials callback to the caller's config callback; only success gets
        // extra handling.
        SimpleApiCallback<Credentials> apiCallback = new SimpleApiCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials credentials) {
                onLoginSucceed(context, credentials, connectionConfig, callback);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callback.onMatrixError(e);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                callback.onUnexpectedError(e);
            }
        };
        // The device id is the value ContextKt.androidId gives for the session manager's context,
        // so each login from the same context sends the same id.
        String deviceId = ContextKt.androidId(ServiceFactory.getInstance().getSessionManager().getContext());
        String deviceDisplayName = AppUtils.getDeviceDisplayName();

        // The login type is matched case-insensitively against three values and must be non-null,
        // or equalsIgnoreCase throws. Password logins also carry the organization and mid.
        if (userLogin.getLoginType().equalsIgnoreCase("pwd")) {
            LoginUser user = new LoginUser(userLogin.getUserId(),
                    userLogin.getPassword(), null, "pwd", "Android",
                    userLogin.getAppType(), userLogin.getAccountType());
            user.deviceId = deviceId;
            user.displayName = deviceDisplayName;
            user.organization = userLogin.getOrganization();
            user.mid = userLogin.getMid();

            // useSlsh chooses loginKong over loginKongWithoutRetry; the last argument is a
            // descriptive string that embeds the user id.
            if (useSlsh) {
                new LoginRestClient(connectionConfig, serverId)
                        .loginKong(user, apiCallback, "loginWithUserId : " + user.userId);
            } else {
                new LoginRestClient(connectionConfig, serverId)
                        .loginKongWithoutRetry(user, apiCallback, "loginWithUserId : " + user.userId);
            }
        } else if (userLogin.getLoginType().equalsIgnoreCase("token")) {
            // Token login sends an empty user id and password and puts the token in the third
            // slot.
            LoginUser user = new LoginUser("", "",
                    userLogin.getToken(), "token", "Android",
                    userLogin.getAppType(), userLogin.getAccountType());
            user.deviceId = deviceId;
            user.displayName = deviceDisplayName;
            if (useSlsh) {
                new LoginRestClient(connectionConfig, serverId)
                        .loginKong(user, apiCallback, "loginWithUserToken");
            } else {
                new LoginRestClient(connectionConfig, serverId)
                        .loginKongWithoutRetry(user, apiCallback, "loginWithUserToken");
            }
        } else if (userLogin.getLoginType().equalsIgnoreCase("sms")) {
            // SMS login uses the longer constructor with mobile number, verification code and
            // token, and passes the raw login type through. account_type is set again after
            // construction.
            LoginUser user = new LoginUser("", "", userLogin.getMobile(),
                    userLogin.getVerification(), userLogin.getToken(),
                    userLogin.getLoginType(), "Android", userLogin.getAppType(), userLogin.getAccountType());
            user.deviceId = deviceId;
            user.displayName = deviceDisplayName;
            user.organization = userLogin.getOrganization();
            user.account_type = userLogin.getAccountType();
            if (useSlsh) {
                new LoginRestClient(connectionConfig, serverId)
                        .loginKong(user, apiCallback, "loginWithSms");
            } else {
                new LoginRestClient(connectionConfig, serverId)
                        .loginKongWithoutRetry(user, apiCallback, "loginWithSms");
            }
        } else {
            // Any other login type fails through onUnexpectedError without sending a request.
            callback.onUnexpectedError(new Exception("不支持的登录方式"));
        }
    }

    @Override
    public void login(final Context context,
                      UserLogin userLogin,
                      String homeServer,
                      SimpleApiCallback<HomeServerConnectionConfig> callback) {
        // Delegates to the overload below, which uses the plain user-id-and-password endpoint.
        HomeServerConnectionConfig connectionConfig = getHomeServerConfig(homeServer);
        login(context, userLogin, connectionConfig, callback);
    }

    @Override
    public void login(Context context,
                      UserLogin userLogin,
                      HomeServerConnectionConfig connectionConfig,
                      SimpleApiCallback<HomeServerConnectionConfig> callback) {

        SimpleApiCallback<Credentials> apiCallback = new SimpleApiCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials credentials) {
                onLoginSucceed(context, credentials, connectionConfig, callback);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callback.onMatrixError(e);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                callback.onUnexpectedError(e);
            }
        };

        // This client gets no serverId, and the request carries no device id or display name,
        // unlike the password branch above.
        LoginRestClient client = new LoginRestClient(connectionConfig);
        client.loginWithUser(userLogin.getUserId(), userLogin.getPassword(), apiCallback);
    }

    @Override
    public void loginAnonymous(Context context,
                               String homeServer,
                               String serverId,
                               String anonymousLoginId,
                               SimpleApiCallback<HomeServerConnectionConfig> callback) {

        HomeServerConnectionConfig connectionConfig = getHomeServerConfig(homeServer);

        SimpleApiCallback<Credentials> apiCallback = new SimpleApiCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials credentials) {
                onLoginSucceed(context, credentials, connectionConfig, callback);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callback.onMatrixError(e);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                callback.onUnexpectedError(e);
            }
        };
        // Anonymous login goes through the same onLoginSucceed path, so an anonymous user also
        // gets a registered session; the login id is embedded in the descriptive string.
        LoginRestClient client = new LoginRestClient(connectionConfig, serverId);
        client.loginAnonymous(anonymousLoginId, apiCallback, "loginAnonymous:" + anonymousLoginId);
    }

    @Override
    public void loginSimple(final Context context,
                            final UserLogin userLogin,
                            final String homeServer, String serverId, boolean useSlsh,
                            final SimpleApiCallback<HomeServerConnectionConfig> callback) {
        HomeServerConnectionConfig connectionConfig = getHomeServerConfig(homeServer);
        SimpleApiCallback<Credentials> finochatApiCallback = new SimpleApiCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials credentials) {
                // Success only attaches the credentials to the config; no session is created or
                // added here, so the caller has to do that.
                connectionConfig.setCredentials(credentials);
                callback.onSuccess(connectionConfig);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callback.onMatrixError(e);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onNetworkError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                callback.onUnexpectedError(e);
            }
        };
        String deviceId = ContextKt.androidId(ServiceFactory.getInstance().getSessionManager().getContext());
        String deviceDisplayName = AppUtils.getDeviceDisplayName();
        // Always built as a password login, whatever login type userLogin holds, and sent through
        // loginKong.
        LoginUser user = new LoginUser(userLogin.getUserId(),
                userLogin.getPassword(), null, "pwd", "Android",
                userLogin.getAppType(), userLogin.getAccountType());
        user.deviceId = deviceId;
        user.displayName = deviceDisplayName;
        user.organization = userLogin.getOrganization();
        new LoginRestClient(connectionConfig, serverId)
                .loginKong(user, finochatApiCallback, "loginWithUserId : " + user.userId);
    }
}
