/*
 * Handles the applet call "reportApmMonitor". It requires non-empty parameters with non-blank
 * eventType and eventName, and fills a missing or non-positive timestamp with the current time. It
 * then hands the event to the host activity's IPC server through an ApmReportAction. Each rejected
 * input ends in callback.onFail, and other event names get no callback.
 */
package com.syvonix.lib.applet.api.misc;

import android.app.Activity;
import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.display.JsonKt;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.LongRef;
import kotlin.text.StringsKt;

public final class ApmMonitorApi extends BaseApi {
    public static final class Companion {
        private Companion() {}
    }

    public ApmMonitorApi(@NotNull Activity activity) {
        super(activity);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"reportApmMonitor"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // The hash comparison only skips the string compare for names that cannot match; equals
        // makes the final decision.
        if (event.hashCode() == -746971728 && event.equals("reportApmMonitor")) {
            reportApmMonitor(param, callback);
        }
    }

    private final void reportApmMonitor(final JSONObject param, final ICallback callback) {
        if (!JsonKt.isEmpty(param)) {
            String eventType = param.optString("eventType");
            if (eventType == null || StringsKt.isBlank(eventType)) {
                callback.onFail();
                return;
            }

            String eventName = param.optString("eventName");
            if (eventName == null || StringsKt.isBlank(eventName)) {
                callback.onFail();
                return;
            }

            // Held in a LongRef so the ApmReportAction built below can capture the value settled
            // here.
            final LongRef timestampRef = new LongRef();
            timestampRef.element = param.optLong("timestamp");
            // optLong gives 0 for a missing or unparsable key. For example, an absent timestamp
            // becomes 0 and is replaced by System.currentTimeMillis(), and negative values are
            // replaced the same way.
            if (timestampRef.element < 1L) {
                timestampRef.element = System.currentTimeMillis();
            }

            // Null when absent or not a JSON object; the action then sends a null payload string.
            final JSONObject payload = param.optJSONObject("payload");

            Context context = this.getContext();
            // The IPC entry point lives on FinAppHomeActivity, so any other host context fails the
            // call.
            FinAppHomeActivity activity = (FinAppHomeActivity) (!(context instanceof FinAppHomeActivity) ? null : context);
            if (activity == null) {
                callback.onFail();
                return;
            }

            activity.invokeAidlServerApi("recordApmMonitorEvent", new ApmReportAction(activity, eventType, eventName, timestampRef, payload, callback));
        } else {
            callback.onFail();
        }
    }
}
