package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Tells one listener that finAppProcess attached. invoke casts its argument, so anything other
 * than an AppEventListener throws.
 */
final class ProcessAttachAction extends Lambda implements Function1 {
    final FinAppProcess finAppProcess;

    ProcessAttachAction(FinAppProcess finAppProcess) {
        super(1);
        this.finAppProcess = finAppProcess;
    }

    public final void applyTo(@NotNull AppEventListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "$receiver");
        listener.moveAppToBack(this.finAppProcess);
    }

    @Override
    public final Object invoke(Object receiver) {
        applyTo((AppEventListener) receiver);
        return Unit.INSTANCE;
    }
}
