/*
 * Implements the SDK account interface: logging in by password, SMS code, access token or
 * anonymously, logging out, and a set of account REST calls for registration, SMS codes, phone and
 * username checks, password reset and cache size. Each login builds a UserLogin request, or makes
 * an anonymous call, and hands it to the shared LoginHandler with a SimpleApiCallback. That
 * callback turns server, network and unexpected failures into numeric error codes. On success it
 * initialises the chat session before the caller's FinoCallBack fires, then fetches the org
 * profile to decide whether to warn about an initial password. The REST helpers mostly subscribe
 * on the io scheduler, deliver on the Android main thread, and route results into small static
 * handlers that map HTTP status codes to callback success or error.
 */
package com.syvonix.finchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.router.RouterMap;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finochat.components.app.TaskManager;
import com.syvonix.finochat.components.content.ActivityKt;
import com.syvonix.finochat.model.account.FinPhoneVerify;
import com.syvonix.finochat.model.account.FinRegister;
import com.syvonix.finochat.model.account.PasswordExistRep;
import com.syvonix.finochat.model.account.PhoneVerify;
import com.syvonix.finochat.model.account.Register;
import com.syvonix.finochat.model.account.ResetPassword;
import com.syvonix.finochat.model.account.RsaPublicKeyRsp;
import com.syvonix.finochat.model.contact.profile.ProfileResp;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.CacheManagerKt;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.repository.ForegroundReporter;
import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.repository.SessionKt;
import com.syvonix.finochat.repository.contacts.ContactsCache;
import com.syvonix.finochat.repository.login.LoginHandler;
import com.syvonix.finochat.repository.login.LoginStorage;
import com.syvonix.finochat.repository.login.interfaces.ILoginStorage;
import com.syvonix.finochat.repository.login.models.UserLogin;
import com.syvonix.finochat.repository.statistics.StatisticsManager;
import com.syvonix.finochat.repository.upload.FileUploadService;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.IAccountManager;
import com.syvonix.finochat.services.AppType;
import com.syvonix.finochat.services.EventStreamService;
import com.syvonix.finochat.services.ICallsManager;
import com.syvonix.finochat.services.IPushManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.AppUtils;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finochat.utils.MD5Utils;
import com.syvonix.finochat.utils.RsaUtils;
import com.syvonix.finochat.utils.WatermarkUtil;
import com.syvonix.finowalletapi.WalletService;

import java.util.List;

import javax.net.ssl.SSLException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;
import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;

import retrofit2.Response;

@SuppressLint("CheckResult")
@Route(path = RouterMap.FINCHAT_ACCOUNT_MANAGER)
public class AccountManagerImpl implements IAccountManager {
    /**
     * One LoginHandler shared by every login path (password, credential-only, SMS, token and
     * anonymous), so all server logins made by this object go through this single instance.
     */
    private LoginHandler loginHandler = new LoginHandler();

    /**
     * Nothing is set up here; the passed context is ignored and every method instead fetches its
     * context from the session manager at call time.
     */
    @Override
    public void init(Context context) {
    }

    /**
     * Persists the notification flag; when disabling it also removes the notification
     * EventStreamService is currently showing, so turning notifications off takes effect
     * immediately rather than only for later events.
     */
    @Override
    public void setNotificationEnabled(boolean enabled) {
        Preferences.INSTANCE.setShowNotification(enabled);
        if (!enabled) {
            EventStreamService.removeNotification();
        }
    }

    /**
     * Reads back the same Preferences flag that setNotificationEnabled writes.
     */
    @Override
    public boolean isNotificationEnabled() {
        return Preferences.INSTANCE.isShowNotification();
    }

