/*
 * Logs, under the TurnOrderViewModel tag, an error from the group request in refreshOnlineStatus,
 * after doOnError there has already pushed an empty group list.
 */
package com.syvonix.finocustomerservice.orders.transorder;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class GroupOnlineErrorLogger implements Consumer<Throwable> {
    public static final GroupOnlineErrorLogger INSTANCE = new GroupOnlineErrorLogger();

    @Override
    public final void accept(Throwable it) {
        Log.Companion log = Log.Companion;
        log.e("TurnOrderViewModel", "fetchGroupOnline", it);
    }
}
