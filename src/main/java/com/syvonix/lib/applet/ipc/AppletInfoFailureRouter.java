/*
 * Step one of notifyAppletInfoFailure: runWithProcess hands it the resolved FinAppProcess, and it
 * forwards that process with the stored title and message to dispatchAppletInfoFailure, which
 * waits for the service connection.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppletInfoFailureRouter extends Lambda implements Function1 {
    private final String title;
    private final String message;

    AppletInfoFailureRouter(String title, String message) {
        super(1);
        this.title = title;
        this.message = message;
    }

    public final void notifyAppletInfoFailure(@NotNull FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        FinAppAidlRouter.INSTANCE.dispatchAppletInfoFailure(finAppProcess, this.title, this.message);
    }

    @Override
    public Object invoke(Object process) {
        this.notifyAppletInfoFailure((FinAppProcess) process);
        return Unit.INSTANCE;
    }
}
