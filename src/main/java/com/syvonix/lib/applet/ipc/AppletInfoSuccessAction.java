/*
 * Deferred job queued by dispatchAppletInfoSuccess: it sends the applet info string and the update
 * flag for a process to the bound service through sendAppState.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AppletInfoSuccessAction extends Lambda implements Function0 {
    final String info;
    final FinAppProcess finAppProcess;
    final boolean isUpdate;

    AppletInfoSuccessAction(FinAppProcess finAppProcess, String info, boolean isUpdate) {
        super(0);
        this.finAppProcess = finAppProcess;
        this.info = info;
        this.isUpdate = isUpdate;
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // Null when the binder was not an AppletIpcBinder, in which case the state is not sent.
        FinAppAIDLService service = FinAppAidlRouter.service;
        if (service != null) {
            service.sendAppState(this.finAppProcess, this.info, this.isUpdate);
        }
    }
}
