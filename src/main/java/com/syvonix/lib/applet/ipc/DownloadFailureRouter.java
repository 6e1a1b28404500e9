/*
 * Shared, stateless first step of reportDownloadFailure: runWithProcess resolves the FinAppProcess
 * for the app id, waiting up to about ten seconds if needed, and this router passes it to
 * notifyDownloadFailure.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DownloadFailureRouter extends Lambda implements Function1 {
    public static final DownloadFailureRouter INSTANCE = new DownloadFailureRouter();

    DownloadFailureRouter() {
        super(1);
    }

    public final void reportDownloadFailure(@NotNull FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        FinAppAidlRouter.INSTANCE.notifyDownloadFailure(finAppProcess);
    }

    @Override
    public Object invoke(Object process) {
        // The argument must be a FinAppProcess, or the cast fails.
        reportDownloadFailure((FinAppProcess) process);
        return Unit.INSTANCE;
    }
}
