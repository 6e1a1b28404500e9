/*
 * Stop condition for runWithProcess: returns true, ending the wait, as soon as the pool holds a
 * process for the name, the same check as ProcessExistsPredicate.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.Predicate;
import kotlin.jvm.internal.Intrinsics;

final class ProcessNullPredicate<T>
        implements Predicate<Long> {
    private final String name;

    ProcessNullPredicate(String name) {
        this.name = name;
    }

    @Override
    public final boolean test(@NotNull Long l) {
        Intrinsics.checkParameterIsNotNull(l, "it");
        return FinAppProcessPool.INSTANCE.getFinAppProcess(this.name) != null;
    }
}
