/*
 * Job queued by subscribeWebCallback: after the service connection is confirmed it forwards the
 * process, API name, parameters, callback id and callback stub to the service's sendApiCallback.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WebSubscribeAction extends Lambda implements Function0 {
    final IApiCallback.ApiCallbackStub apiCallback;
    final String apiName;
    final String params;
    final int callbackId;
    final FinAppProcess finAppProcess;

    WebSubscribeAction(FinAppProcess finAppProcess, String apiName, String params, int callbackId,
                       IApiCallback.ApiCallbackStub apiCallback) {
        super(0);
        this.finAppProcess = finAppProcess;
        this.apiName = apiName;
        this.params = params;
        this.callbackId = callbackId;
        this.apiCallback = apiCallback;
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        FinAppAIDLService service = FinAppAidlRouter.service;
        // Without a service nothing is sent, so apiCallback is never invoked for this callbackId;
        // apiName and params may be null and are passed as given.
        if (service != null) {
            service.sendApiCallback(this.finAppProcess, this.apiName, this.params, this.callbackId, this.apiCallback);
        }
    }
}
