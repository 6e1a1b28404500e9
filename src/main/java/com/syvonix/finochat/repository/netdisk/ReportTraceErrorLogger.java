/*
 * Error consumer for reportTrace that only logs the failure under the NetdiskService tag.
 * Supplying it keeps RxJava from routing an unhandled error to its global handler.
 */
package com.syvonix.finochat.repository.netdisk;

import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

final class ReportTraceErrorLogger<T> implements Consumer<Throwable> {

    public static final ReportTraceErrorLogger INSTANCE = new ReportTraceErrorLogger<>();

    ReportTraceErrorLogger() {
    }

    @Override
    public final void accept(Throwable it) {
        Log.Companion.e("NetdiskService", "reportTrace", it);
    }
}
