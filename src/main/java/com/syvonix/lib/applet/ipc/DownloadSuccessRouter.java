/*
 * Stateless singleton used by reportDownloadSuccess: after runWithProcess has a FinAppProcess for
 * the app id, this router forwards it to notifyDownloadSuccess, which waits for the service
 * connection before the service is called.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DownloadSuccessRouter extends Lambda implements Function1 {
    public static final DownloadSuccessRouter INSTANCE = new DownloadSuccessRouter();

    DownloadSuccessRouter() {
        super(1);
    }

    public final void reportDownloadSuccess(@NotNull FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        FinAppAidlRouter.INSTANCE.notifyDownloadSuccess(finAppProcess);
    }

    @Override
    public Object invoke(Object process) {
        // Unchecked cast; only FinAppProcess arguments are valid.
        reportDownloadSuccess((FinAppProcess) process);
        return Unit.INSTANCE;
    }
}
