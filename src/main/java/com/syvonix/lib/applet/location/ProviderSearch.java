/*
 * Drives the provider-by-provider search for NormalLocationManager and shares its list, result
 * holder, callback and LocationManager with the helper objects it creates. Each step removes the
 * head of the list and polls that provider through an RxJava interval. The interval's completion
 * or error, or a null update, invokes this object again to move on. When the list is empty, the
 * result holder, or failing that the last known location, decides between onLocationResult and
 * onFailure.
 */
package com.syvonix.lib.applet.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.syvonix.lib.applet.client.FinAppTrace;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

final class ProviderSearch extends Lambda implements Function0 {
    final NormalLocationManager owner;
    final List providers;
    final ObjectRef<Location> result;
    final Context context;
    final LocationCallback callback;
    final LocationManager locationManager;

    ProviderSearch(NormalLocationManager owner, List providers, ObjectRef<Location> result, Context context, LocationCallback callback, LocationManager locationManager) {
        super(0);
        this.owner = owner;
        this.providers = providers;
        this.result = result;
        this.context = context;
        this.callback = callback;
        this.locationManager = locationManager;
    }

    @Override
    public Object invoke() {
        this.tryNextProvider();
        return Unit.INSTANCE;
    }

    /**
     * A blank entry recurses straight away, while a real provider resumes the search later from
     * TimeoutAction, IntervalErrorConsumer or SingleUpdateListener.
     */
    public final void tryNextProvider() {
        if (providers.isEmpty()) {
            // A listener may already have stored a fix here; the last known location is consulted
            // only if none is held.
            if (result.element == null) {
                result.element = NormalLocationManager.lastKnownLocation(owner, context);
            }

            FinAppTrace.d("NormalLocationManager", "getLocation providers is empty location : " + result.element);
            Location location = result.element;
            if (location == null) {
                callback.onFailure();
            } else {
                callback.onLocationResult(location);
            }

        } else {
            // Removing the head means each provider is polled once per search. Ticks fall at 0,
            // 500, …, 24 500 ms, so one provider gets about 24.5 s before its interval completes.
            String provider = (String)providers.remove(0);
            // Null or whitespace-only names, such as a null best provider, are skipped without
            // polling.
            if (provider != null && !StringsKt.isBlank((CharSequence)provider) ? false : true) {
                this.tryNextProvider();
            } else {
                // Poll the provider every 500 ms, up to 50 times, until a location arrives.
                Observable.intervalRange(0L, 50L, 0L, 500L, TimeUnit.MILLISECONDS)
                        .takeUntil(new LocationPresentPredicate(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new IntervalConsumer(this, provider), new IntervalErrorConsumer(this), new TimeoutAction(this));
            }

        }
    }
}
