/*
 * Holds a process and an app-info string and passes them to dispatchAppInfoLoaded on the listener
 * it is invoked with. notifyAppInfo dispatches it with a null target, so it reaches every
 * registered listener rather than only the matching one.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppInfoAction extends Lambda implements Function1 {
    final FinAppProcess finAppProcess;

    final String appInfo;

    AppInfoAction(FinAppProcess finAppProcess, String appInfo) {
        super(1);
        this.finAppProcess = finAppProcess;
        this.appInfo = appInfo;
    }

    public final void applyTo(@NotNull AppEventListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "$receiver");
        listener.dispatchAppInfoLoaded(this.finAppProcess, this.appInfo);
    }

    @Override
    public final Object invoke(Object receiver) {
        applyTo((AppEventListener) receiver);
        return Unit.INSTANCE;
    }
}
