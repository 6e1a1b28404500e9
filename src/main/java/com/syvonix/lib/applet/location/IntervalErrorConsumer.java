/*
 * Error handler for ProviderSearch's polling stream: it logs the error message and abandons the
 * current provider by invoking the search again, which moves on to the next provider in the list.
 */
package com.syvonix.lib.applet.location;

import com.syvonix.lib.applet.client.FinAppTrace;

import io.reactivex.functions.Consumer;

final class IntervalErrorConsumer<T> implements Consumer<Throwable> {
    final ProviderSearch search;

    IntervalErrorConsumer(ProviderSearch search) {
        this.search = search;
    }

    @Override
    public final void accept(Throwable it) {
        FinAppTrace.e("NormalLocationManager", "getLocation intervalRange : " + it.getLocalizedMessage());
        this.search.invoke();
    }
}
