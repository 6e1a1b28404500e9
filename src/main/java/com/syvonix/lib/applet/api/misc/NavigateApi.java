/*
 * Routes the applet calls "navigateToMiniProgram" and "navigateBackMiniProgram" to navigateTo and
 * navigateBack of an AppletNavigateModuleHandler. It also passes activity results to that handler.
 * The handler is created on first use through NavigateHandlerFactory from the constructor's
 * activity and listener, then reused for every later call.
 */
package com.syvonix.lib.applet.api.misc;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class NavigateApi extends BaseApi {

    private final Lazy navigateHandler$delegate;

    private final AppletNavigateModuleHandler getNavigateHandler() {
        return (AppletNavigateModuleHandler) this.navigateHandler$delegate.getValue();
    }
    public static final class Companion {
        private Companion() {}
    }

    public NavigateApi(@NotNull Activity activity, @NotNull ApiListener apiListener) {
        super(activity);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(apiListener, "apiListener");
        // Deferred so no handler is built until an event or activity result needs one.
        this.navigateHandler$delegate = LazyKt.lazy(new NavigateHandlerFactory(activity, apiListener));
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"navigateToMiniProgram", "navigateBackMiniProgram"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Each case compares the hash first and then confirms with equals. An unmatched case falls
        // into the next case's check, and an event matching neither gets no callback.
        switch (event.hashCode())
        {
            case -1871877439:
                if (event.equals("navigateToMiniProgram")) {
                    getNavigateHandler().navigateTo(param, callback);
                    break;
                }
            case 1076965653:
                if (event.equals("navigateBackMiniProgram")) {
                    getNavigateHandler().navigateBack(param, callback);
                    break;
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @NotNull Intent data, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // getNavigateHandler creates the handler here if no navigation event has created it yet.
        getNavigateHandler().handleActivityResult(requestCode, resultCode, data, callback);
    }
}
