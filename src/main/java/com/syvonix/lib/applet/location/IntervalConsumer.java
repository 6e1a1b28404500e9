/*
 * Runs on each tick of the polling interval that ProviderSearch sets up. It logs the tick number
 * and asks the system LocationManager for one fresh fix from the current provider, delivered to a
 * new SingleUpdateListener.
 */
package com.syvonix.lib.applet.location;

import com.syvonix.lib.applet.client.FinAppTrace;

import io.reactivex.functions.Consumer;

final class IntervalConsumer<T> implements Consumer<Long> {
    final ProviderSearch search;
    final String provider;

    IntervalConsumer(ProviderSearch search, String provider) {
        this.search = search;
        this.provider = provider;
    }

    @Override
    public final void accept(Long it) {
        FinAppTrace.d("NormalLocationManager", "getLocation interval " + it);
        // A null Looper makes the update arrive on the calling thread's looper, which is the main
        // looper because ticks are observed on the main thread.
        this.search.locationManager.requestSingleUpdate(this.provider, new SingleUpdateListener(this), null);
    }
}