    /**
     * Password login that only returns credentials: it calls loginSimple and hands
     * connectionConfig.getCredentials() to the callback, with no licence check, no session
     * initialisation and no org profile load, unlike the login overloads below. A null password is
     * sent as an empty string.
     */
    @Override
    public void loginGetCredential(final String username,
                                   final String password,
                                   String deviceId,
                                   String initialDeviceDisplayName,
                                   final FinoCallBack callback) throws IllegalArgumentException {

        String appType = ServiceFactory.getInstance().getOptions().getAppType();
        String targetPassword = password == null ? "" : password;
        // UserLogin is filled positionally: login type "pwd", username, password, three empty
        // strings, app type, device id, display name and a null client info; the SMS and token
        // paths reuse the same layout with different fields filled.
        UserLogin login = new UserLogin("pwd", username, targetPassword, "", "", "", appType, deviceId, initialDeviceDisplayName, null);

        // Error mapping used by every login callback in this class: code 1 for server-reported and
        // unexpected errors, code 2 for network errors, with the exception or server text as the
        // message.
        final SimpleApiCallback<HomeServerConnectionConfig> apiCallback =
                new SimpleApiCallback<HomeServerConnectionConfig>() {
                    @Override
                    public void onSuccess(final HomeServerConnectionConfig connectionConfig) {
                        callback.onSuccess(connectionConfig.getCredentials());
                    }

                    @Override
                    public void onMatrixError(MatrixError matrixError) {
                        callback.onError(1, matrixError.error);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        // An SSLException gets a fixed hint message about an invalid server
                        // certificate and suggests setting the system time to the current time;
                        // any other network failure passes its localized message through.
                        if (e instanceof SSLException) {
                            callback.onError(2, "此服务器的证书无效(请尝试修改系统时间为当前时间)");
                        } else {
                            callback.onError(2, e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        callback.onError(1, e.getLocalizedMessage());
                    }
                };

        Context applicationContext = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        // The same API URL is passed for both URL parameters, with the flag set to false.
        loginHandler.loginSimple(applicationContext, login, options.getApiURL(), options.getApiURL(), false, apiCallback);
    }

    /**
     * Each shorter overload fills its missing argument with null and delegates, so every password
     * login ends in the six-argument form below.
     */
    @Override
    public void login(String username, String password, FinoCallBack callback) throws IllegalArgumentException {
        login(username, password, null, callback);
    }

    @Override
    public void login(String username, final String password, String deviceId, FinoCallBack callback) throws IllegalArgumentException {
        login(username, password, deviceId, null, callback);
    }

    @Override
    public void login(final String username, final String password, final String deviceId, String initialDeviceDisplayName, final FinoCallBack callback) throws IllegalArgumentException {
        login(username, password, deviceId, initialDeviceDisplayName, null, callback);
    }

    /**
     * Full password login: licence check, optional SHA-256 hashing, optional RSA encryption, then
     * performLogin. When the session manager reports no licence, the callback gets error 10000 and
     * no server request is made.
     */
    @Override
    public void login(final String username, final String password, final String deviceId, final String initialDeviceDisplayName, final String clientInfo, final FinoCallBack callback) throws IllegalArgumentException {
        if (!FinoChatClient.getInstance().getSessionManager().isLicensed()) {
            callback.onError(10000, "appkey校验失败");
            return;
        }
        // encryptPasswordWithSha256 is a boxed Boolean, so it is null-checked before unboxing; a
        // null setting is treated as false and the password is sent unhashed.
        Boolean sha256 = FinoChatClient.getInstance().getOptions().getSettings().encryptPasswordWithSha256;
        final String psw = (sha256 != null && sha256) ? MD5Utils.getSha256String(password) : password;
        // RSA is attempted only when the encryptPassword setting is on and the Swan feature is
        // active; in every other case performLogin runs right away on the calling thread with the
        // hashed or plain password.
        if (!SessionKt.getFinoOptions().appConfig.setting.encryptPassword || !SessionKt.getFinoFeature().isSwan()) {
            performLogin(username, psw, deviceId, initialDeviceDisplayName, clientInfo, callback);
        } else {
            // The public key is fetched on the io scheduler and there is no observeOn, so
            // performLogin and the LoginHandler call that follows run on an io thread in this
            // branch.
            RetrofitUtil.apiService().getRsaPublicKey()
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<RsaPublicKeyRsp>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(RsaPublicKeyRsp rsp) {
                            // When the server reports crypto enabled, psw (already SHA-256 hashed
                            // if that setting is on) is RSA-encrypted with the returned public
                            // key; otherwise it is sent as is.
                            if (rsp.getCrypto()) {
                                String encrypt = RsaUtils.encrypt(rsp.getPublicKey(), psw);
                                performLogin(username, encrypt, deviceId, initialDeviceDisplayName, clientInfo, callback);
                            } else {
                                performLogin(username, psw, deviceId, initialDeviceDisplayName, clientInfo, callback);
                            }
                        }

                        // A failure to fetch the key does not fail the login; it falls back to
                        // sending psw without RSA encryption.
                        @Override
                        public void onError(Throwable e) {
                            performLogin(username, psw, deviceId, initialDeviceDisplayName, clientInfo, callback);
                        }
                    });
        }
    }


