/*
 * Job queued by splashToHome: once the service is connected it serializes the FinAppInfo with the
 * shared Gson and calls notifyAppUpdate with the process, that JSON and the update flag.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SplashAction extends Lambda implements Function0 {
    final FinAppInfo appInfo;
    final FinAppProcess finAppProcess;
    final boolean isUpdate;

    SplashAction(FinAppProcess finAppProcess, FinAppInfo appInfo, boolean isUpdate) {
        super(0);
        this.finAppProcess = finAppProcess;
        this.appInfo = appInfo;
        this.isUpdate = isUpdate;
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // Serialization runs only when the service exists, so a missing service costs no JSON
        // work; the update flag comes from preloadApplet's isUpdateInfo.
        FinAppAIDLService service = FinAppAidlRouter.service;
        if (service != null) {
            FinAppProcess process = this.finAppProcess;
            String appInfoJson = FinAppAidlRouter.INSTANCE.getGson().toJson(this.appInfo);
            Intrinsics.checkExpressionValueIsNotNull(appInfoJson, "gSon.toJson(appInfo)");
            service.notifyAppUpdate(process, appInfoJson, this.isUpdate);
        }
    }
}
