/*
 * Starts one location request for GrayVersionManager when run, either through execute or as a
 * Kotlin Function0 through invoke. Each run creates a new LocationHelper on the Application,
 * stores it in the manager's static field, reads it back and starts locating with a new
 * LocationUpdateCallback.
 */
package com.syvonix.lib.applet.modules.grayversion;

import android.app.Application;

import com.syvonix.lib.applet.location.LocationHelper;
import com.syvonix.lib.applet.client.FinAppClient;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class LocationStarter extends Lambda implements Function0 {

    public final void execute() {
        GrayVersionManager grayVersionManager = GrayVersionManager.INSTANCE;
        Application app = FinAppClient.INSTANCE.getApplication$finapplet_release();
        if (app == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // Replacing the stored helper means later steps, such as reverse geocoding in
        // LocationUpdateCallback, use the helper from the latest run.
        GrayVersionManager.setLocationHelper(grayVersionManager, new LocationHelper(app));
        LocationHelper helper = GrayVersionManager.getLocationHelper(GrayVersionManager.INSTANCE);
        if (helper != null) {
            helper.locate(new LocationUpdateCallback());
        }
    }

    @Override
    public Object invoke() {
        execute();
        return Unit.INSTANCE;
    }

    public static final LocationStarter INSTANCE = new LocationStarter();

    LocationStarter() {
        super(0);
    }
}
