/*
 * Receives the one-shot update requested on each polling tick, stores the first non-null fix in
 * the shared result holder and notifies the caller. A null location abandons the current provider
 * by invoking the search again. The provider and status callbacks only log.
 */
package com.syvonix.lib.applet.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.syvonix.lib.applet.client.FinAppTrace;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class SingleUpdateListener implements LocationListener {
    final IntervalConsumer consumer;

    SingleUpdateListener(IntervalConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public void onLocationChanged(@Nullable Location location) {
        // A null fix moves the search on to the next provider straight away.
        if (location == null) {
            this.consumer.search.invoke();
        } else {
            ProviderSearch search = this.consumer.search;
            ObjectRef<Location> result = search.result;
            // Several ticks can each register a listener, so several fixes may arrive; only the
            // first is stored and reported, and storing it makes LocationPresentPredicate end the
            // polling.
            if (result.element == null) {
                result.element = location;
                search.callback.onLocationResult(location);
                FinAppTrace.d("NormalLocationManager", "getLocation onLocationChanged callback : " + location);
            }
        }

    }

    @Override
    public void onProviderDisabled(@Nullable String provider) {
        FinAppTrace.d("NormalLocationManager", "getLocation onProviderDisabled callback : " + provider);
    }

    @Override
    public void onProviderEnabled(@Nullable String provider) {
        FinAppTrace.d("NormalLocationManager", "getLocation onProviderEnabled callback : " + provider);
    }

    @Override
    public void onStatusChanged(@Nullable String provider, int status, @Nullable Bundle extras) {
        FinAppTrace.d("NormalLocationManager", "getLocation onStatusChanged callback : " + provider + ", " + status);
    }
}
