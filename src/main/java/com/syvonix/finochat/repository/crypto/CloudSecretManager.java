/*
 * Keeps a per-user "cloud secret" setting in step with a server and with the user's other devices.
 * An on flag and a password, both read and written through PrefDelegate objects, are the shared
 * state. While both are set, room keys are exported with that password and uploaded, and they can
 * be downloaded and imported back. openCloudSecret, verifySetPassword and changePassword send an
 * MD5 hash of a password to the REST API and store the raw password only after the server accepts
 * it. init must store the session first: without it, most calls throw
 * UninitializedPropertyAccessException. Other devices' to-device events, and upload error codes,
 * can clear the stored password and send the user to the password screen.
 */
package com.syvonix.finochat.repository.crypto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.syvonix.finochat.components.app.TaskManager;
import com.syvonix.finochat.components.content.PrefDelegate;
import com.syvonix.finochat.components.utils.ReactiveXKt;
import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.model.ChangePasswordReq;
import com.syvonix.finochat.model.CloudSecretState;
import com.syvonix.finochat.model.ErrorRsp;
import com.syvonix.finochat.model.UserPassword;
import com.syvonix.finochat.repository.SessionKt;
import com.syvonix.finochat.rest.CloudSecretApi;
import com.syvonix.finochat.rest.CloudSecretApiKt;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.AppUtils;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finochat.utils.MD5Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.crypto.data.MXUsersDevicesMap;
import org.gallarel.androidsdk.listeners.MXEventListener;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import retrofit2.HttpException;
import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * All state lives in static fields, so INSTANCE and every anonymous callback below read the same
 * session and the same two preference delegates.
 */
@SuppressLint("StaticFieldLeak")
public final class CloudSecretManager {
    private static final String TAG = "CloudSecretManager";

    /**
     * Holds the on/off flag under key "isCloudSecretOn" with default false; it is assigned only in
     * the last static block of the class.
     */
    @NotNull
    private static final PrefDelegate isCloudSecretOn$delegate;

    /**
     * Holds the raw cloud-secret password under key "cloudSecretPassword"; the empty string, which
     * is also its default, means that no password is known.
     */
    @NotNull
    private static final PrefDelegate cloudSecretPassword$delegate;

    /**
     * Kotlin property references passed to the delegates' getValue and setValue. Index 0 is
     * isCloudSecretOn and index 1 is cloudSecretPassword, and every accessor below depends on that
     * order.
     */
    static final KProperty[] $$delegatedProperties;

