/*
 * Job queued by initProcesses during init: after the service connects it calls notifyAllCallbacks
 * once. A single shared instance serves because it holds no state.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SyncProcessesAction extends Lambda implements Function0 {
    public static final SyncProcessesAction INSTANCE = new SyncProcessesAction();

    SyncProcessesAction() {
        super(0);
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        FinAppAIDLService service = FinAppAidlRouter.service;
        if (service != null) {
            service.notifyAllCallbacks();
        }
    }
}
