package org.gallarel.androidsdk.rest.client;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.RestClient;
import org.gallarel.androidsdk.rest.api.LoginApi;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.RestAdapterCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.login.LoginUser;
import org.gallarel.androidsdk.rest.model.login.RefreshTokenParams;
import org.gallarel.androidsdk.rest.model.login.RefreshTokenResponse;

import java.io.IOException;

import retrofit2.Response;

/**
 * Logins (password, token, the app's own kinds, guest) and the token refresh.
 */
public class LoginRestClient extends RestClient<LoginApi> {
    public static final String LOGIN_FLOW_TYPE_PASSWORD = "m.login.password";
    public static final String LOGIN_FLOW_TYPE_TOKEN = "m.login.token";
    public static final String LOGIN_FLOW_TYPE_SMS = "m.login.sms";

    public LoginRestClient(HomeServerConnectionConfig hsConfig) {
        super(hsConfig, LoginApi.class, URI_API_PREFIX_PATH_R0, false);
    }

    /** serverId: the base URL of the server that logs in (the app's API server). */
    public LoginRestClient(HomeServerConnectionConfig hsConfig, String serverId) {
        super(hsConfig, LoginApi.class, URI_API_PREFIX_PATH_R0, false, serverId);
    }

    public void loginWithUser(String user, String password, ApiCallback<Credentials> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("type", LOGIN_FLOW_TYPE_PASSWORD);
        JsonObject identifier = new JsonObject();
        identifier.addProperty("type", "m.id.user");
        identifier.addProperty("user", user);
        params.add("identifier", identifier);
        params.addProperty("user", user);
        params.addProperty("password", password);
        login(params, callback, "loginWithUser : " + user);
    }

    public void loginWithToken(String token, String deviceName, ApiCallback<Credentials> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("type", LOGIN_FLOW_TYPE_TOKEN);
        params.addProperty("token", token);
        if (deviceName != null) {
            params.addProperty("initial_device_display_name", deviceName);
        }
        login(params, callback, "loginWithToken");
    }

    /** The app's login kinds: "pwd" (user id and password), "token", or an SMS code. */
    public void loginKong(LoginUser user, ApiCallback<Credentials> callback, String description) {
        JsonObject params = new JsonObject();
        if ("pwd".equalsIgnoreCase(user.loginType)) {
            params.addProperty("type", LOGIN_FLOW_TYPE_PASSWORD);
            JsonObject identifier = new JsonObject();
            identifier.addProperty("type", "m.id.user");
            identifier.addProperty("user", user.userId);
            params.add("identifier", identifier);
            params.addProperty("user", user.userId);
            params.addProperty("password", user.password);
        } else if ("token".equalsIgnoreCase(user.loginType)) {
            params.addProperty("type", LOGIN_FLOW_TYPE_TOKEN);
            params.addProperty("token", user.token);
        } else {
            params.addProperty("type", LOGIN_FLOW_TYPE_SMS);
            params.addProperty("mobile", user.mobile);
            params.addProperty("verification", user.verification);
            params.addProperty("token", user.token);
        }
        params.addProperty("device_id", user.deviceId);
        params.addProperty("initial_device_display_name", user.displayName);
        params.addProperty("app_type", user.appType);
        params.addProperty("account_type", user.account_type);
        params.addProperty("organization", user.organization);
        params.addProperty("mid", user.mid);
        login(params, callback, description);
    }

    public void loginKongWithoutRetry(LoginUser user, ApiCallback<Credentials> callback, String description) {
        loginKong(user, callback, description);
    }

    /**
     * An account of its own for an anonymous user: POST register with a server-chosen name, a
     * random password and the dummy auth stage; the device is named after the anonymous id.
     */
    public void loginAnonymous(String anonymousLoginId, ApiCallback<Credentials> callback, String description) {
        JsonObject params = new JsonObject();
        params.addProperty("initial_device_display_name", anonymousLoginId);
        params.addProperty("password", java.util.UUID.randomUUID().toString());
        JsonObject auth = new JsonObject();
        auth.addProperty("type", "m.login.dummy");
        params.add("auth", auth);
        mApi.register(params).enqueue(new RestAdapterCallback<>(description, null, withServer(callback), null));
    }

    private void login(JsonObject params, ApiCallback<Credentials> callback, String description) {
        mApi.login(params).enqueue(new RestAdapterCallback<>(description, null, withServer(callback), null));
    }

    /** Stamps the credentials with the server and the time they were got. */
    private ApiCallback<Credentials> withServer(final ApiCallback<Credentials> callback) {
        return new SimpleApiCallback<Credentials>(callback) {
            @Override
            public void onSuccess(Credentials credentials) {
                if (credentials.homeServer == null) {
                    credentials.homeServer = mHsConfig.getHomeserverUri().getHost();
                }
                credentials.refreshTime = System.currentTimeMillis();
                callback.onSuccess(credentials);
            }
        };
    }

    /**
     * Refreshes the access token, blocking; on success the config's credentials take the new tokens.
     */
    public Response<RefreshTokenResponse> refreshToken(RefreshTokenParams params) throws IOException {
        Response<RefreshTokenResponse> response = mApi.refreshToken(params).execute();
        RefreshTokenResponse body = response.body();
        Credentials credentials = mHsConfig.getCredentials();
        if (response.isSuccessful() && body != null && credentials != null) {
            credentials.accessToken = body.accessToken;
            if (body.refreshToken != null) {
                credentials.refreshToken = body.refreshToken;
            }
            credentials.expiresIn = body.expiresIn != 0 ? body.expiresIn : body.expiresInMs / 1000;
            credentials.refreshTime = System.currentTimeMillis();
        }
        return response;
    }

    public void logout(ApiCallback<Void> callback) {
        mApi.logout().enqueue(new RestAdapterCallback<>("logout", null, callback, null));
    }
}
