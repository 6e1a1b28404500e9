/*
 * Stop condition for preloadApplet's first wait: a tick ends polling once the process pool has an
 * entry for the app id, and the tick value is ignored.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.Predicate;
import kotlin.jvm.internal.Intrinsics;

final class ProcessExistsPredicate<T> implements Predicate<Long> {
    private final String appId;

    ProcessExistsPredicate(String appId) {
        this.appId = appId;
    }

    @Override
    public final boolean test(@NotNull Long l) {
        Intrinsics.checkParameterIsNotNull(l, "it");
        return FinAppProcessPool.INSTANCE.getFinAppProcess(this.appId) != null;
    }
}
