/*
 * Last step of navigateBackTo: after the process is found and the service is connected, it calls
 * the service's notifyAppLaunch with the process and the optional param, or does nothing without a
 * service.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NavigateBackAction extends Lambda implements Function0 {
    final FinAppProcess finAppProcess;
    final String param;

    NavigateBackAction(FinAppProcess finAppProcess, String param) {
        super(0);
        this.finAppProcess = finAppProcess;
        this.param = param;
    }

    @Override
    public Object invoke() {
        this.perform();
        return Unit.INSTANCE;
    }

    public final void perform() {
        FinAppAIDLService service = FinAppAidlRouter.service;
        if (service != null) {
            service.notifyAppLaunch(this.finAppProcess, this.param);
        }
    }
}