    /**
     * Shared password login step. The order on success is: store the credential (Swan retail
     * only), initialise the chat session, start the org profile load, then notify the caller. A
     * null password is sent as an empty string.
     */
    private void performLogin(final String username, final String password, String deviceId, String initialDeviceDisplayName, String clientInfo, final FinoCallBack callback) {
        String appType = ServiceFactory.getInstance().getOptions().getAppType();
        String targetPassword = password == null ? "" : password;
        UserLogin login = new UserLogin("pwd", username, targetPassword, "", "", "", appType, deviceId, initialDeviceDisplayName, clientInfo);

        final SimpleApiCallback<HomeServerConnectionConfig> apiCallback =
                new SimpleApiCallback<HomeServerConnectionConfig>() {
                    @Override
                    public void onSuccess(final HomeServerConnectionConfig connectionConfig) {
                        // In Swan with the retail app type the credential is added to login
                        // storage here. This is needed because, for that mode, logout() runs
                        // before the login call below and clears stored credentials.
                        if (SessionKt.getFinoFeature().isSwan()) {//swan环境登录用户信息设置
                            // This reads the app type from FinoChatClient's options, while the
                            // outer appType came from ServiceFactory's options; the two checks are
                            // independent.
                            String appType = FinoChatClient.getInstance().getOptions().getAppType();
                            if (AppType.RETAIL.getValue().equals(appType)) {
                                ServiceFactory.getInstance().getSessionManager().getLoginStorage()
                                        .addCredential(connectionConfig);
                            }
                        }

                        // The caller's callback is answered only after initFinoChatSession
                        // completes, so success means both the server login and the local session
                        // setup have finished; session errors and progress are forwarded
                        // unchanged.
                        ServiceFactory.getInstance().getSessionManager().initFinoChatSession(new FinoCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                // The org profile request is started and not waited on; its
                                // outcome only decides whether the initial-password dialog appears
                                // later.
                                if (connectionConfig.getCredentials() != null) {
                                    loadOrgProfile(connectionConfig.getCredentials().userId);
                                }
                                if (callback != null) {
                                    // A login that returns no credentials is reported as error 1
                                    // with an empty message, even though session initialisation
                                    // succeeded.
                                    if (connectionConfig.getCredentials() == null) {
                                        callback.onError(1, "");
                                    } else {
                                        // The caller receives the credentials' payload object,
                                        // which is null when the server sent none.
                                        callback.onSuccess(connectionConfig.getCredentials().payload != null
                                                ? connectionConfig.getCredentials().payload : null);
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (callback != null) {
                                    callback.onError(errorCode, errorMessage);
                                }
                            }

                            @Override
                            public void onProgress(int progress, String message) {
                                if (callback != null) {
                                    callback.onProgress(progress, message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onMatrixError(MatrixError matrixError) {
                        callback.onError(1, matrixError.error);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        if (e instanceof SSLException) {
                            callback.onError(2, "此服务器的证书无效(请尝试修改系统时间为当前时间)");
                        } else {
                            callback.onError(2, e.getLocalizedMessage());
                        }

                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        callback.onError(1, e.getLocalizedMessage());
                    }
                };

        Context applicationContext = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
        FinoChatOption options = ServiceFactory.getInstance().getOptions();

        // Swan plus retail: logout() first tears down all local state (sessions, stored
        // credentials, preferences, services), and login is called with the flag false; every
        // other combination passes true.
        if (SessionKt.getFinoFeature().isSwan() && AppType.RETAIL.getValue().equals(appType)) {
            logout();
            loginHandler.login(applicationContext, login, options.getApiURL(), options.getApiURL(), false, apiCallback);
        } else {
            loginHandler.login(applicationContext, login, options.getApiURL(), options.getApiURL(), true, apiCallback);
        }
    }

    /**
     * Returns the current session's user id. Any exception, including the one from calling
     * getMyUserId on a null current session, yields an empty string instead.
     */
    @Override
    public String loginUserId() {
        try {
            return ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Delegates with a null initial device display name.
     */
    @Override
    public void loginWithSms(final String phoneNumber, final String smsCode, String deviceId, FinoCallBack callback) throws IllegalArgumentException {
        loginWithSms(phoneNumber, smsCode, deviceId, null, callback);
    }

    /**
     * SMS-code login following the same licence check, callback chain and Swan retail
     * logout-then-login handling as performLogin. There is no password hashing or RSA step, and
     * network errors get no certificate hint.
     */
    @Override
    public void loginWithSms(final String phoneNumber, final String smsCode, String deviceId, String initialDeviceDisplayName, final FinoCallBack callback) throws IllegalArgumentException {
        if (!FinoChatClient.getInstance().getSessionManager().isLicensed()) {
            callback.onError(10000, "appkey校验失败");
            return;
        }
        String appType = ServiceFactory.getInstance().getOptions().getAppType();
        // The phone number and SMS code go in the fourth and fifth UserLogin fields, with username
        // and password left empty and the type set to "sms".
        UserLogin login = new UserLogin("sms", "", "", phoneNumber, smsCode, "", appType, deviceId, initialDeviceDisplayName, null);

        final SimpleApiCallback<HomeServerConnectionConfig> apiCallback =
                new SimpleApiCallback<HomeServerConnectionConfig>() {
                    @Override
                    public void onSuccess(final HomeServerConnectionConfig connectionConfig) {
                        if (SessionKt.getFinoFeature().isSwan()) {//swan环境登录用户信息设置
                            String appType = FinoChatClient.getInstance().getOptions().getAppType();
                            if (AppType.RETAIL.getValue().equals(appType)) {
                                ServiceFactory.getInstance().getSessionManager().getLoginStorage()
                                        .addCredential(connectionConfig);
                            }
                        }

                        ServiceFactory.getInstance().getSessionManager().initFinoChatSession(new FinoCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                if (connectionConfig.getCredentials() != null) {
                                    loadOrgProfile(connectionConfig.getCredentials().userId);
                                }
                                if (callback != null) {
                                    if (connectionConfig.getCredentials() == null) {
                                        callback.onError(1, "");
                                    } else {
                                        callback.onSuccess(connectionConfig.getCredentials().payload != null
                                                ? connectionConfig.getCredentials().payload : null);
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (callback != null) {
                                    callback.onError(errorCode, errorMessage);
                                }
                            }

                            @Override
                            public void onProgress(int progress, String message) {
                                if (callback != null) {
                                    callback.onProgress(progress, message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onMatrixError(MatrixError matrixError) {
                        callback.onError(1, matrixError.error);
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        // Unlike the password paths, an SSLException here is reported with its own
                        // localized message, not the certificate hint.
                        callback.onError(2, e.getLocalizedMessage());
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        callback.onError(1, e.getLocalizedMessage());
                    }
                };

        Context applicationContext = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        // Same rule as performLogin: in Swan retail, local state is cleared before logging in, and
        // the flag passed is false; otherwise it is true.
        if (SessionKt.getFinoFeature().isSwan() && AppType.RETAIL.getValue().equals(appType)) {
            logout();
            loginHandler.login(applicationContext, login,
                    options.getApiURL(),
                    options.getApiURL(), false, apiCallback);
        } else {
            loginHandler.login(applicationContext, login,
                    options.getApiURL(),
                    options.getApiURL(), true, apiCallback);
        }
    }

    /**
     * Delegates with a null device id.
     */
    @Override
    public void loginWithToken(final String accessToken, final FinoCallBack callback) throws IllegalArgumentException {
        loginWithToken(accessToken, null, callback);
    }

    /**
     * Access-token login: UserLogin type "token" carries the token in its sixth field and has no
     * display name or client info. Otherwise it follows the same licence check, session
     * initialisation and Swan retail handling as the other logins.
     */
    @Override
    public void loginWithToken(final String accessToken, String deviceId, final FinoCallBack callback) throws IllegalArgumentException {
        if (!FinoChatClient.getInstance().getSessionManager().isLicensed()) {
            callback.onError(10000, "appkey校验失败");
            return;
        }
        String appType = ServiceFactory.getInstance().getOptions().getAppType();
        UserLogin login = new UserLogin("token", "", "", "", "", accessToken, appType, deviceId, null, null);

        final SimpleApiCallback<HomeServerConnectionConfig> apiCallback =
                new SimpleApiCallback<HomeServerConnectionConfig>() {
                    @Override
                    public void onSuccess(final HomeServerConnectionConfig connectionConfig) {
                        if (SessionKt.getFinoFeature().isSwan()) {//swan环境登录用户信息设置
                            String appType = FinoChatClient.getInstance().getOptions().getAppType();
                            if (AppType.RETAIL.getValue().equals(appType)) {
                                ServiceFactory.getInstance().getSessionManager().getLoginStorage()
                                        .addCredential(connectionConfig);
                            }
                        }

                        ServiceFactory.getInstance().getSessionManager().initFinoChatSession(new FinoCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                if (connectionConfig.getCredentials() != null) {
                                    loadOrgProfile(connectionConfig.getCredentials().userId);
                                }
                                if (callback != null) {
                                    if (connectionConfig.getCredentials() == null) {
                                        callback.onError(1, "");
                                    } else {
                                        callback.onSuccess(connectionConfig.getCredentials().payload != null
                                                ? connectionConfig.getCredentials().payload : null);
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (callback != null) {
                                    callback.onError(errorCode, errorMessage);
                                }
                            }

                            @Override
                            public void onProgress(int progress, String message) {
                                if (callback != null) {
                                    callback.onProgress(progress, message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onMatrixError(MatrixError matrixError) {
                        // The token path reports the MatrixError's localized message, whereas the
                        // password and SMS paths report its error field.
                        callback.onError(1, matrixError.getLocalizedMessage());
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        callback.onError(2, e.getLocalizedMessage());
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        callback.onError(1, e.getLocalizedMessage());
                    }
                };

        Context applicationContext = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        if (SessionKt.getFinoFeature().isSwan() && AppType.RETAIL.getValue().equals(appType)) {
            logout();
            loginHandler.login(applicationContext, login,
                    options.getApiURL(),
                    options.getApiURL(), false, apiCallback);
        } else {
            loginHandler.login(applicationContext, login,
                    options.getApiURL(),
                    options.getApiURL(), true, apiCallback);
        }
    }

    /**
     * Requests the org profile with the user id as both arguments. The result is observed on the
     * main thread so the dialog can be shown directly; errors are only logged and never reach any
     * login callback.
     */
    @SuppressLint("CheckResult")
    private void loadOrgProfile(String userId) {
        RetrofitUtil.apiService().getOrgProfile(userId, userId)
                .subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ProfileResp -> checkInitialPassword(ProfileResp), throwable -> logOrgProfileError(throwable));
    }

    /**
     * Only a profile whose initialPass flag is true leads to the warning; otherwise nothing
     * happens.
     */
    private void checkInitialPassword(ProfileResp ProfileResp) throws Exception {
        if (ProfileResp.initialPass) {
            showInitialPasswordWarning();
        }
    }

    /**
     * Shows the initial-password dialog on whichever activity TaskManager reports as current. With
     * no activity, or one that is finishing or destroyed, the warning is dropped and not retried.
     */
    private void showInitialPasswordWarning() {
        Activity activity = TaskManager.INSTANCE.currentActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // retry later while a non-home base activity is in front
        if (ActivityKt.isBaseActivity(activity) && !AppUtils.isHomeActivity(activity)) {
            // Re-posts itself on the main looper every 3000 ms. There is no retry limit: it keeps
            // trying until the front activity is the home activity or not a BaseActivity, or until
            // the null/finishing check ends it.
            new Handler(Looper.getMainLooper()).postDelayed(this::showInitialPasswordWarning, 3000);
            return;
        }

        // Must run on the main thread. It is only reached from the main-thread observer in
        // loadOrgProfile or from a main-looper Handler post. The dialog has a fixed escaped
        // message and a single positive button.
        new AlertDialog.Builder(activity)
                .setMessage("\u60a8\u5f53\u524d\u4f7f\u7684\u5bc6\u7801\u4e3a\u521d\u59cb\u5bc6\u7801\uff0c\u4e3a\u4e86\u8d26\u53f7\u5b89\u5168\uff0c\u8bf7\u53ca\u65f6\u4fee\u6539\u5bc6\u7801\u3002")
                .setPositiveButton("\u786e\u5b9a", AccountManagerImpl::onPasswordWarningConfirmed)
                .show();
    }

    private static void onPasswordWarningConfirmed(DialogInterface dialog, int which) {

    }

    /**
     * Only logs the failure under this class's tag; the login that triggered the profile fetch has
     * already reported its own outcome.
     */
    private static void logOrgProfileError(Throwable throwable) throws Exception {
        Log.e("AccountManagerImpl", "getOrgProfile", throwable);
    }

    /**
     * Anonymous login: after the licence check it calls LoginHandler.loginAnonymous with the app
     * type directly, without a UserLogin, and does not call logout() first in any mode.
     */
    @Override
    public void loginAnonymous(final FinoCallBack callback) {
        if (!FinoChatClient.getInstance().getSessionManager().isLicensed()) {
            callback.onError(10000, "appkey校验失败");
            return;
        }
        String appType = ServiceFactory.getInstance().getOptions().getAppType();
        final SimpleApiCallback<HomeServerConnectionConfig> apiCallback =
                new SimpleApiCallback<HomeServerConnectionConfig>() {
                    @Override
                    public void onSuccess(final HomeServerConnectionConfig connectionConfig) {
                        // Swan retail anonymous login resets local state after the server login
                        // instead of before. It switches the current session to the new user id,
                        // drops all database data and wipes the default SharedPreferences. This is
                        // done only when credentials came back, since the user id is needed.
                        if (SessionKt.getFinoFeature().isSwan()) {//swan环境登录用户信息设置
                            String appType = FinoChatClient.getInstance().getOptions().getAppType();
                            if (AppType.RETAIL.getValue().equals(appType) && connectionConfig.getCredentials() != null) {
                                ServiceFactory.getInstance().getSessionManager().setCurrentSession(connectionConfig.getCredentials().userId);
                                DbService.INSTANCE.dropAllData();
                                PreferenceManager.getDefaultSharedPreferences(ServiceFactory.getInstance().getSessionManager().getContext()).edit().clear().apply();
                            }
                        }

                        ServiceFactory.getInstance().getSessionManager().initFinoChatSession(new FinoCallBack() {
                            @Override
                            public void onSuccess(Object object) {
                                if (connectionConfig.getCredentials() != null) {
                                    loadOrgProfile(connectionConfig.getCredentials().userId);
                                }
                                if (callback != null) {
                                    if (connectionConfig.getCredentials() == null) {
                                        callback.onError(1, "");
                                    } else {
                                        callback.onSuccess(connectionConfig.getCredentials().payload != null
                                                ? connectionConfig.getCredentials().payload : null);
                                    }
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (callback != null) {
                                    callback.onError(errorCode, errorMessage);
                                }
                            }

                            @Override
                            public void onProgress(int progress, String message) {
                                if (callback != null) {
                                    callback.onProgress(progress, message);
                                }
                            }
                        });
                    }

                    // Extracts a JSON message from the server error text: everything from the
                    // first "{" is parsed and its "error" value reported. For example, text ending
                    // in {"error":"denied"} yields "denied".
                    @Override
                    public void onMatrixError(MatrixError matrixError) {
                        try {
                            String messageJson = matrixError.error.substring(matrixError.error.indexOf("{"));
                            String errorMessage = new JSONObject(messageJson).get("error").toString();
                            callback.onError(1, errorMessage);
                        } catch (JSONException | StringIndexOutOfBoundsException e) {
                            callback.onError(1, matrixError.getMessage());
                        }
                    }

                    @Override
                    public void onNetworkError(Exception e) {
                        callback.onError(2, e.getLocalizedMessage());
                    }

                    @Override
                    public void onUnexpectedError(Exception e) {
                        callback.onError(1, e.getLocalizedMessage());
                    }
                };

        Context applicationContext = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
        FinoChatOption options = ServiceFactory.getInstance().getOptions();
        loginHandler.loginAnonymous(applicationContext,
                options.getApiURL(),
                options.getApiURL(), appType, apiCallback);
    }

    /**
     * Logs out with no caller callback.
     */
    @Override
    public void logout() {
        logout(null);
    }

    /**
     * Tears down everything tied to the logged-in user, in a fixed order. The callback goes only
     * to clearSessions; every step after it runs synchronously in this call, not after that
     * callback fires.
     */
    @Override
    public void logout(FinoCallBack callback) {
        // The contacts cache is cleared first, before any session or storage state is removed.
        ContactsCache.Companion.clear();
        Context context = ServiceFactory.getInstance().getSessionManager().getContext();
        // The push manager may be absent; unregistering uses the session manager's context, the
        // same context used for the later service and preference steps.
        IPushManager pushManager = ServiceFactory.getInstance().getPushManager();
        if (pushManager != null) {
            pushManager.unregisterPushService(context);
        }
        //退出登录时上报最后一次统计信息
        ForegroundReporter.INSTANCE.onLogout();
        // Records a "leave"/"logout" statistics event carrying the app session id and the mid.
        // report() is then called right after, so this event is included.
        StatisticsManager.INSTANCE.onEvent("leave", "logout",
                new Pair<>("app_session_id", StatisticsManager.INSTANCE
                        .getAppSessionId()),
                new Pair<>("mid", StatisticsManager.INSTANCE
                        .getMid()));

        StatisticsManager.INSTANCE.report();
        // Any exception from resetting the badge listener is swallowed so that the remaining
        // teardown steps still run.
        try {
            FinoChatClient.getInstance().getBadgeManager().resetBadgeCountListener();
        } catch (Exception e) {
            // ignore
        }

        // When a calls manager exists, the single call is hung up with reason "logout" and
        // hangUpJitSiCall is called with null arguments.
        ICallsManager callManager = ServiceFactory.getInstance().getCallsManager();
        if (callManager != null) {
            callManager.hangUpSingleCall("logout");
            callManager.hangUpJitSiCall(null, null);
        }

        ServiceFactory.getInstance().getSessionManager().clearSessions(context, callback, true);

        // Stored credentials are cleared after the sessions. isLogin() decides purely from a
        // LoginStorage credentials list.
        ILoginStorage loginStorage = ServiceFactory.getInstance().getSessionManager().getLoginStorage();
        if (loginStorage != null) {
            loginStorage.clearCredentials();
        }
        DbService.INSTANCE.stop();
        WatermarkUtil.INSTANCE.reset();

        // The whole default SharedPreferences file is wiped, not only account keys.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();

        EventStreamService.removeNotification();
        Intent i = new Intent(context, EventStreamService.class);
        // The stream service is told to stop by sending the STOP constant's ordinal as an extra,
        // rather than by calling stopService.
        i.putExtra("EVENT_STREAM_SERVICE_STREAM_ACTION", EventStreamService.StreamAction.STOP.ordinal());

        // startService can throw, for example when the platform refuses to start a service while
        // the app is in the background. The exception is logged so that the remaining teardown
        // continues.
        try {
            context.startService(i);
        } catch (Exception e) {
            Log.e("AccountManagerImpl", "kill StreamService", e);
        }

        FileUploadService.Companion.stopService(context);
        // The wallet and applet services are looked up through ARouter and may not be present, so
        // each is null-checked before being reset.
        WalletService walletService = ARouter.getInstance().navigation(WalletService.class);
        if (walletService != null) {
            walletService.resetWallet();
        }

        // The network manager is stopped after all session and storage state is gone.
        ServiceFactory.getInstance().getNetworkManager().stop();

        AppletService appletService = ARouter.getInstance().navigation(AppletService.class);
        if (appletService != null) {
            appletService.clearApplets();
        }
    }

    /**
     * True exactly when the stored credentials list is non-null and non-empty. A fresh
     * LoginStorage is built from the session manager's context on each call, so the answer
     * reflects what is persisted, not an in-memory session.
     */
    @Override
    public boolean isLogin() {
        LoginStorage loginStorage = new LoginStorage(ServiceFactory.getInstance().getSessionManager().getContext());
        List<HomeServerConnectionConfig> credentialsList = loginStorage.getCredentialsList();
        if (credentialsList != null && !credentialsList.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes the server's getExist() value to the callback on the main thread; any request failure
     * is reported as code 2 with a fixed network message.
     */
    @Override
    public void isPasswordExists(String username, final FinoCallBack<Boolean> callback) {
        RetrofitUtil.apiService().isPasswordExist(username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(passwordExistRep -> notifyPasswordExists(callback, passwordExistRep),
                        throwable -> reportPasswordExistError(callback, throwable));
    }

    /**
     * Builds a ResetPassword from the password and its confirmation. The status code is mapped by
     * handlePasswordResetResponse and transport failures by reportPasswordResetError.
     */
    @Override
    public void resetPassword(String id, String password, String password_confirmation, final FinoCallBack<Void> callback) {
        ResetPassword resetPassword = new ResetPassword(password, password_confirmation);
        RetrofitUtil.apiService().resetPassword(id, resetPassword).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handlePasswordResetResponse(callback, response), throwable -> reportPasswordResetError(callback, throwable));
    }

    /**
     * Updates the current user's display name through the current session. Network failures map to
     * code 2, server and unexpected errors to code 1, each with a fixed message.
     */
    @Override
    public void setDisplayName(String userName, final FinoCallBack<Void> callback) {
        ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUser().updateDisplayName(userName, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                callback.onSuccess(null);
            }

            @Override
            public void onNetworkError(Exception e) {
                callback.onError(2, "网络异常，头像设置不成功");
            }

            @Override
            public void onMatrixError(MatrixError e) {
                callback.onError(1, "服务器异常，头像设置不成功");
            }

            @Override
            public void onUnexpectedError(Exception e) {
                callback.onError(1, "未知错误");
            }
        });
    }

    /**
     * With no current session, only the app cache size is reported, synchronously. Otherwise the
     * session's media cache size is added to the app cache size on an io thread and delivered on
     * the main thread. Example: 1,000,000 bytes of media plus 250,000 bytes of app cache reports
     * 1,250,000.
     */
    @Override
    public void getCacheSize(final BaseActivity activity, final FinoCallBack<Long> callback) {
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        if (session == null) {
            callback.onSuccess(CacheManagerKt.getCacheSize(activity));
            return;
        }
        session.getMediasCache().getCachesSize(activity, new SimpleApiCallback<Long>() {
            @Override
            public void onSuccess(Long sizeInByte) {
                // The chain is composed with the activity's bindToLifecycle, so delivery is tied
                // to that activity's lifecycle. Only success is handled, so no error consumer
                // reaches the callback.
                Observable.just(sizeInByte)
                        .compose(activity.<Long>bindToLifecycle())
                        .map(size -> sumCacheSize(activity, size))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback::onSuccess);
            }

            // Runs on the io scheduler because it computes the app cache size, which can be slow,
            // before adding it to the media size.
            private Long sumCacheSize(BaseActivity activity, Long size) throws Exception {
                return size + CacheManagerKt.getCacheSize(activity);
            }
        });
    }

    /**
     * Clears caches off the main thread. The callback first gets onProgress(0, null), then
     * onSuccess(null) on completion; any exception thrown during clearing is delivered as onError
     * with code 0 and the throwable's text.
     */
    @Override
    public void clearCacheSize(final Context context, final FinoCallBack<Void> callback) {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> clearCacheAndNotify(context, emitter)).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> notifyProgress(callback, o),
                        throwable -> reportClearCacheError(callback, throwable),
                        () -> notifySuccess(callback));
    }

    private static void notifySuccess(FinoCallBack<Void> callback) throws Exception {
        callback.onSuccess(null);
    }

    private static void reportClearCacheError(FinoCallBack<Void> callback, Throwable throwable) throws Exception {
        // The message is "Clear cache throws exception:" followed by the throwable's toString, for
        // example its class name and message.
        callback.onError(0, "Clear cache throws exception:" + throwable);
    }

    private static void notifyProgress(FinoCallBack<Void> callback, Object o) throws Exception {
        // The emitted item is ignored; every emission becomes onProgress(0, null).
        callback.onProgress(0, null);
    }

    /**
     * onNext is emitted before any clearing so that the progress notification reaches the caller
     * before the slow work starts. onComplete is emitted only when both the media cache clear (if
     * a session exists) and the app cache clear return without throwing.
     */
    private static void clearCacheAndNotify(Context context, ObservableEmitter<Object> emitter) throws Exception {
        emitter.onNext(new Object());
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        if (session != null) {
            session.getMediasCache().clear();
        }
        CacheManagerKt.clearCache(context);
        emitter.onComplete();
    }

    /**
     * Requests a registration SMS. The result is mapped by handleRegisterSmsResponse on the main
     * thread; unlike the availability checks, this chain is not bound to the activity's lifecycle.
     */
    @Override
    public void getRegisterSms(BaseActivity activity, String phoneNumber, FinoCallBack<Void> callback) {
        RetrofitUtil.apiService().getRegisterSms(phoneNumber).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleRegisterSmsResponse(callback, response), throwable -> reportRegisterSmsError(callback, throwable));
    }

    /**
     * Transport failures are logged with message and stack trace and reported as code 2 with a
     * fixed network message.
     */
    private static void reportRegisterSmsError(FinoCallBack<Void> callback, Throwable throwable) throws Exception {
        Log.e("AccountManagerImpl", throwable.getMessage());
        throwable.printStackTrace();
        callback.onError(2, "网络错误，请检查网络");
    }

    /**
     * Status mapping: 200 succeeds, 400 gives error 10005, 429 gives error 3, and anything else is
     * logged and reported as code 1 with the status appended. For example, 500 gives the fixed
     * prefix followed by 500.
     */
    private static void handleRegisterSmsResponse(FinoCallBack<Void> callback, Response<?> response) throws Exception {
        int code = response.code();
        if (code == 200) {
            // 请求发送成功
            callback.onSuccess(null);
        } else if (code == 400) {
            // Bad Request，手机号格式有误
            callback.onError(10005, "请输入正确的手机号");
        } else if (code == 429) {
            // 请求过于频繁，请稍后再试
            callback.onError(3, "请求过于频繁，请稍后再试");
        } else {
            Log.e("AccountManagerImpl", response.toString());
            callback.onError(1, "未知错误: " + response.code());
        }
    }

    /**
     * Same flow as getRegisterSms but against the finSmsCode endpoint, with the identical status
     * mapping in handleSmsCodeResponse.
     */
    @Override
    public void getFinRegisterSms(BaseActivity activity, String phoneNumber, FinoCallBack<Void> callback) {
        RetrofitUtil.apiService().finSmsCode(phoneNumber).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleSmsCodeResponse(callback, response), throwable -> reportSmsError(callback, throwable));
    }

    private static void reportSmsError(FinoCallBack<Void> callback, Throwable throwable) throws Exception {
        Log.e("AccountManagerImpl", throwable.getMessage());
        throwable.printStackTrace();
        callback.onError(2, "网络错误，请检查网络");
    }

    /**
     * Same mapping as handleRegisterSmsResponse: 200 succeeds, 400 gives 10005, 429 gives 3, and
     * any other status gives code 1 with the status number appended.
     */
    private static void handleSmsCodeResponse(FinoCallBack<Void> callback, Response<?> response) throws Exception {
        int code = response.code();
        if (code == 200) {
            // 请求发送成功
            callback.onSuccess(null);
        } else if (code == 400) {
            // Bad Request，手机号格式有误
            callback.onError(10005, "请输入正确的手机号");
        } else if (code == 429) {
            // 请求过于频繁，请稍后再试
            callback.onError(3, "请求过于频繁，请稍后再试");
        } else {
            Log.e("AccountManagerImpl", response.toString());
            callback.onError(1, "未知错误: " + response.code());
        }
    }

    /**
     * Reports the raw HTTP status code as the success value, leaving interpretation to the caller;
     * only transport failures reach onError. The lifecycle binding is applied after observeOn.
     */
    @Override
    public void isUsernameAvailable(BaseActivity activity, String username, final FinoCallBack<Integer> callback) {
        RetrofitUtil.apiService().isUsernameAvailable(username).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(response -> notifyUsernameStatusCode(callback, response), throwable -> reportUsernameError(callback, throwable));
    }

    private static void reportUsernameError(FinoCallBack<Integer> callback, Throwable throwable) throws Exception {
        Log.e("AccountManagerImpl", throwable.getMessage());
        throwable.printStackTrace();
        callback.onError(2, "网络错误，请检查网络");
    }

    /**
     * Any HTTP status, including an error status, is delivered through onSuccess.
     */
    private static void notifyUsernameStatusCode(FinoCallBack<Integer> callback, Response<?> response) throws Exception {
        callback.onSuccess(response.code());
    }

    /**
     * Same pattern as isUsernameAvailable: the raw status code of the phone-availability request
     * is returned as the success value, and the chain is bound to the activity lifecycle.
     */
    @Override
    public void isPhoneAvailable(BaseActivity activity, String phoneNumber, final FinoCallBack<Integer> callback) {
        RetrofitUtil.apiService().isPhoneAvailable(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(response -> notifyPhoneStatusCode(callback, response), throwable -> reportPhoneAvailableError(callback, throwable));
    }

    private static void reportPhoneAvailableError(FinoCallBack<Integer> callback, Throwable throwable) throws Exception {
        Log.e("AccountManagerImpl", throwable.getMessage());
        throwable.printStackTrace();
        callback.onError(2, "网络错误，请检查网络");
    }

    private static void notifyPhoneStatusCode(FinoCallBack<Integer> callback, Response<?> response) throws Exception {
        callback.onSuccess(response.code());
    }

    /**
     * Register receives the password in both its second and third positions, followed by the phone
     * and verification code. The response is mapped by handleRequestResponse and transport
     * failures by reportNetworkError.
     */
    @Override
    public void accountRegister(BaseActivity activity, String username, String password, String phone, String verifyCode, final FinoCallBack<Void> callback) {
        Register register = new Register(username, password, password, phone, verifyCode);
        RetrofitUtil.apiService().register(register).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(response -> handleRequestResponse(callback, response), throwable -> reportNetworkError(callback, throwable));
    }

    private static void reportNetworkError(FinoCallBack<Void> callback, Throwable throwable) throws Exception {
        Log.e("AccountManagerImpl", throwable.getMessage());
        throwable.printStackTrace();
        callback.onError(2, "网络错误，请检查网络");
    }

    /**
     * 200 succeeds and 404 gives a fixed failure message with code 1. Any other status is logged,
     * and the error body must be a JSON object with an "error" key, whose value becomes the code-1
     * message.
     */
    private static void handleRequestResponse(FinoCallBack<Void> callback, Response<?> response) throws Exception {
        int code = response.code();
        if (code == 200) {
            callback.onSuccess(null);
        } else if (code == 404) {
            // 注册失败
            callback.onError(1, "注册失败");
        } else {
            Log.e("AccountManagerImpl", response.toString());
            String error = new JSONObject(response.errorBody().string()).get("error").toString();
            callback.onError(1, error);
        }
    }

    /**
     * Submits a PhoneVerify of phone number and code. Here the lifecycle binding comes before
     * observeOn, and any non-200 status is reported with the status itself as the error code.
     */
    @Override
    public void verifyPhoneNumber(BaseActivity activity, String phoneNumber, String code, final FinoCallBack<Void> callback) {
        PhoneVerify phoneVerify = new PhoneVerify(phoneNumber, code);
        RetrofitUtil.apiService().verifyCaptcha(phoneVerify)
                .subscribeOn(Schedulers.io())
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleVerifyCaptchaResponse(callback, response), throwable -> reportVerifyCaptchaError(callback, throwable));
    }

    /**
     * Every failure, whatever its cause, is reported as code 2 with the fixed network message.
     */
    private static void reportVerifyCaptchaError(FinoCallBack<Void> callback, Throwable throwable) throws Exception {
        // EXCEPTION throw
        callback.onError(2, "网络错误，请检查网络");
    }

    /**
     * FinRegister takes username, phone, SMS code and password in that order, which differs from
     * this method's parameter order (phone, then username), so the arguments are reordered here.
     */
    @Override
    public void finAccountRegister(BaseActivity activity, String phone, String username, String password, String smsCode, final FinoCallBack<Void> callback) {
        FinRegister register = new FinRegister(username, phone, smsCode, password);
        RetrofitUtil.apiService().finRegister(register).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(response -> handleRegisterResponse(callback, response), throwable -> reportRegisterNetworkError(callback, throwable));
    }

    private static void reportRegisterNetworkError(FinoCallBack<Void> callback, Throwable throwable) throws Exception {
        Log.e("AccountManagerImpl", throwable.getMessage());
        throwable.printStackTrace();
        callback.onError(2, "网络错误，请检查网络");
    }

    /**
     * Only 201 counts as success. 429, 409 and 400 give code 0 with fixed messages, and 404 gives
     * code 1. Any other status reads the JSON error body's "error" value as a code-1 message.
     */
    private static void handleRegisterResponse(FinoCallBack<Void> callback, Response<?> response) throws Exception {
        int code = response.code();
        if (code == 201) {
            // 创建成功
            callback.onSuccess(null);
        } else if (code == 429) {
            // 请求频率过高
            callback.onError(0, "请求频率过高");
        } else if (code == 409) {
            // 该帐号已存在
            callback.onError(0, "该帐号已存在，请更换其他帐号注册");
        } else if (code == 404) {
            // 注册失败
            callback.onError(1, "注册失败");
        } else if (code == 400) {
            // 手机号码格式有误
            callback.onError(0, "手机号码格式有误");
        } else {
            Log.e("AccountManagerImpl", response.toString());
            String error = new JSONObject(response.errorBody().string()).get("error").toString();
            callback.onError(1, error);
        }
    }

    /**
     * Returns the raw status code of the registered-phone check as the success value; the caller
     * decides what each status means.
     */
    @Override
    public void finIsPhoneAvailable(BaseActivity activity, String phoneNumber, FinoCallBack<Integer> callback) {
        RetrofitUtil.apiService().finIsPhoneRegistered(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(response -> notifyFinPhoneStatusCode(callback, response), throwable -> reportPhoneCheckError(callback, throwable));
    }

    private static void notifyFinPhoneStatusCode(FinoCallBack<Integer> callback, Response<?> response) throws Exception {
        callback.onSuccess(response.code());
    }

    private static void reportPhoneCheckError(FinoCallBack<Integer> callback, Throwable throwable) throws Exception {
        Log.e("AccountManagerImpl", throwable.getMessage());
        throwable.printStackTrace();
        callback.onError(2, "网络错误，请检查网络");
    }

    /**
     * Like verifyPhoneNumber but the FinPhoneVerify also carries the user id, and it is sent to
     * the finVerifyCaptcha endpoint.
     */
    @Override
    public void finVerifyPhoneNumber(BaseActivity activity, String phoneNumber, String code, String userId, FinoCallBack<Void> callback) {
        FinPhoneVerify phoneVerify = new FinPhoneVerify(phoneNumber, code, userId);
        RetrofitUtil.apiService().finVerifyCaptcha(phoneVerify)
                .subscribeOn(Schedulers.io())
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleFinVerifyResponse(callback, response), throwable -> reportVerifyError(callback, throwable));
    }

    private static void reportVerifyError(FinoCallBack<Void> callback, Throwable throwable) throws Exception {
        // EXCEPTION throw
        callback.onError(2, "网络错误，请检查网络");
    }

    /**
     * A non-200 status becomes the error code itself, with the JSON error body's "error" value as
     * the message. For example, 403 with body {"error":"expired"} calls onError(403, "expired").
     */
    private static void handleFinVerifyResponse(FinoCallBack<Void> callback, Response<?> response) throws Exception {
        if (response.code() == 200) {
            callback.onSuccess(null);
        } else {
            JSONObject object = new JSONObject(response.errorBody().string());
            callback.onError(response.code(), object.get("error").toString());
        }
    }

    /**
     * Resets a password by SMS code using a FinRegister whose username is null. This chain has no
     * activity lifecycle binding.
     */
    @Override
    public void finResetPassword(String phoneNumber, String password, String smsCode, FinoCallBack<Void> callback) {
        FinRegister finRegister = new FinRegister(null, phoneNumber, smsCode, password);
        RetrofitUtil.apiService().finChangeBySms(finRegister).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleFinResetResponse(callback, response), throwable -> reportResetPasswordError(callback, throwable));
    }

    private static void reportResetPasswordError(FinoCallBack<Void> callback, Throwable throwable) throws Exception {
        // EXCEPTION throw
        callback.onError(2, "网络错误，请检查网络");
    }

    /**
     * 200 succeeds and 404 gives code 1 with a fixed reset-failure message. Any other status uses
     * the JSON error body's "error" value as a code-1 message.
     */
    private static void handleFinResetResponse(FinoCallBack<Void> callback, Response<?> response) throws Exception {
        int code = response.code();
        if (code == 200) {
            callback.onSuccess(null);
        } else if (code == 404) {
            callback.onError(1, "密码重置失败");
        } else {
            String error = new JSONObject(response.errorBody().string()).get("error").toString();
            callback.onError(1, error);
        }
    }

    /**
     * Same mapping as handleFinResetResponse, used for the id-based resetPassword request.
     */
    private static void handlePasswordResetResponse(FinoCallBack<Void> callback, Response<?> response) throws Exception {
        int code = response.code();
        if (code == 200) {
            callback.onSuccess(null);
        } else if (code == 404) {
            callback.onError(1, "密码重置失败");
        } else {
            String error = new JSONObject(response.errorBody().string()).get("error").toString();
            callback.onError(1, error);
        }
    }

    private static void reportPasswordResetError(FinoCallBack<Void> callback, Throwable throwable) throws Exception {
        // EXCEPTION throw
        callback.onError(2, "网络错误，请检查网络");
    }

    /**
     * Any failure of the password-exists request is reported as code 2 with the fixed network
     * message.
     */
    private static void reportPasswordExistError(FinoCallBack<Boolean> callback, Throwable throwable) throws Exception {
        callback.onError(2, "网络错误，请检查网络");
    }

    private static void notifyPasswordExists(FinoCallBack<Boolean> callback, PasswordExistRep passwordExistRep) throws Exception {
        callback.onSuccess(passwordExistRep.getExist());
    }

    /**
     * Used by verifyPhoneNumber: 200 succeeds, and any other status is passed as the error code
     * together with the error body's "error" value.
     */
    private static void handleVerifyCaptchaResponse(FinoCallBack<Void> callback, Response<?> response) throws Exception {
        if (response.code() == 200) {
            callback.onSuccess(null);
        } else {
            JSONObject object = new JSONObject(response.errorBody().string());
            callback.onError(response.code(), object.get("error").toString());
        }
    }
}
