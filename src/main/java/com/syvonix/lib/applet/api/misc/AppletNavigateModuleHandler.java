/*
 * Carries out the two applet-to-applet navigation calls that NavigateApi routes here. navigateTo
 * checks the target appId, splits the requested path into path and query, and wraps extra data
 * tagged with the target appId into start parameters. It sends them over IPC with sendEvent.
 * navigateBack sends extra data to the applet recorded as fromAppId with sendMessage, clears that
 * record and moves this task to the background. Both run their IPC work in a function given to
 * ApiListener.invokeAidlServerApi, and each failed check or RemoteException ends in
 * callback.onFail.
 */
package com.syvonix.lib.applet.api.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.display.JsonKt;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppDataSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppletNavigateModuleHandler {

    private final Activity activity;
    private final ApiListener apiListener;
    /**
     * Built by GsonFactory on the first getGson call and reused afterwards; Kotlin's default lazy
     * initialisation is synchronized.
     */
    private final Lazy gson$delegate = LazyKt.lazy(GsonFactory.INSTANCE);

    private final Gson getGson() {
        return (Gson) this.gson$delegate.getValue();
    }
    public static final class Companion {
    private Companion() {}
}

    public AppletNavigateModuleHandler(@NotNull Activity activity, @NotNull ApiListener apiListener) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(apiListener, "apiListener");
        this.activity = activity;
        this.apiListener = apiListener;
    }

    /**
     * Only a result other than RESULT_OK gets a reply, onCancel. An OK result leaves the callback
     * untouched, and requestCode and data are not read.
     */
    public final void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        }
    }

    public final void navigateBack(@NotNull final JSONObject param, @NotNull final ICallback callback) {
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        FinAppTrace.d("AppletNavigateModuleHandler", String.format("invoke event:%s, param:%s", new Object[]{"navigateBackMiniProgram", param}));
        if(JsonKt.isEmpty(param)) {
            callback.onFail();
        } else {
            // Without a recorded fromAppId there is no applet to send the message to, so the call
            // fails before any IPC.
            final String fromAppId = FinAppDataSource.INSTANCE.getAppInfo().getFromAppId();
            if(fromAppId == null || StringsKt.isBlank(fromAppId)) {
                FinAppTrace.d("AppletNavigateModuleHandler", "navigateBackMiniProgram fromAppId is " + fromAppId);
                callback.onFail();
            } else {
                // opt returns the raw value of any JSON type; a non-null value is sent in its
                // toString form, and a missing one as "{}".
                final Object extraData = param.opt("extraData");

                apiListener.invokeAidlServerApi("navigateBackApp", new Function1<FinAppAidlServer, Object>() {
                    @Override
                    public final Void invoke(@NotNull FinAppAidlServer server) {
                        Intrinsics.checkParameterIsNotNull(server, "$receiver");
                        try {
                            server.sendMessage(FinAppDataSource.INSTANCE.getFinAppProcess().getAppId(), extraData != null ?
                                    extraData.toString() :
                                    "{}", fromAppId);
                            // Cleared only after a successful send, so a repeated navigateBack
                            // fails at the fromAppId check. If sendMessage throws, the value stays
                            // set.
                            FinAppDataSource.INSTANCE.getAppInfo().setFromAppId((String)null);
                            callback.onSuccess(null);
                            // Runs after onSuccess, so the caller is told of success before the
                            // task goes to the background.
                            activity.moveTaskToBack(true);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            callback.onFail();
                        }
                        return null;
                    }
                });
            }
        }
    }

    public final void navigateTo(@NotNull final JSONObject param, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        FinAppTrace.d("AppletNavigateModuleHandler", String.format("invoke event:%s, param:%s", new Object[]{"navigateToMiniProgram", param}));
        if(JsonKt.isEmpty(param)) {
            callback.onFail();
        } else {
            // optString yields "" for a missing key, so the length check rejects both a missing
            // and an empty appId.
            final String appId = param.optString("appId");
            Intrinsics.checkExpressionValueIsNotNull(appId, "appId");
            if(appId.length() == 0) {
                callback.onFail();
            } else {
                String pathWithQuery = param.optString("path");
                final Map startPath = new HashMap();
                Intrinsics.checkExpressionValueIsNotNull(pathWithQuery, "pathWithQuery");
                // For "pages/a?x=1&y=2" the path is "pages/a" and the query "x=1&y=2"; with no "?"
                // the whole string is the path.
                startPath.put("path", StringsKt.substringBefore(pathWithQuery, "?", pathWithQuery));
                String query = StringsKt.substringAfter(pathWithQuery, "?", "");
                // An empty query is not stored, so startPath.get("query") later returns null and
                // the start parameters carry no query.
                if(query.length() > 0) {
                    startPath.put("query", query);
                }

                // appId here is the target applet's id as given in the parameters.
                final JsonObject extraDataJson = new JsonObject();
                extraDataJson.add("appId", new JsonPrimitive(appId));
                final Object extraData = param.opt("extraData");
                if(extraData != null) {
                    try {
                        // extraData is parsed again by Gson from its JSON text so it can be nested
                        // as a JsonElement. Text Gson cannot parse aborts the call with onFail
                        // before any IPC.
                        extraDataJson.add("extraData", getGson().fromJson(extraData.toString(), JsonElement.class));
                    } catch (JsonParseException e) {
                        callback.onFail();
                        return;
                    }
                }

                // envVersion is read but has no effect
                CharSequence envVersion = param.optString("envVersion");
                Intrinsics.checkExpressionValueIsNotNull(envVersion, "envVersion");
                if(!(envVersion.length() > 0)) {
                    ;
                }

                // The third argument is passed as null; Gson serializes these start parameters to
                // JSON inside the IPC function.
                FinAppInfo.StartParams startParams = new FinAppInfo.StartParams((String)startPath.get("path"), (String)startPath.get("query"), null, extraDataJson);
                final FinAppInfo.StartParams finalStartParams = startParams;
                apiListener.invokeAidlServerApi("navigateToApp", new Function1<FinAppAidlServer, Object>() {
                    @Override
                    public final Void invoke(@NotNull FinAppAidlServer server) {
                        Intrinsics.checkParameterIsNotNull(server, "$receiver");
                        try {
                            // Read when the IPC function runs, not when navigateTo is called; a
                            // missing sequence is sent as -1.
                            int sequence = param.optInt("sequence", -1);
                            // Sends the target appId, the sequence, the start parameters as JSON
                            // and this process's own appId.
                            server.sendEvent(appId, sequence, getGson().toJson(finalStartParams), FinAppDataSource.INSTANCE.getFinAppProcess().getAppId());
                            callback.onSuccess(null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            callback.onFail();
                        }
                        return null;
                    }
                });
            }
        }
    }
}
