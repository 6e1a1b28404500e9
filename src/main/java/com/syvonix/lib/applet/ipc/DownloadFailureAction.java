/*
 * Job queued by notifyDownloadFailure: once the service is connected it calls the service's
 * notifyProcessExit for the process, and it skips the call when the service reference is null.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DownloadFailureAction extends Lambda implements Function0 {
    final FinAppProcess finAppProcess;

    DownloadFailureAction(FinAppProcess finAppProcess) {
        super(0);
        this.finAppProcess = finAppProcess;
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        FinAppAIDLService service = FinAppAidlRouter.service;
        if (service != null) {
            service.notifyProcessExit(this.finAppProcess);
        }
    }
}
