/*
 * Shared Rx error callback that logs each Throwable's localized message at error level under the
 * SecurityWallFragment tag; a null Throwable fails the non-null check first.
 */
package com.syvonix.finochat.netdisk.securityWall;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

import kotlin.jvm.internal.Intrinsics;

final class LogErrorConsumer<T> implements Consumer<Throwable> {
    public static final LogErrorConsumer INSTANCE;

    static {
        LogErrorConsumer ec = new LogErrorConsumer();
        INSTANCE = ec;
    }

    @Override
    public final void accept(Throwable it) {
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        Log.e("SecurityWallFragment", it.getLocalizedMessage());
    }
}
