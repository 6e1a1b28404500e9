/*
 * Built by notifyAppUpdate, it stores a process, an info string and a flag. It passes them to
 * dispatchAppStateChanged on the listener whose process id matches the target.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppUpdateAction extends Lambda implements Function1 {
    final FinAppProcess finAppProcess;

    final String appInfo;

    final boolean flag;

    AppUpdateAction(FinAppProcess finAppProcess, String appInfo, boolean flag) {
        super(1);
        this.finAppProcess = finAppProcess;
        this.appInfo = appInfo;
        this.flag = flag;
    }

    public final void applyTo(@NotNull AppEventListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "$receiver");
        // Calls dispatchAppStateChanged; AppStateAction, not this class, is the one that calls
        // dispatchAppInfoUpdated.
        listener.dispatchAppStateChanged(this.finAppProcess, this.appInfo, this.flag);
    }

    @Override
    public final Object invoke(Object receiver) {
        applyTo((AppEventListener) receiver);
        return Unit.INSTANCE;
    }
}