    static {
        // The name and getter signature given here describe the property to Kotlin reflection;
        // they must match the accessors that read this array.
        MutablePropertyReference1Impl isCloudSecretOnProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudSecretManager.class), "isCloudSecretOn", "isCloudSecretOn()Z");
        Reflection.mutableProperty1(isCloudSecretOnProperty);
        MutablePropertyReference1Impl cloudSecretPasswordProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(CloudSecretManager.class), "cloudSecretPassword", "getCloudSecretPassword()Ljava/lang/String;");
        Reflection.mutableProperty1(cloudSecretPasswordProperty);
        $$delegatedProperties = new KProperty[] {isCloudSecretOnProperty, cloudSecretPasswordProperty};
    }

    /**
     * The constructor has an empty body, so creating INSTANCE before the delegates exist is
     * harmless. Any accessor called before the last static block runs would find the delegates
     * null.
     */
    public static final CloudSecretManager INSTANCE = new CloudSecretManager();

    /**
     * Package-private; only this class writes the flag, from the server's answer in checkStatus or
     * after openCloudSecret succeeds.
     */
    final void setCloudSecretOn(boolean cloudSecretOn) {
        isCloudSecretOn$delegate.setValue(this, $$delegatedProperties[0], cloudSecretOn);
    }

    /**
     * Writing "" marks the password as unknown, which makes getHasPassword false and lets
     * checkVerifyPassword open the password screen.
     */
    final void setCloudSecretPassword(String cloudSecretPassword) {
        cloudSecretPassword$delegate.setValue(this, $$delegatedProperties[1], cloudSecretPassword);
    }

    @SuppressLint({"CheckResult"})
    @NotNull
    public final Completable changePassword(@NotNull final String oldPassword, @NotNull final String password) {
        Intrinsics.checkParameterIsNotNull(oldPassword, "oldPassword");
        Intrinsics.checkParameterIsNotNull(password, "password");
        CloudSecretApi cloudSecretApi = CloudSecretApiKt.getCloudSecretApi();
        MXSession currentSession = session;
        if (currentSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
        }

        String myUserId = currentSession.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull(myUserId, "session.myUserId");
        // Only MD5 hashes of the old and new passwords go into the request; the raw values never
        // leave the device here.
        String oldPasswordHash = MD5Utils.getMD5String(oldPassword);
        Intrinsics.checkExpressionValueIsNotNull(oldPasswordHash, "MD5Utils.getMD5String(oldPassword)");
        String passwordHash = MD5Utils.getMD5String(password);
        Intrinsics.checkExpressionValueIsNotNull(passwordHash, "MD5Utils.getMD5String(password)");
        Completable completable = ReactiveXKt.asyncIO(cloudSecretApi.changePassword(new ChangePasswordReq(myUserId, oldPasswordHash, passwordHash)))
                .doOnComplete(new Action() {
            @Override
            public final void run() {
                // The raw password is stored first, because upload reads it back to export the
                // keys and to hash it for the server.
                CloudSecretManager.INSTANCE.setCloudSecretPassword(password);
                Log.Companion.d("CloudSecretManager", "changePassword");
                // The upload runs fire-and-forget. Both of its handlers are empty, so a failed
                // upload does not turn the completed password change into an error.
                CloudSecretManager.INSTANCE.upload().subscribe(new Action() {
                    @Override
                    public final void run() {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                    }
                });

                // Tell the user's other devices about the new password hash.
                MXUsersDevicesMap devicesMap = new MXUsersDevicesMap();
                // Payload {"userPwdHash": MD5(new password)} addressed to the user's own ID with
                // the device wildcard "*", so every device of that user gets it. The listener in
                // init compares this hash with its own stored password.
                devicesMap.setObject(MapsKt.mapOf(TuplesKt.to("userPwdHash", MD5Utils.getMD5String(password))), session.getMyUserId(), "*");
                // The event type must match the string that init checks for. Each outcome is only
                // logged, and none of them affects the Completable returned to the caller.
                session.getCryptoRestClient().sendToDevice("m.cloudkey.passwordchange", devicesMap, new SimpleApiCallback<Void>() {
                    @Override
                    public void onSuccess(@Nullable Void result) {
                        Log.Companion.d("CloudSecretManager", "changePassword,sendToDevice");
                    }

                    @Override
                    public void onNetworkError(@NotNull Exception e) {
                        Intrinsics.checkParameterIsNotNull(e, "e");
                        Log.Companion.e("CloudSecretManager", "changePassword,sendToDevice", (Throwable)e);
                    }

                    @Override
                    public void onUnexpectedError(@NotNull Exception e) {
                        Intrinsics.checkParameterIsNotNull(e, "e");
                        Log.Companion.e("CloudSecretManager", "changePassword,sendToDevice", (Throwable)e);
                    }

                    @Override
                    public void onMatrixError(@Nullable MatrixError e) {
                        Log.Companion.e("CloudSecretManager", "changePassword,sendToDevice," + (e != null?e.getMessage():null));
                    }
                });
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(completable, "cloudSecretApi.changePas…     })\n                }");
        return completable;
    }

    /**
     * Fetches the on/off state from the server, stores it, and then may prompt for the password.
     * It is called at session start and when a "m.cloudkey.status" event arrives.
     */
    @SuppressLint({"CheckResult"})
    public final void checkStatus() {
        // Returns quietly before init, unlike the other network methods, which throw when no
        // session is stored.
        if (session == null) {
            return;
        }

        CloudSecretApi cloudSecretApi = CloudSecretApiKt.getCloudSecretApi();
        MXSession currentSession = session;
        if (currentSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
        }

        String myUserId = currentSession.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull(myUserId, "session.myUserId");
        // The request and its result are handled inside this method; callers get no signal of
        // success or failure.
        ReactiveXKt.asyncIO(cloudSecretApi.isCloudSecretOn(myUserId)).subscribe(new Consumer<CloudSecretState>() {
            @Override
            public final void accept(CloudSecretState state) {
                // Only the exact string "yes" turns the feature on. Any other value, including
                // null, turns it off.
                INSTANCE.setCloudSecretOn(Intrinsics.areEqual(state.getOpen(), "yes"));
                // Turning off also forgets the password, so a later switch back on will prompt for
                // it again.
                if (!INSTANCE.isCloudSecretOn()) {
                    INSTANCE.setCloudSecretPassword("");
                }

                Log.Companion.d("CloudSecretManager", "init:" + INSTANCE.isCloudSecretOn());
                // The prompt is shown right away only on the home screen. Otherwise it is posted
                // to the main thread once, 3000 ms later, and that call does not check which
                // screen is showing.
                if (TaskManager.INSTANCE.currentActivity() != null && AppUtils.isHomeActivity(TaskManager.INSTANCE.currentActivity())) {
                    INSTANCE.checkVerifyPassword();
                } else {
                    // Not on the home screen yet: try again a little later.
                    (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            INSTANCE.checkVerifyPassword();
                        }
                    }, 3000L);
                }

            }
        }, new Consumer<Throwable>() {
            // A failed status request is only logged, and the stored flag and password stay as
            // they were.
            @Override
            public final void accept(Throwable e) {
                Log.Companion companion = Log.Companion;
                String tag = TAG;
                Intrinsics.checkExpressionValueIsNotNull(e, "it");
                companion.e(tag, "init", e);
            }
        });
    }

    /**
     * Opens the password screen in VERIFY_SET_PASSWORD mode. This happens only when the feature is
     * on, no password is stored and an activity is available to navigate from; otherwise it does
     * nothing.
     */
    public final void checkVerifyPassword() {
        if (this.isCloudSecretOn() && !this.getHasPassword() && TaskManager.INSTANCE.currentActivity() != null) {
            Postcard postcard = ARouter.getInstance().build("/finomine/passwordActivity");
            postcard.withString("type", "VERIFY_SET_PASSWORD");
            postcard.navigation(TaskManager.INSTANCE.currentActivity());
        }

    }

    @NotNull
    public final String getCloudSecretPassword() {
        return (String)cloudSecretPassword$delegate.getValue(this, $$delegatedProperties[1]);
    }

    /**
     * Reports whether a password is stored: "" gives false, and any non-empty string gives true.
     */
    public final boolean getHasPassword() {
        boolean hasPassword;
        if (this.getCloudSecretPassword().length() > 0) {
            hasPassword = true;
        } else {
            hasPassword = false;
        }

        return hasPassword;
    }

    /**
     * Returns a Completable whose work starts anew on each subscription. It downloads the
     * encrypted key file for the user and imports it with the stored password.
     */
    @SuppressLint({"CheckResult"})
    @NotNull
    public final Completable importKeys() {
        Completable completable = Completable.create(new CompletableOnSubscribe() {
            @Override
            public final void subscribe(@NotNull final CompletableEmitter emitter) {
                Intrinsics.checkParameterIsNotNull(emitter, "emitter");
                CloudSecretApi cloudSecretApi = CloudSecretApiKt.getCloudSecretApi();
                MXSession currentSession = session;
                if (currentSession == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                }

                String myUserId = currentSession.getMyUserId();
                Intrinsics.checkExpressionValueIsNotNull(myUserId, "session.myUserId");
                // The server looks up the file by the MD5 of the stored password, while the import
                // below decrypts it with the raw password. Both must come from the same stored
                // value.
                String passwordHash = MD5Utils.getMD5String(INSTANCE.getCloudSecretPassword());
                Intrinsics.checkExpressionValueIsNotNull(passwordHash, "MD5Utils.getMD5String(cloudSecretPassword)");
                ReactiveXKt.asyncIO(cloudSecretApi.download(myUserId, passwordHash)).subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public final void accept(ResponseBody body) throws IOException {
                        // The whole response body is read into memory and handed to the crypto
                        // layer. Completion is signalled only from this callback, after the import
                        // finishes.
                        session.getCrypto().importRoomKeys(body.bytes(), INSTANCE.getCloudSecretPassword(), new SimpleApiCallback<Void>() {
                            @Override
                            public void onSuccess(@Nullable Void result) {
                                Log.Companion.d("CloudSecretManager", "import success");
                                emitter.onComplete();
                            }

                            @Override
                            public void onUnexpectedError(@NotNull Exception e) {
                                Intrinsics.checkParameterIsNotNull(e, "e");
                                Log.Companion.e("CloudSecretManager", "import", (Throwable)e);
                                // An import failure is passed on to the subscriber as an error.
                                emitter.onError((Throwable)e);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    // A download failure is logged and passed on; the import is not attempted.
                    @Override
                    public final void accept(Throwable e) {
                        Log.Companion companion = Log.Companion;
                        String tag = TAG;
                        Intrinsics.checkExpressionValueIsNotNull(e, "it");
                        companion.e(tag, "download", e);
                        emitter.onError(e);
                    }
                });
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(completable, "Completable.create { emi…             })\n        }");
        return completable;
    }

    /**
     * Must run before any method that needs the session. Each call stores the new session and adds
     * one more listener to it, so calling it twice with the same session would handle every event
     * twice.
     */
    public final void init(@NotNull MXSession session) {
        Intrinsics.checkParameterIsNotNull(session, "session");
        CloudSecretManager.session = session;
        session.getDataHandler().addListener(new MXEventListener() {
            @Override
            public void onToDeviceEvent(@NotNull Event event) {
                Intrinsics.checkParameterIsNotNull(event, "event");
                // A status event carries no state that is used here; checkStatus fetches the real
                // state from the server.
                if (Intrinsics.areEqual(event.type, "m.cloudkey.status")) {
                    INSTANCE.checkStatus();
                } else if (Intrinsics.areEqual(event.type, "m.cloudkey.passwordchange")) {
                    // Reads content.userPwdHash and leaves it null if the content or the field is
                    // missing.
                    JsonElement content = event.content;
                    String userPwdHash = null;
                    if (content != null) {
                        JsonObject contentObject = content.getAsJsonObject();
                        if (contentObject != null) {
                            JsonElement element = contentObject.get("userPwdHash");
                            if (element != null) {
                                userPwdHash = element.getAsString();
                            }
                        }
                    }

                    // The password was changed elsewhere: forget the stored one if it no longer matches.
                    if (userPwdHash != null && !Intrinsics.areEqual(userPwdHash, MD5Utils.getMD5String(INSTANCE.getCloudSecretPassword()))) {
                        // For example, a device that stored "abc" receives the hash of a new
                        // password. The hashes differ, so "abc" is dropped and the user is asked
                        // for the new one. An event without the field changes nothing.
                        INSTANCE.setCloudSecretPassword("");
                        INSTANCE.checkVerifyPassword();
                    }
                }

            }
        });
    }

    /**
     * Reads the flag through the delegate at index 0 and unboxes it.
     */
    public final boolean isCloudSecretOn() {
        return ((Boolean)isCloudSecretOn$delegate.getValue(this, $$delegatedProperties[0])).booleanValue();
    }

    /**
     * Uploads the current keys when a new session appears and the feature is fully set up; the
     * result is ignored.
     */
    public final void onNewSession() {
        Log.Companion.d("CloudSecretManager", "onNewSession");
        // upload repeats this same check, so this guard only saves creating and subscribing to a
        // Completable that would do nothing.
        if (this.isCloudSecretOn() && this.getHasPassword()) {
            this.upload().subscribe(new Action() {
                @Override
                public final void run() {
                }
            }, new Consumer<Throwable>() {
                @Override
                public final void accept(Throwable e) {
                }
            });
        }

    }

    @NotNull
    public final Completable openCloudSecret(@NotNull final String password) {
        Intrinsics.checkParameterIsNotNull(password, "password");
        CloudSecretApi cloudSecretApi = CloudSecretApiKt.getCloudSecretApi();
        MXSession currentSession = session;
        if (currentSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
        }

        String myUserId = currentSession.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull(myUserId, "session.myUserId");
        String passwordHash = MD5Utils.getMD5String(password);
        Intrinsics.checkExpressionValueIsNotNull(passwordHash, "MD5Utils.getMD5String(password)");
        Completable completable = ReactiveXKt.asyncIO(cloudSecretApi.openCloudSecret(new UserPassword(myUserId, passwordHash)))
                .doOnComplete(new Action() {
            @Override
            public final void run() {
                // The flag and password are set before upload, because upload completes at once
                // without doing anything unless both are set.
                INSTANCE.setCloudSecretOn(true);
                INSTANCE.setCloudSecretPassword(password);
                Log.Companion.d("CloudSecretManager", "openCloudSecret");
                // The upload result is discarded, so a failed upload does not make the returned
                // Completable fail.
                INSTANCE.upload().subscribe(new Action() {
                    @Override
                    public final void run() {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                    }
                });

                MXUsersDevicesMap devicesMap = new MXUsersDevicesMap();
                // Payload {"open": true} goes to all of the user's devices through the "*"
                // wildcard. Receivers ignore the value and ask the server again through
                // checkStatus.
                devicesMap.setObject(MapsKt.mapOf(TuplesKt.to("open", true)), session.getMyUserId(), "*");
                session.getCryptoRestClient().sendToDevice("m.cloudkey.status", devicesMap, new SimpleApiCallback<Void>() {
                    @Override
                    public void onSuccess(@Nullable Void result) {
                        Log.Companion.d("CloudSecretManager", "openCloudSecret,sendToDevice");
                    }

                    @Override
                    public void onNetworkError(@NotNull Exception e) {
                        Intrinsics.checkParameterIsNotNull(e, "e");
                        Log.Companion.e("CloudSecretManager", "openCloudSecret,sendToDevice", (Throwable)e);
                    }

                    @Override
                    public void onUnexpectedError(@NotNull Exception e) {
                        Intrinsics.checkParameterIsNotNull(e, "e");
                        Log.Companion.e("CloudSecretManager", "openCloudSecret,sendToDevice", (Throwable)e);
                    }

                    @Override
                    public void onMatrixError(@Nullable MatrixError e) {
                        Log.Companion.e("CloudSecretManager", "openCloudSecret,sendToDevice," + (e != null?e.getMessage():null));
                    }
                });
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(completable, "cloudSecretApi.openCloud…     })\n                }");
        return completable;
    }

    @NotNull
    public final Completable upload() {
        Completable completable = Completable.create(new CompletableOnSubscribe() {
            @Override
            public final void subscribe(@NotNull final CompletableEmitter emitter) {
                Intrinsics.checkParameterIsNotNull(emitter, "emitter");
                // Without the flag or a password there is nothing to encrypt with, so the branch
                // at the end completes at once.
                if (INSTANCE.isCloudSecretOn() && INSTANCE.getHasPassword()) {
                    MXSession currentSession = session;
                    if (currentSession == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("session");
                    }

                    // The user ID and password hash are captured before the export starts. The
                    // request therefore uses the same password the keys were encrypted with, even
                    // if the stored one changes during the export.
                    final String userId = currentSession.getMyUserId();
                    final String userPwdHash = MD5Utils.getMD5String(INSTANCE.getCloudSecretPassword());
                    currentSession = session;
                    currentSession.getCrypto().exportRoomKeys(INSTANCE.getCloudSecretPassword(), new SimpleApiCallback<byte[]>() {
                        @Override
                        @SuppressLint({"CheckResult"})
                        public void onSuccess(@NotNull byte[] info) {
                            Intrinsics.checkParameterIsNotNull(info, "info");
                            CloudSecretApi cloudSecretApi = CloudSecretApiKt.getCloudSecretApi();
                            String checkedUserId = userId;
                            Intrinsics.checkExpressionValueIsNotNull(checkedUserId, "userId");
                            String checkedPwdHash = userPwdHash;
                            Intrinsics.checkExpressionValueIsNotNull(checkedPwdHash, "userPwdHash");
                            RequestBody.Companion requestBodyCompanion = RequestBody.Companion;
                            MediaType mediaType = MediaType.Companion.get("text/plain");
                            // The exported bytes are sent as the request body with type
                            // text/plain, together with the user ID and the password hash.
                            ReactiveXKt.asyncIO(cloudSecretApi.upload(checkedUserId, checkedPwdHash, RequestBody.create(info, mediaType))).subscribe(new Action() {
                                @Override
                                public final void run() {
                                    Log.Companion.d("CloudSecretManager", "upload success");
                                    emitter.onComplete();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public final void accept(Throwable e) {
                                    Intrinsics.checkExpressionValueIsNotNull(e, "it");
                                    // Only HTTP errors carry a server error code. Other failures
                                    // skip straight to logging and reporting the error.
                                    HttpException httpException = e instanceof HttpException ? (HttpException)e : null;
                                    ErrorRsp errorRsp;
                                    if (httpException != null) {
                                        Response response = httpException.response();
                                        if (response == null) {
                                            Intrinsics.throwNpe();
                                        }

                                        Intrinsics.checkExpressionValueIsNotNull(response, "response()!!");
                                        Gson gson = GsonKt.getGson();
                                        ResponseBody errorBody = response.errorBody();
                                        try {
                                            // The error body is parsed as an ErrorRsp. Only
                                            // JsonParseException is mapped to null; other
                                            // exceptions are not caught here.
                                            errorRsp = gson.fromJson(errorBody != null ? errorBody.charStream() : null, ErrorRsp.class);
                                        } catch (JsonParseException parseException) {
                                            errorRsp = null;
                                        }
                                    } else {
                                        errorRsp = null;
                                    }

                                    String errcode = null;
                                    if (errorRsp != null) {
                                        errcode = errorRsp.getErrcode();
                                    }

                                    // "1007": fetch the stored keys first; "1005": the password expired and must be entered again.
                                    if (errcode != null) {
                                        // The hash comparison narrows the code before equals
                                        // confirms it. For "1005", 49·29791 + 48·961 + 48·31 + 53
                                        // = 1507428, and "1007" hashes to 1507430.
                                        int hashCode = errcode.hashCode();
                                        if (hashCode != 1507428) {
                                            // For "1007" an import starts on its own, with its
                                            // result ignored. The upload still reports its
                                            // original error below.
                                            if (hashCode == 1507430 && errcode.equals("1007")) {
                                                Object disposable = CloudSecretManager.INSTANCE.importKeys().subscribe(new Action() {
                                                    @Override
                                                    public final void run() {
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public final void accept(Throwable error) {
                                                    }
                                                });
                                                Intrinsics.checkExpressionValueIsNotNull(disposable, "import().subscribe({}, {})");
                                            }
                                        } else if (errcode.equals("1005")) {
                                            // For "1005" the user sees a short toast.
                                            Context applicationContext = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
                                            Intrinsics.checkExpressionValueIsNotNull(applicationContext, "ServiceFactory.getInstan…anager.applicationContext");
                                            Toast toast = Toast.makeText(applicationContext, (CharSequence)"云密钥密码过期，需要重新输入", Toast.LENGTH_SHORT);
                                            toast.show();
                                            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                                            // Clearing the password and opening the password
                                            // screen lets verifySetPassword store a new password,
                                            // import keys and upload them again.
                                            INSTANCE.setCloudSecretPassword("");
                                            INSTANCE.checkVerifyPassword();
                                        }
                                    }

                                    // Every failed upload, including both handled codes, ends by
                                    // logging and emitting the error to the subscriber.
                                    Log.Companion.e("CloudSecretManager", "upload", e);
                                    emitter.onError(e);
                                }
                            });
                        }

                        @Override
                        public void onUnexpectedError(@NotNull Exception e) {
                            Intrinsics.checkParameterIsNotNull(e, "e");
                            // If the export fails, nothing is uploaded and the subscriber gets the
                            // error.
                            emitter.onError((Throwable)e);
                        }
                    });
                } else {
                    // Completing here, rather than failing, lets callers such as onNewSession
                    // subscribe without checking the state first.
                    emitter.onComplete();
                }

            }
        });
        Intrinsics.checkExpressionValueIsNotNull(completable, "Completable.create { emi…\n            })\n        }");
        return completable;
    }

    @NotNull
    public final Completable verifySetPassword(@NotNull final String password) {
        Intrinsics.checkParameterIsNotNull(password, "password");
        CloudSecretApi cloudSecretApi = CloudSecretApiKt.getCloudSecretApi();
        MXSession currentSession = session;
        if (currentSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("session");
        }

        String myUserId = currentSession.getMyUserId();
        Intrinsics.checkExpressionValueIsNotNull(myUserId, "session.myUserId");
        String passwordHash = MD5Utils.getMD5String(password);
        Intrinsics.checkExpressionValueIsNotNull(passwordHash, "MD5Utils.getMD5String(password)");
        Completable completable = ReactiveXKt.asyncIO(cloudSecretApi.checkPassword(new UserPassword(myUserId, passwordHash)))
                .doOnComplete(new Action() {
            @Override
            public final void run() {
                // The password must be stored before importKeys runs, because both the download
                // hash and the decryption read it from storage.
                INSTANCE.setCloudSecretPassword(password);
                Log.Companion.d("CloudSecretManager", "verifySetPassword");
                // andThen subscribes to upload only after the import completes, so a failed import
                // skips the upload. The upload Completable is built right away, but it does
                // nothing until it is subscribed to. All errors in this chain are dropped.
                INSTANCE.importKeys()
                        .doOnComplete(new Action() {
                            @Override
                            public final void run() {
                                Context applicationContext = ServiceFactory.getInstance().getSessionManager().getApplicationContext();
                                Intrinsics.checkExpressionValueIsNotNull(applicationContext, "ServiceFactory.getInstan…anager.applicationContext");
                                Toast toast = Toast.makeText(applicationContext, (CharSequence)"导入密钥成功", Toast.LENGTH_SHORT);
                                toast.show();
                                Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                            }
                        })
                        .andThen(INSTANCE.upload())
                        .subscribe(new Action() {
                    @Override
                    public final void run() {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                    }
                });
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(completable, "cloudSecretApi.checkPass…{}, {})\n                }");
        return completable;
    }

    /**
     * Private, so INSTANCE is the only object of this class.
     */
    private CloudSecretManager() {
    }

    /**
     * Null until init runs. Package-private and shared by every method and anonymous callback
     * above.
     */
    static MXSession session;

    static {
        // Both delegates take their context from the session manager's application context, so
        // ServiceFactory must be ready before this class is first used.
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        Context applicationContext = serviceFactory.getSessionManager().getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "ServiceFactory.getInstan…anager.applicationContext");
        isCloudSecretOn$delegate = new PrefDelegate(applicationContext, "isCloudSecretOn", false, null);
        serviceFactory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        applicationContext = serviceFactory.getSessionManager().getApplicationContext();
        Intrinsics.checkExpressionValueIsNotNull(applicationContext, "ServiceFactory.getInstan…anager.applicationContext");
        cloudSecretPassword$delegate = new PrefDelegate(applicationContext, "cloudSecretPassword", "", null);
        // Registers a hook that checks the status on each session start. It does nothing until
        // init has stored a session.
        SessionKt.onSessionInit(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (session != null) {
                    INSTANCE.checkStatus();
                }

                return Unit.INSTANCE;
            }
        });
    }
}
