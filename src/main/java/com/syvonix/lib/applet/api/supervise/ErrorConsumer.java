/*
 * Turns an RxJava error into a bare onFail on the bridge callback; the Throwable is dropped, so
 * the caller gets no error detail.
 */
package com.syvonix.lib.applet.api.supervise;

import com.syvonix.lib.applet.interfaces.ICallback;

import io.reactivex.functions.Consumer;

final class ErrorConsumer<T> implements Consumer<Throwable> {
    final ICallback callback;

    ErrorConsumer(ICallback iCallback) {
        this.callback = iCallback;
    }

    @Override
    public final void accept(Throwable th) {
        this.callback.onFail();
    }
}
