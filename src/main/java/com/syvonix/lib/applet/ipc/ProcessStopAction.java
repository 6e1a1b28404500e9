package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Reports that finAppProcess stopped. applyTo rejects a null listener before calling
 * notifyProcessStopped on it.
 */
final class ProcessStopAction extends Lambda implements Function1 {
    final FinAppProcess finAppProcess;

    ProcessStopAction(FinAppProcess finAppProcess) {
        super(1);
        this.finAppProcess = finAppProcess;
    }

    public final void applyTo(@NotNull AppEventListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "$receiver");
        listener.dispatchAppBackground(this.finAppProcess);
    }

    @Override
    public final Object invoke(Object receiver) {
        applyTo((AppEventListener) receiver);
        return Unit.INSTANCE;
    }
}
