/*
 * Registers and unregisters an HTTP pusher for the current session through its PushersRestClient.
 * It sends the app's package name, app name, device model, default language and a fixed notify
 * endpoint. addPusher remembers the last push key it was given, so removePusher can fall back to
 * it when called with an empty key. Results reach the caller's SimpleCallBack through
 * AddPusherCallback and RemovePusherCallback.
 */
package com.syvonix.finchat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.router.RouterMap;
import android.content.Context;
import android.os.Build;

import com.syvonix.finochat.components.content.ContextKt;
import com.syvonix.finochat.sdk.SimpleCallBack;
import com.syvonix.finochat.services.IThirdPartyPusher;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.client.PushersRestClient;

@Route(path = RouterMap.FINCHAT_THIRD_PRATY_PUSHER)
public final class ThirdPartyPusher implements IThirdPartyPusher {

    static {
        new Companion();
    }

    /**
     * Set by addPusher even when no session exists, so a later removePusher with an empty key
     * still targets that key.
     */
    @Nullable
    private String lastPushKey;

    @Override
    public void init(@Nullable Context context) {

    }

    @Override
    public void addPusher(@NotNull Context context, @NotNull String pushKey, @NotNull String pushChannel,
                          @Nullable SimpleCallBack<Void> simpleCallBack) {
        lastPushKey = pushKey;
        MXSession session =
                ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        // With no session or no pusher client the method returns without invoking the callback, so
        // the caller gets no reply.
        if (session != null) {
            PushersRestClient pusherRest = session.getPushersRestClient();
            if (pusherRest != null) {
                // The language is the default locale's language code, for example "en", and the
                // app name comes from the context.
                pusherRest.addHttpPusher(pushKey, context.getPackageName(), "anything",
                        Locale.getDefault().getLanguage(), ContextKt.getAppName(context), android.os.Build.MODEL,
                        "http://pusher.example:5000/api/v1/pusher/notify", true, true, pushChannel,
                        new AddPusherCallback(simpleCallBack));
            }
        }
    }

    @Override
    public void removePusher(@NotNull Context context, @NotNull String pushKey, @Nullable SimpleCallBack<Void> callback) {
        // pushKey 为空时使用上次注册的 pushKey
        String key = pushKey.length() == 0 ? lastPushKey : pushKey;
        // Returns without calling the callback when neither the argument nor the remembered key is
        // usable.
        if (key == null || key.length() == 0) {
            return;
        }
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        if (session != null) {
            PushersRestClient pusherRest = session.getPushersRestClient();
            if (pusherRest != null) {
                // Uses the same app id, language, app name, device and endpoint values as
                // addPusher, without the channel and flags.
                pusherRest.removeHttpPusher(key, context.getPackageName(), "anything",
                        Locale.getDefault().getLanguage(), ContextKt.getAppName(context),
                        android.os.Build.MODEL, "http://pusher.example:5000/api/v1/pusher/notify",
                        new RemovePusherCallback(callback));
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
