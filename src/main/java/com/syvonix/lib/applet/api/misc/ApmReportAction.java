/*
 * Carries one APM event from ApmMonitorApi into the IPC layer. The host activity runs it as a
 * one-argument function with its FinAppAidlServer. report then forwards the event with the
 * applet's id, version, sequence and gray-version flag, and settles the caller's callback.
 */
package com.syvonix.lib.applet.api.misc;

import android.os.RemoteException;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.LongRef;

final class ApmReportAction extends Lambda implements Function1 {
    final FinAppHomeActivity activity;
    final String eventType;
    final String eventName;
    final LongRef timestampRef;
    final JSONObject payload;
    final ICallback callback;
    ApmReportAction(FinAppHomeActivity activity, String eventType, String eventName, LongRef timestampRef, JSONObject payload, ICallback callback) {
        super(1);
        this.activity = activity;
        this.eventType = eventType;
        this.eventName = eventName;
        this.timestampRef = timestampRef;
        this.payload = payload;
        this.callback = callback;
    }

    /**
     * onSuccess runs only after startUpload returns; a RemoteException is printed and turned into
     * onFail, so the callback gets exactly one of the two.
     */
    public final void report(@NotNull FinAppAidlServer server) {
        Intrinsics.checkParameterIsNotNull(server, "$receiver");
        try {
            FinAppInfo info = activity.getAppInfo();
            // The timestamp is read from the shared LongRef at send time, and a null payload is
            // sent as null rather than as "{}".
            server.startUpload(activity.getAppId(), info.getAppVersion(), info.getSequence(), info.isGrayVersion(), eventType, eventName, timestampRef.element, payload != null ? payload.toString() : null);
            callback.onSuccess(null);
        } catch (RemoteException e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    @Override
    public Object invoke(Object o) {
        // The argument must be a FinAppAidlServer; any other type throws ClassCastException here.
        report((FinAppAidlServer) o);
        return Unit.INSTANCE;
    }
}
