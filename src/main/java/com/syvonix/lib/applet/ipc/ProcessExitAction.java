package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Reports that finAppProcess exited. The service routes it only to the listener with the same
 * process id.
 */
final class ProcessExitAction extends Lambda implements Function1 {
    final FinAppProcess finAppProcess;

    ProcessExitAction(FinAppProcess finAppProcess) {
        super(1);
        this.finAppProcess = finAppProcess;
    }

    public final void applyTo(@NotNull AppEventListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "$receiver");
        listener.dispatchAppForeground(this.finAppProcess);
    }

    @Override
    public final Object invoke(Object receiver) {
        applyTo((AppEventListener) receiver);
        return Unit.INSTANCE;
    }
}
