/*
 * Holds the navigate-back param while runWithProcess resolves the app's process, then forwards
 * both to FinAppAidlRouter.navigateBack, which queues NavigateBackAction behind the connection
 * wait.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NavigateBackRouter extends Lambda implements Function1 {
    private final String param;

    NavigateBackRouter(String param) {
        super(1);
        this.param = param;
    }

    public final void navigateBackTo(@NotNull FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        FinAppAidlRouter.INSTANCE.navigateBack(finAppProcess, this.param);
    }

    @Override
    public Object invoke(Object process) {
        this.navigateBackTo((FinAppProcess) process);
        return Unit.INSTANCE;
    }
}
