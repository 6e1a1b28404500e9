/*
 * Error handler for the process wait in runWithProcess: it logs the failure message through
 * FinAppTrace under the router's tag and does nothing else.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppTrace;

import io.reactivex.functions.Consumer;

final class AlertErrorConsumer<T> implements Consumer<Throwable> {
    public static final AlertErrorConsumer INSTANCE = new AlertErrorConsumer();

    AlertErrorConsumer() {
    }

    @Override
    public final void accept(Throwable th) {
        FinAppTrace.e("FinAppAIDLRouter",
                "alert checking whether the process is null : " + th.getLocalizedMessage());
    }
}
