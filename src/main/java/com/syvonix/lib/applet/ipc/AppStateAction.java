/*
 * Built by sendAppState, it stores a process, an info string and a flag. It passes them to
 * dispatchAppInfoUpdated on the listener it is invoked with, which is only the listener sharing
 * the process id.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppStateAction extends Lambda implements Function1 {
    final FinAppProcess finAppProcess;

    final String finAppInfo;

    final boolean flag;

    AppStateAction(FinAppProcess finAppProcess, String finAppInfo, boolean flag) {
        super(1);
        this.finAppProcess = finAppProcess;
        this.finAppInfo = finAppInfo;
        this.flag = flag;
    }

    public final void applyTo(@NotNull AppEventListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "$receiver");
        // Calls dispatchAppInfoUpdated; the sibling AppUpdateAction is the one that calls
        // dispatchAppStateChanged, so keep the two apart when editing.
        listener.dispatchAppInfoUpdated(this.finAppProcess, this.finAppInfo, this.flag);
    }

    @Override
    public final Object invoke(Object receiver) {
        applyTo((AppEventListener) receiver);
        return Unit.INSTANCE;
    }
}
