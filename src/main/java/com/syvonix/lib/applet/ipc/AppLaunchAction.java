/*
 * Carries a process and an info string, which may be null since notifyAppLaunch allows it. On
 * invocation it hands them to the listener's dispatchAppEvent. The service dispatches it only to
 * the listener whose process id matches.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppLaunchAction extends Lambda implements Function1 {
    final FinAppProcess finAppProcess;

    final String info;

    AppLaunchAction(FinAppProcess finAppProcess, String info) {
        super(1);
        this.finAppProcess = finAppProcess;
        this.info = info;
    }

    public final void applyTo(@NotNull AppEventListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "$receiver");
        listener.dispatchAppEvent(this.finAppProcess, this.info);
    }

    @Override
    public final Object invoke(Object receiver) {
        applyTo((AppEventListener) receiver);
        return Unit.INSTANCE;
    }
}
