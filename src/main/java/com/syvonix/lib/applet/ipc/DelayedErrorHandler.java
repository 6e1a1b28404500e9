/*
 * Error consumer for the 500 ms retry in FinAppAIDLService. It only logs the error's localized
 * message, so a broadcast that fails twice is dropped with no further attempt.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppTrace;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class DelayedErrorHandler<T> implements Consumer<Throwable> {
    /**
     * Stateless, so one shared instance serves every retry.
     */
    public static final DelayedErrorHandler INSTANCE = new DelayedErrorHandler();

    @Override
    public final void accept(Throwable error) {
        Intrinsics.checkExpressionValueIsNotNull(error,"it");
        FinAppTrace.e("Delay runRemoteCallbacks : " + error.getLocalizedMessage());
    }
}
