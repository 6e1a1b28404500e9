/*
 * Shared Rx error callback that swallows every Throwable, for subscriptions whose failures need no
 * handling.
 */
package com.syvonix.finochat.netdisk.securityWall;

import io.reactivex.functions.Consumer;

final class IgnoreErrorConsumer<T> implements Consumer<Throwable> {
    public static final IgnoreErrorConsumer INSTANCE;

    static {
        IgnoreErrorConsumer ec = new IgnoreErrorConsumer();
        INSTANCE = ec;
    }

    @Override
    public final void accept(Throwable throwable) {
    }
}
