/*
 * Stop condition for the splash-state wait: true only when the pool holds a process for the app id
 * and that process reports isSplashActivity.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.Predicate;
import kotlin.jvm.internal.Intrinsics;

final class SplashStatePredicate<T> implements Predicate<Long> {
    private final String appId;

    SplashStatePredicate(String appId) {
        this.appId = appId;
    }

    @Override
    public final boolean test(@NotNull Long l) {
        Intrinsics.checkParameterIsNotNull(l, "it");
        FinAppProcess finAppProcess = FinAppProcessPool.INSTANCE.getFinAppProcess(this.appId);
        return finAppProcess != null && finAppProcess.isSplashActivity();
    }
}
