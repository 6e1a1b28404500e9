/*
 * Bridges notifyAppletInfoSuccess to dispatchAppletInfoSuccess: runWithProcess resolves the
 * process by app id, possibly after waiting, and this object then forwards it with the stored info
 * string and update flag.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppletInfoSuccessRouter extends Lambda implements Function1 {
    private final String info;
    private final boolean isUpdate;

    AppletInfoSuccessRouter(String info, boolean isUpdate) {
        super(1);
        this.info = info;
        this.isUpdate = isUpdate;
    }

    public final void notifyAppletInfoSuccess(@NotNull FinAppProcess finAppProcess) {
        Intrinsics.checkParameterIsNotNull(finAppProcess, "finAppProcess");
        FinAppAidlRouter.INSTANCE.dispatchAppletInfoSuccess(finAppProcess, this.info,
                this.isUpdate);
    }

    @Override
    public Object invoke(Object process) {
        this.notifyAppletInfoSuccess((FinAppProcess) process);
        return Unit.INSTANCE;
    }
}
