package com.syvonix.finochat.repository.netdisk;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class NetdiskService$reportTrace$2<T> implements Consumer<Throwable> {

    public static final NetdiskService$reportTrace$2 INSTANCE = new NetdiskService$reportTrace$2<>();

    NetdiskService$reportTrace$2() {
    }

    @Override
    public final void accept(Throwable it) {
        // Trace failures are only logged. They are never shown to the user or retried.
        Log.Companion.e("NetdiskService", "reportTrace", it);
    }
}
