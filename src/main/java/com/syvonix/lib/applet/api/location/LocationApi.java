/*
 * Answers getLocation with one position fix from LocationHelper, after passing its latitude and
 * longitude through CoordinateTransform.wgs84ToGcj02. Each request builds a new helper and keeps
 * it in locationProvider, where onActivityResult and onDestroy later reach it. Before any request,
 * those two do nothing beyond the base calls. The transform is created lazily through
 * CoordinateConverterFactory when the first location result arrives. Names other than getLocation
 * get no callback.
 */
package com.syvonix.lib.applet.api.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.location.Coordinate;
import com.syvonix.lib.applet.location.CoordinateTransform;
import com.syvonix.lib.applet.location.LocationCallback;
import com.syvonix.lib.applet.location.LocationHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class LocationApi extends BaseApi {
    static final KProperty[] $$delegatedProperties;
    /**
     * Lazily holds one transform for this instance; it is created on first use inside
     * onLocationResult.
     */
    private final Lazy coordinateConverter$delegate = LazyKt.lazy(CoordinateConverterFactory.INSTANCE);
    private LocationHelper locationProvider;

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LocationApi.class), "coordinateConverter",
                "getCoordinateConverter()Lcom/syvonix/lib/applet/modules/location/CoordinateConverter;");
        Reflection.property1(property);
        properties[0] = property;
        $$delegatedProperties = properties;
        new Companion(null);
    }

    public LocationApi(@NotNull Context context) {
        super(context);
    }

    /**
     * The KProperty read here is not used; the value comes from the Lazy alone.
     */
    private final CoordinateTransform getCoordinateConverter() {
        Lazy lazy = this.coordinateConverter$delegate;
        KProperty property = $$delegatedProperties[0];
        return (CoordinateTransform) lazy.getValue();
    }

    private final void requestLocation(final ICallback callback) {
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        // Replaces any earlier helper, so later activity results and onDestroy reach only the
        // latest request's helper.
        this.locationProvider = new LocationHelper(context);
        LocationHelper locationHelper = this.locationProvider;
        if (locationHelper != null) {
            locationHelper.requestLocation(new LocationCallback() {
                @Override
                public void onFailure() {
                    // Any failure the helper reports becomes a plain onFail with no detail.
                    callback.onFail();
                }

                @Override
                public void onLocationResult(@NotNull Location location) {
                    Intrinsics.checkParameterIsNotNull(location, "location");
                    try {
                        JSONObject result = new JSONObject();
                        // Only latitude and longitude are converted; the speed, accuracy and
                        // altitude below are copied from Location unchanged.
                        Coordinate coordinate = LocationApi.this.getCoordinateConverter().wgs84ToGcj02(location.getLatitude(), location.getLongitude());
                        result.put("latitude", coordinate.getLatitude());
                        result.put("longitude", coordinate.getLongitude());
                        result.put("speed", location.getSpeed());
                        result.put("accuracy", location.getAccuracy());
                        result.put("altitude", location.getAltitude());
                        // Both of these fields are always answered as 0 and are not derived from
                        // the fix.
                        result.put("verticalAccuracy", 0);
                        result.put("horizontalAccuracy", 0);
                        callback.onSuccess(result);
                    } catch (JSONException e) {
                        // A JSONException while filling the result is logged and turned into
                        // onFail.
                        FinAppTrace.e("RequestLocationModule", "getLocation assemble result exception!");
                        callback.onFail();
                    }
                }
            });
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"getLocation"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Matches by hash and then by equals; getLocation does not read param.
        if (event.hashCode() == -316023509 && event.equals("getLocation")) {
            requestLocation(callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent, @Nullable ICallback callback) {
        // The base handler runs first, and then the latest helper gets the same result.
        super.onActivityResult(requestCode, resultCode, intent, callback);
        LocationHelper locationHelper = this.locationProvider;
        if (locationHelper != null) {
            locationHelper.onActivityResult(requestCode, resultCode, intent, callback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationHelper locationHelper = this.locationProvider;
        if (locationHelper != null) {
            // Stops the helper from the last request, if a request was made.
            locationHelper.stop();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
