package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Carries a title and message for finAppProcess to one listener's showMessage. The service checks
 * both strings for null before building this.
 */
final class MessageAction extends Lambda implements Function1 {
    final FinAppProcess finAppProcess;

    final String title;

    final String message;

    MessageAction(FinAppProcess finAppProcess, String title, String message) {
        super(1);
        this.finAppProcess = finAppProcess;
        this.title = title;
        this.message = message;
    }

    public final void applyTo(@NotNull AppEventListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "$receiver");
        listener.dispatchAppError(this.finAppProcess, this.title, this.message);
    }

    @Override
    public final Object invoke(Object receiver) {
        applyTo((AppEventListener) receiver);
        return Unit.INSTANCE;
    }
}
