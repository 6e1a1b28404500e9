/*
 * Deferred job queued by dispatchAppletInfoFailure: once runWhenConnected sees the service
 * connected, it asks the bound service to show the title and message for the process.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AppletInfoFailureAction extends Lambda implements Function0 {
    final String title;
    final String message;
    final FinAppProcess finAppProcess;

    AppletInfoFailureAction(FinAppProcess finAppProcess, String title, String message) {
        super(0);
        this.finAppProcess = finAppProcess;
        this.title = title;
        this.message = message;
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        // The service is null when the binder was not an AppletIpcBinder, and then nothing is
        // shown.
        FinAppAIDLService service = FinAppAidlRouter.service;
        if (service != null) {
            service.showMessage(this.finAppProcess, this.title, this.message);
        }
    }
}
