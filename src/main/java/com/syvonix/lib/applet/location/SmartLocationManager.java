/*
 * Wraps the SmartLocation library to get one location fix for a caller-supplied LocationCallback
 * within 30 seconds, and also turns a Location into a single address string by reverse geocoding.
 * start stores the callback, registers this object as both location listener and geofence
 * listener, and arms a timer. Whichever of onLocationChanged or the timer runs first stops
 * updates, takes the stored callback and reports to it. Both paths are synchronized on the
 * instance, so each start yields at most one report. Geofence transitions are only logged.
 */
package com.syvonix.lib.applet.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.location.api.GeofenceListener;
import com.syvonix.lib.applet.location.api.LocationListener2;
import com.syvonix.lib.applet.location.api.ReverseGeocodeListener;
import com.syvonix.lib.applet.location.api.SmartLocation;
import com.syvonix.lib.applet.modules.location.api.geofencing.model.GeofenceModel;
import com.syvonix.lib.applet.modules.location.api.geofencing.transition.GeofenceTransition;
import com.syvonix.lib.applet.modules.location.api.providers.impl.ActivityResultLocationProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class SmartLocationManager implements LocationListener2, GeofenceListener {
  @Deprecated
  public static final Companion companion = new Companion(null);

  /**
   * Created anew by each start and handed to SmartLocation as the location provider;
   * onActivityResult forwards results to it, and before the first start it is null, so those
   * results are dropped.
   */
  private ActivityResultLocationProvider activityResultHandler;
  /**
   * Pending timeout from the latest start; disposing it is how a result or stop cancels the
   * failure report.
   */
  private Disposable timeoutDisposable;
  /**
   * Caller awaiting the current request; set by start and swapped to null by whichever of
   * onLocationChanged or the timeout runs first, so the other finds nothing to report to.
   */
  private LocationCallback callback;

  private final Context context;

  /**
   * Reads the library's last known location at construction only to log it; the returned value is
   * not kept.
   */
  public SmartLocationManager(@NotNull Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    this.context = context;
    getCachedLocation();
  }

  /**
   * Maps a geofence transition code to a log word: 1 gives "enter", 2 gives "exit", and any other
   * value, such as 4, falls through to "dwell".
   */
  private final String transitionName(int transitionType) {
    String name;
    if (transitionType == 1) {
      name = "enter";
    } else if (transitionType == 2) {
      name = "exit";
    } else {
      name = "dwell";
    }
    return name;
  }

  /**
   * Reduces a reverse-geocode result to one string built from the first address only, and passes
   * it to the Kotlin function.
   */
  private static final class ReverseGeocodeCallback implements ReverseGeocodeListener {
    final Function1 reversedLocation;

    ReverseGeocodeCallback(Function1 reversedLocation) {
      this.reversedLocation = reversedLocation;
    }

    @Override // com.syvonix.lib.applet.location.api.ReverseGeocodeListener
    public final void onAddressesResolved(Location location, List<Address> list) {
      if (list.size() > 0) {
        Address address = list.get(0);
        StringBuilder sb = new StringBuilder();
        ArrayList addressLines = new ArrayList();
        Intrinsics.checkExpressionValueIsNotNull(address, "result");
        int maxAddressLineIndex = address.getMaxAddressLineIndex();
        // Address lines are indexed 0 through getMaxAddressLineIndex inclusive, so an index of 1
        // with lines "A" and "B" joins to "A, B"; an index of -1 skips the loop and passes on an
        // empty string.
        if (maxAddressLineIndex >= 0) {
          int i = 0;
          while (true) {
            addressLines.add(address.getAddressLine(i));
            if (i == maxAddressLineIndex) {
              break;
            }
            i++;
          }
        }
        sb.append(TextUtils.join(", ", addressLines));
        this.reversedLocation.invoke(sb.toString());
      } else {
        // No matching address is reported as null rather than as an empty string.
        this.reversedLocation.invoke(null);
      }
    }
  }

  private static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }

  /**
   * Called by both timer consumers in start; it runs the timeout handler on the given manager.
   */
  public static final void onTimeout(SmartLocationManager smartLocationManager) {
    smartLocationManager.onLocationUpdatedTimeout();
  }

  public static final Companion getCompanion() {
    return companion;
  }

  /**
   * Returns the library's last known fix, which may be null, and logs its coordinates to six
   * decimals, so a latitude of 1.5 prints as 1.500000.
   */
  private final Location getCachedLocation() {
    SmartLocation.LocationProvider locationProvider = SmartLocation.with(context).location();
    Intrinsics.checkExpressionValueIsNotNull(locationProvider, "SmartLocation.with(context).location()");
    Location location = locationProvider.getLastLocation();
    if (location != null) {
      StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
      Object[] args = {Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude())};
      String format = String.format("[From Cache] Latitude %.6f, Longitude %.6f", Arrays.copyOf(args, args.length));
      Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(format, *args)");
      FinAppTrace.d("SmartLocationManager", format);
    }
    return location;
  }

  /**
   * Timeout path: ends updates and reports failure; the field is cleared before notifying, so a
   * later onLocationChanged sees null and stays silent.
   */
  private final synchronized void onLocationUpdatedTimeout() {
    FinAppTrace.d("SmartLocationManager", "onLocationUpdatedTimeout");
    stopLocationUpdates();
    LocationCallback locationCallback = this.callback;
    this.callback = null;
    if (locationCallback != null) {
      locationCallback.onFailure();
    }
  }

  /**
   * Stops both the location and the geofencing services of the library for this context.
   */
  private final void stopLocationUpdates() {
    SmartLocation.with(this.context).location().stop();
    SmartLocation.with(this.context).geofencing().stop();
  }

  /**
   * Cancels the timer and ends updates; the stored callback is neither cleared nor notified.
   */
  public final void stop() {
    Disposable disposable = this.timeoutDisposable;
    if (disposable != null) {
      disposable.dispose();
    }
    stopLocationUpdates();
  }

  public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent, @Nullable ICallback iCallback) {
    ActivityResultLocationProvider provider = this.activityResultHandler;
    if (provider != null) {
      provider.onActivityResult(requestCode, resultCode, intent);
    }
  }

  /**
   * Cancels the timeout and stops updates, then takes the callback under the lock so the timeout
   * cannot also report; a null location is reported as failure and any other as a result.
   */
  @Override // com.syvonix.lib.applet.location.api.LocationListener2
  public synchronized void onLocationChanged(@Nullable Location location) {
    Disposable disposable = this.timeoutDisposable;
    if (disposable != null) {
      disposable.dispose();
    }
    stopLocationUpdates();
    LocationCallback current = this.callback;
    this.callback = null;
    if (location == null) {
      if (current != null) {
        current.onFailure();
        return;
      }
      return;
    }
    if (current != null) {
      current.onLocationResult(location);
    }
  }

  /**
   * A null location is answered at once with null on the calling thread; otherwise the library
   * resolves it and ReverseGeocodeCallback delivers the string.
   */
  public final void reverseGeocode(@Nullable Location location, @NotNull Function1<? super String, Unit> reversedLocation) {
    Intrinsics.checkParameterIsNotNull(reversedLocation, "reversedLocation");
    if (location == null) {
      reversedLocation.invoke(null);
    } else {
      SmartLocation.with(this.context).geocoding().reverse(location, new ReverseGeocodeCallback(reversedLocation));
    }
  }

  /**
   * Must be called before any result can be reported; it replaces any earlier callback, builds a
   * verbose SmartLocation instance and starts location updates through the new provider with this
   * object as listener.
   */
  public final void start(@NotNull LocationCallback locationCallback) {
    Intrinsics.checkParameterIsNotNull(locationCallback, "callback");
    this.callback = locationCallback;
    this.activityResultHandler = new ActivityResultLocationProvider();
    ActivityResultLocationProvider provider = this.activityResultHandler;
    if (provider != null) {
      provider.setEnabled(true);
    }
    SmartLocation smartLocation = new SmartLocation.Builder(this.context).verbose(true).build();
    smartLocation.location(this.activityResultHandler).start((LocationListener2) this);
    // Registers one geofence with id "1", transition code 1 and radius 500 at fixed coordinates;
    // its transitions reach onGeofenceTransition, which only logs them.
    smartLocation.geofencing().add(new GeofenceModel.Builder("1").setTransition(1).setLatitude(39.47453120000001d).setLongitude(-0.358065799999963d).setRadius(500.0f).build()).start(this);
    // An earlier timer is disposed before a new one is armed, so repeated starts keep only one
    // pending timeout.
    Disposable previousTimeout = this.timeoutDisposable;
    if (previousTimeout != null) {
      previousTimeout.dispose();
    }
    // After 30000 ms the timer runs the timeout; an error from the timer is handled the same way,
    // so both paths end in a failure report if the callback is still set.
    this.timeoutDisposable = Single.timer(30000L, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
      @Override // io.reactivex.functions.Consumer
      public final void accept(Long tick) {
        getCompanion();
        FinAppTrace.e("SmartLocationManager", "onLocationUpdatedTimeoutDisposable");
        SmartLocationManager.onTimeout(SmartLocationManager.this);
      }
    }, new Consumer<Throwable>() {
      @Override // io.reactivex.functions.Consumer
      public final void accept(Throwable throwable) {
        getCompanion();
        Intrinsics.checkExpressionValueIsNotNull(throwable, "it");
        FinAppTrace.e("SmartLocationManager", "onLocationUpdatedTimeoutDisposable " + throwable.getLocalizedMessage());
        SmartLocationManager.onTimeout(SmartLocationManager.this);
      }
    });
  }

  /**
   * Only logs; a null transition logs "Null geofence", and a missing model or Geofence prints the
   * id as "null".
   */
  @Override // com.syvonix.lib.applet.location.api.GeofenceListener
  public void onGeofenceTransition(@Nullable GeofenceTransition transition) {
    String message;
    StringBuilder sb = new StringBuilder();
    if (transition == null) {
      message = "Null geofence";
    } else {
      sb.append("Transition ");
      sb.append(transitionName(transition.getTransitionType()));
      sb.append(" for Geofence with id = ");
      GeofenceModel geofenceModel = transition.getGeofenceModel();
      com.google.android.gms.location.Geofence geofence;
      sb.append((geofenceModel == null || (geofence = geofenceModel.getGeofence()) == null) ? null : geofence.getRequestId());
      message = sb.toString();
    }
    FinAppTrace.d("SmartLocationManager", message);
  }
}
