package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Holds no state, so one shared instance serves every dispatch. It calls notifyAllListeners on
 * each listener it is applied to.
 */
final class NotifyAllAction extends Lambda implements Function1 {
    public static final NotifyAllAction INSTANCE = new NotifyAllAction();
    private NotifyAllAction() {
        super(1);
    }

    public final void applyTo(@NotNull AppEventListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "$receiver");
        listener.notifyServiceReady();
    }

    @Override
    public final Object invoke(Object receiver) {
        applyTo((AppEventListener) receiver);
        return Unit.INSTANCE;
    }
}
