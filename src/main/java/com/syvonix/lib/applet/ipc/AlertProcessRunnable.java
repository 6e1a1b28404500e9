/*
 * Completion step of the runWithProcess wait: it looks the process up again by name and passes it
 * to the callback, or drops the call if the process is still absent.
 */
package com.syvonix.lib.applet.ipc;

import io.reactivex.functions.Action;
import kotlin.jvm.functions.Function1;

final class AlertProcessRunnable implements Action {
    private final Function1 callback;
    private final String name;

    AlertProcessRunnable(String name, Function1 callback) {
        this.name = name;
        this.callback = callback;
    }

    @Override
    public final void run() {
        FinAppProcess finAppProcess = FinAppProcessPool.INSTANCE.getFinAppProcess(this.name);
        if (finAppProcess != null) {
            this.callback.invoke(finAppProcess);
        }
    }
}
