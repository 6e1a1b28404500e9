/*
 * Obtains one device location by racing a SmartLocationManager against a NormalLocationManager,
 * after checking that a location service is on and that location permission is held. Both locators
 * report into wrappers that share the volatile located, normalFailed and smartFailed flags. The
 * first success is forwarded and later ones are dropped, while failure reaches the caller only
 * after both sides have failed. The two managers are created lazily on first use and both work
 * with the Context given to the constructor. stop, onActivityResult and reverseGeocode are passed
 * straight to the smart manager.
 */
package com.syvonix.lib.applet.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.utils.PermissionUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LocationHelper {
    static {
        new Companion(null);
    }

    /**
     * Built on the first getValue through the shared factory singleton, which just calls the
     * NormalLocationManager constructor.
     */
    private final Lazy normalLocationManager = LazyKt.lazy((Function0)NormalLocationManagerFactory.INSTANCE);
    /**
     * Set by whichever locator succeeds first; once it is true, every later result or failure from
     * either side is ignored. The field is volatile so that a write in one locator's callback is
     * visible in the other's.
     */
    private volatile boolean located;
    /**
     * A failure flag is set only while located is false. The side that fails second finds the
     * other flag already set and reports onFailure upward, so the caller hears of failure only
     * after both locators have failed.
     */
    private volatile boolean normalFailed;
    private volatile boolean smartFailed;
    /**
     * Lazy, so the smart manager is not built from the Context until locate, stop,
     * onActivityResult or reverseGeocode first needs it.
     */
    private final Lazy smartLocationManager = LazyKt.lazy((Function0)(new Function0<SmartLocationManager>() {
        @Override
        @NotNull
        public final SmartLocationManager invoke() {
            return new SmartLocationManager(LocationHelper.this.context);
        }
    }));
    private final Context context;

    private final boolean isLocationServiceEnabled(Context context) {
        // getSystemService may give null or an object of another type; both cases become null, so
        // the check below yields false.
        Object systemService = context.getSystemService("location");
        if (!(systemService instanceof LocationManager)) {
            systemService = null;
        }

        LocationManager locationManager = (LocationManager)systemService;
        // The service counts as enabled if either the network or the gps provider is on; other
        // providers are not checked.
        return locationManager != null && (locationManager.isProviderEnabled("network") || locationManager.isProviderEnabled("gps"));
    }

    private final void locateNormal(LocationCallback callback) {
        this.getNormalLocationManager().getLocation(this.context, true, new LocationCallback() {
            @Override
            public void onLocationResult(@NotNull Location location) {
                // First success wins: the flag is flipped before the caller is notified, so a
                // later result from the smart side is dropped.
                if (!located) {
                    located = true;
                    callback.onLocationResult(location);
                    FinAppTrace.d("LocationHelper", "normal location succeed");
                }

            }

            @Override
            public void onFailure() {
                if (!located) {
                    normalFailed = true;
                    FinAppTrace.d("LocationHelper", "normal location failed");
                    // Failure is passed on only if the smart locator has already failed; otherwise
                    // the smart side reports it when it fails.
                    if (smartFailed) {
                        callback.onFailure();
                    }
                }

            }
        });
    }

    private final void locateSmart(LocationCallback callback) {
        this.getSmartLocationManager().start(new LocationCallback() {
            @Override
            public void onLocationResult(@NotNull Location location) {
                if (!located) {
                    located = true;
                    callback.onLocationResult(location);
                    FinAppTrace.d("LocationHelper", "smart location succeed");
                }

            }

            @Override
            public void onFailure() {
                if (!located) {
                    smartFailed = true;
                    FinAppTrace.d("LocationHelper", "smart location failed");
                    if (normalFailed) {
                        callback.onFailure();
                    }
                }

            }
        });
    }

    /**
     * The smart locator is started before the normal one. Both may be in flight at once, and the
     * shared flags decide which outcome reaches the caller.
     */
    public final void locate(LocationCallback callback) {
        this.locateSmart(callback);
        this.locateNormal(callback);
    }

    private final NormalLocationManager getNormalLocationManager() {
        return (NormalLocationManager)this.normalLocationManager.getValue();
    }

    private final SmartLocationManager getSmartLocationManager() {
        return (SmartLocationManager)this.smartLocationManager.getValue();
    }

    /**
     * Only the smart manager is stopped here; nothing is called on the normal manager.
     */
    public final void stop() {
        this.getSmartLocationManager().stop();
    }

    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, @Nullable ICallback callback) {
        this.getSmartLocationManager().onActivityResult(requestCode, resultCode, data, callback);
    }

    public final void reverseGeocode(@Nullable Location location, @NotNull Function1<? super String, Unit> reversedLocation) {
        this.getSmartLocationManager().reverseGeocode(location, reversedLocation);
    }

    public final void requestLocation(@NotNull LocationCallback callback) {
        // There are three outcomes: with no location service, the caller gets a toast and then a
        // failure. If permission is already held, locate runs at once. Otherwise permission is
        // requested through the Activity, or the request fails if the Context is not an Activity.
        if (!this.isLocationServiceEnabled(this.context)) {
            // The caller still gets onFailure after the hint.
            Toast.makeText(this.context, R.string.fin_applet_open_location_service_tip, Toast.LENGTH_SHORT).show();
            callback.onFailure();
        } else if (PermissionUtils.isPermissionGranted(this.context, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
            this.locate(callback);
        } else {
            Context currentContext = this.context;
            if (currentContext instanceof Activity) {
                // The first function starts locate, and the Activity lambda calls
                // PermissionUtils.onPermissionDenied. FailureAction and DenyAction both end in
                // callback.onFailure.
                PermissionUtils.checkPermissions((Activity)currentContext, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, new Function0() {
                    @Override
                    public Object invoke() {
                        this.locateNow();
                        return Unit.INSTANCE;
                    }

                    public final void locateNow() {
                        locate(callback);
                    }
                }, null, activity -> {
                    PermissionUtils.onPermissionDenied(activity);
                    return Unit.INSTANCE;
                }, new FailureAction(callback), new DenyAction(callback));
            } else {
                // There is no Activity to pass to checkPermissions, so the request fails at once.
                callback.onFailure();
            }
        }

    }

    /**
     * The context is kept for the helper's lifetime and used by both managers; it must be an
     * Activity for the permission-request path to run.
     */
    public LocationHelper(@NotNull Context context) {
        super();
        this.context = context;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
