/*
 * Holds back update notices until the home activity says it is ready, then sends them to its
 * JavaScript as events on the UI thread. onHasNewVersion and onUpdateResult send at once when
 * activityReady is set. Otherwise they store the value in a lazily created map, one key each.
 * onActivityReady sets the flag and drains both keys, the check result before the update result.
 * Because put overwrites, only the latest value per key waits.
 */
package com.syvonix.lib.applet.main;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class AppletUpdateNotifier {
    /**
     * Filled once in the static block with a single property reference describing the delegated
     * status map.
     */
    static final KProperty[] $$delegatedProperties;
    private final FinAppHomeActivity activity;
    /**
     * Set to true in onActivityReady and never cleared here, so from then on each status is sent
     * at once instead of buffered.
     */
    private boolean activityReady;
    /**
     * Creates the pending-status map on the first getUpdateStatus call, through the shared
     * UpdateStatusInitializer.
     */
    private final Lazy statusMap$delegate;

    public static final class AppletUpdateCompanion {
        private AppletUpdateCompanion() {
        }

        public AppletUpdateCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Holds no state, so one shared INSTANCE serves every notifier; each invoke returns a new
     * empty map, so notifiers never share pending status.
     */
    private static final class UpdateStatusInitializer extends Lambda<HashMap<String, Boolean>> implements Function0<HashMap<String, Boolean>> {
        public static final UpdateStatusInitializer INSTANCE = new UpdateStatusInitializer();

        UpdateStatusInitializer() {
            super(0);
        }

        @Override
        @NotNull
        public final HashMap<String, Boolean> invoke() {
            return new HashMap<>();
        }
    }

    public AppletUpdateNotifier(@NotNull FinAppHomeActivity finAppHomeActivity) {
        Intrinsics.checkParameterIsNotNull(finAppHomeActivity, "activity");
        this.activity = finAppHomeActivity;
        this.statusMap$delegate = LazyKt.lazy(UpdateStatusInitializer.INSTANCE);
    }

    /**
     * Uses two keys, "hasNewVersion" and "updateSuccess"; each holds at most the last value
     * reported before the activity became ready.
     */
    private final HashMap<String, Boolean> getUpdateStatus() {
        return (HashMap) this.statusMap$delegate.getValue();
    }

    private final void notifyUpdateResult(final boolean success) {
        // The result event carries an empty JSON object; success or failure shows only in the
        // event name.
        final String json = new JSONObject().toString();
        Intrinsics.checkExpressionValueIsNotNull(json, "JSONObject().toString()");
        // evaluateJavascript is always reached on the UI thread, so the callers may report from
        // any thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                String event;
                FinAppHomeActivity homeActivity = AppletUpdateNotifier.this.activity;
                if (success) {
                    event = "onUpdateReady";
                } else {
                    event = "onUpdateFailed";
                }
                homeActivity.evaluateJavascript(event, json, 0);
            }
        });
    }

    public final void onActivityReady() {
        this.activityReady = true;
        // remove both reads and clears a key, so each buffered outcome goes out at most once.
        // Example: onHasNewVersion(true) then onUpdateResult(false) before readiness yields
        // onCheckForUpdate with {"hasUpdate":true}, then onUpdateFailed.
        Boolean hasNewVersion = getUpdateStatus().remove("hasNewVersion");
        if (hasNewVersion != null) {
            notifyHasUpdate(hasNewVersion.booleanValue());
        }
        Boolean updateSuccess = getUpdateStatus().remove("updateSuccess");
        if (updateSuccess != null) {
            notifyUpdateResult(updateSuccess.booleanValue());
        }
    }

    public final void onHasNewVersion(boolean hasNewVersion) {
        if (this.activityReady) {
            // Drops any value still buffered, so a repeated onActivityReady cannot replay it after
            // this newer one.
            getUpdateStatus().remove("hasNewVersion");
            notifyHasUpdate(hasNewVersion);
        } else {
            // put overwrites, so two calls before readiness keep only the second value.
            getUpdateStatus().put("hasNewVersion", Boolean.valueOf(hasNewVersion));
        }
    }

    public final void onUpdateResult(boolean success) {
        if (this.activityReady) {
            getUpdateStatus().remove("updateSuccess");
            notifyUpdateResult(success);
        } else {
            getUpdateStatus().put("updateSuccess", Boolean.valueOf(success));
        }
    }

    private final void notifyHasUpdate(boolean hasNewVersion) {
        try {
            // Sends {"hasUpdate":true} or {"hasUpdate":false}.
            final String json = new JSONObject().put("hasUpdate", hasNewVersion).toString();
            Intrinsics.checkExpressionValueIsNotNull(json, "JSONObject().put(UPDATE_\u2026hasNewVersion).toString()");
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    AppletUpdateNotifier.this.activity.evaluateJavascript("onCheckForUpdate", json, 0);
                }
            });
        } catch (Throwable throwable) {
            // JSONObject.put declares the checked JSONException; any throwable caught here is
            // rethrown unchanged rather than wrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable itself is thrown. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
        // never returns normally.
        throw (T) thrown;
    }

    static {
        // Runs once when the class loads, building the delegated-property metadata and the
        // companion object.
        PropertyReference1Impl propertyReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AppletUpdateNotifier.class), "appletUpdateStatus", "getAppletUpdateStatus()Ljava/util/HashMap;");
        Reflection.property1(propertyReference);
        $$delegatedProperties = new KProperty[]{propertyReference};
        new AppletUpdateCompanion(null);
    }
}
