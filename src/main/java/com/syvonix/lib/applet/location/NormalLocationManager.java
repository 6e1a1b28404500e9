/*
 * Finds a location through the platform LocationManager by trying providers one after another.
 * getLocation checks permission, collects the enabled providers that match a Criteria, puts the
 * best provider first, and hands the list, an empty result holder and the callback to
 * ProviderSearch. ProviderSearch polls each provider for single updates. When the list runs out
 * without a fix, it falls back to the most accurate last known location through the static
 * lastKnownLocation bridge. Each getLocation call gets its own list and result holder, and the
 * manager keeps no state between requests.
 */
package com.syvonix.lib.applet.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.utils.PermissionUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Ref.ObjectRef;

public final class NormalLocationManager {
    @Deprecated
    public static final NormalLocationManager.Companion Companion = new NormalLocationManager.Companion((DefaultConstructorMarker)null);

    @SuppressLint({"MissingPermission"})
    private final Location findLastKnownLocation(Context context) {
        // Returns null when permission is missing, when there is no LocationManager, or when no
        // provider is enabled. Otherwise it returns the most accurate non-null last fix among the
        // enabled providers, or null if none of them has one.
        boolean granted = this.hasLocationPermission(context);
        Location location = null;
        if (!granted) {
            return null;
        }
        Object systemService = context.getSystemService("location");
        LocationManager locationManager = (LocationManager)(!(systemService instanceof LocationManager) ? null : systemService);
        if (locationManager != null) {
            List<String> providers = locationManager.getProviders(true);
            if (providers == null || providers.isEmpty()) {
                return null;
            }
            // Keep the most accurate of the last known fixes.
            for (String provider : providers) {
                Location lastKnownLocation = locationManager.getLastKnownLocation(provider);
                // A smaller getAccuracy value means a tighter radius: with fixes of 30 m and 12 m
                // the 12 m one is kept, and on a tie the earlier provider's fix stays.
                if (lastKnownLocation != null
                        && (location == null || lastKnownLocation.getAccuracy() < location.getAccuracy())) {
                    location = lastKnownLocation;
                }
            }
        }
        return location;
    }

    // Lets ProviderSearch reach the private last-known lookup.
    public static final Location lastKnownLocation(NormalLocationManager manager, Context context) {
        return manager.findLastKnownLocation(context);
    }

    /**
     * Checks the fine and coarse permission names through PermissionUtils; getLocation and
     * findLastKnownLocation both stop early when it returns false.
     */
    private final boolean hasLocationPermission(Context context) {
        return PermissionUtils.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    @SuppressLint({"MissingPermission", "CheckResult"})
    public final void getLocation(@NotNull Context context, boolean enableAltitude, @NotNull LocationCallback callback) {
        // Without permission the callback fails at once, before any system service is touched.
        if (!this.hasLocationPermission(context)) {
            FinAppTrace.d("NormalLocationManager", "getLocation providers location permissions not granted!!!");
            callback.onFailure();
        } else {
            Object systemService = context.getSystemService("location");
            if (!(systemService instanceof LocationManager)) {
                systemService = null;
            }

            LocationManager locationManager = (LocationManager)systemService;
            if (locationManager == null) {
                FinAppTrace.d("NormalLocationManager", "getLocation providers locationManager is null!!!");
                callback.onFailure();
            } else {
                Criteria criteria = new Criteria();
                // setAccuracy(1) is Criteria.ACCURACY_FINE and setPowerRequirement(3) is
                // Criteria.POWER_HIGH. Altitude is required only when enableAltitude is true, and
                // bearing and speed are never required.
                criteria.setAccuracy(1);
                criteria.setAltitudeRequired(enableAltitude);
                criteria.setBearingRequired(false);
                criteria.setCostAllowed(true);
                criteria.setSpeedRequired(false);
                criteria.setPowerRequirement(3);
                // With enabledOnly set to true this may return null; ProviderSearch skips a null
                // or blank name when it reaches it.
                String bestProvider = locationManager.getBestProvider(criteria, true);
                FinAppTrace.d("NormalLocationManager", "getLocation bestProvider : " + bestProvider);
                List providers = locationManager.getProviders(criteria, true);
                FinAppTrace.d("NormalLocationManager", "getLocation providers 1 : " + providers);
                // Reorders the list so the best provider is tried first and appears only once. For
                // example, [network, gps] with gps as best becomes [gps, network], and an empty
                // list becomes just [best].
                if (providers.isEmpty()) {
                    providers.add(bestProvider);
                } else {
                    if (providers.contains(bestProvider)) {
                        providers.remove(bestProvider);
                    }

                    providers.add(0, bestProvider);
                }

                FinAppTrace.d("NormalLocationManager", "getLocation providers 2 : " + providers);
                // One holder per request, shared by ProviderSearch and the interval, listener and
                // completion objects it creates. Its element turning non-null stops the polling
                // and blocks a second delivery from the listener.
                ObjectRef<Location> result = new ObjectRef<>();
                result.element = null;
                // tryNextProvider consumes the list from the front, so the list passed here
                // shrinks as the search advances.
                new ProviderSearch(this, providers, result, context, callback, locationManager).tryNextProvider();
            }
        }

    }

    static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
