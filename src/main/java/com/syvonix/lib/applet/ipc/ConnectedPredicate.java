/*
 * Stop condition for runWhenConnected's polling: a tick ends the stream once serviceConnected is
 * true, and the tick number is only null-checked.
 */
package com.syvonix.lib.applet.ipc;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.Predicate;
import kotlin.jvm.internal.Intrinsics;

final class ConnectedPredicate<T> implements Predicate<Long> {
    public static final ConnectedPredicate INSTANCE = new ConnectedPredicate();

    ConnectedPredicate() {
    }

    @Override
    public final boolean test(@NotNull Long l) {
        Intrinsics.checkParameterIsNotNull(l, "it");
        return FinAppAidlRouter.serviceConnected;
    }
}
