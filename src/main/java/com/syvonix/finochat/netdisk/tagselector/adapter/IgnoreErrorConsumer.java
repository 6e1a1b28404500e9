/*
 * Error handler that discards every throwable; FriendSelectAdapter.loadFriends uses it, so
 * failures there go unreported.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import io.reactivex.functions.Consumer;

final class IgnoreErrorConsumer<T> implements Consumer<Throwable> {
    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    @Override
    public final void accept(Throwable th) {
    }
}
