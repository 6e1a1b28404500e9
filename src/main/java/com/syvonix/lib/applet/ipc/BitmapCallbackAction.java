/*
 * Hands a bitmap callback stub to one process's listener. sendBitmap builds it and dispatches it
 * with the process as target, and the runner invokes it on the first listener with a matching
 * process id, which receives requestAppIcon with the process and the stub.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class BitmapCallbackAction extends Lambda implements Function1 {
    final FinAppProcess finAppProcess;

    final IBitmapCallback.BitmapCallbackStub bitmapCallback;

    BitmapCallbackAction(FinAppProcess finAppProcess, IBitmapCallback.BitmapCallbackStub bitmapCallback) {
        super(1);
        this.finAppProcess = finAppProcess;
        this.bitmapCallback = bitmapCallback;
    }

    public final void applyTo(@NotNull AppEventListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "$receiver");
        listener.requestAppIcon(this.finAppProcess, this.bitmapCallback);
    }

    @Override
    public final Object invoke(Object receiver) {
        applyTo((AppEventListener) receiver);
        // Unit is returned only to satisfy Function1; the listener's reply, if any, travels
        // through the stub.
        return Unit.INSTANCE;
    }
}
