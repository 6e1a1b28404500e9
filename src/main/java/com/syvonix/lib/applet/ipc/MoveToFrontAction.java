/*
 * Job queued by moveAppToFront when openApplet finds the applet already running past splash: it
 * serializes the FinAppInfo with the shared Gson and sends the JSON to the service's
 * notifyAppInfo.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MoveToFrontAction extends Lambda implements Function0 {
    final FinAppInfo appInfo;
    final FinAppProcess finAppProcess;

    MoveToFrontAction(FinAppProcess finAppProcess, FinAppInfo appInfo) {
        super(0);
        this.finAppProcess = finAppProcess;
        this.appInfo = appInfo;
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // Serialization happens only when a service exists and runs on the polling thread, not
        // when the job is queued.
        FinAppAIDLService service = FinAppAidlRouter.service;
        if (service != null) {
            FinAppProcess process = this.finAppProcess;
            String appInfoJson = FinAppAidlRouter.INSTANCE.getGson().toJson(this.appInfo);
            Intrinsics.checkExpressionValueIsNotNull(appInfoJson, "gSon.toJson(appInfo)");
            service.notifyAppInfo(process, appInfoJson);
        }
    }
}
