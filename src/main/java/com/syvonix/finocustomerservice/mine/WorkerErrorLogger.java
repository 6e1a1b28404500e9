/*
 * Error consumer for the worker fetch in EmployeeViewModel: it logs the throwable under the tag
 * "fetchWorker" and does nothing else, so the subject receives no new value.
 */
package com.syvonix.finocustomerservice.mine;

import com.syvonix.finochat.utils.Log;

final class WorkerErrorLogger<T extends java.lang.Object> implements io.reactivex.functions.Consumer<java.lang.Throwable> {
    public static final com.syvonix.finocustomerservice.mine.WorkerErrorLogger instance = new WorkerErrorLogger<>();
    
    @java.lang.Override()
    public final void accept(java.lang.Throwable it) {
        Log.Companion companion = Log.Companion;
        companion.e("fetchWorker", "err", it);
    }
    
    WorkerErrorLogger() {
        super();
    }
}
