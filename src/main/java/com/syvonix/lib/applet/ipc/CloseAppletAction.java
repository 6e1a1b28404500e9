/*
 * Job queued by closeApplet: when it runs on the polling thread it hands the process to the
 * service's notifyProcessAttached, and it does nothing if no service was obtained.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CloseAppletAction extends Lambda implements Function0 {
    final FinAppProcess finAppProcess;

    CloseAppletAction(FinAppProcess finAppProcess) {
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
            service.notifyProcessAttached(this.finAppProcess);
        }
    }
}
