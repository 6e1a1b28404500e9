/*
 * Stores the province name from reverse geocoding into GrayVersionManager and logs the stored
 * value; a null name is stored as well and clears any earlier province. The shared INSTANCE is
 * what LocationUpdateCallback passes to reverseGeocode.
 */
package com.syvonix.lib.applet.modules.grayversion;

import com.syvonix.lib.applet.client.FinAppTrace;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class ProvinceUpdater extends Lambda implements Function1 {
    public final void onProvinceResolved(@Nullable String it) {
        GrayVersionManager.setProvince(GrayVersionManager.INSTANCE, it);
        FinAppTrace.d("GrayVersionManager", "reverseLocation : " + GrayVersionManager.accessProvince(GrayVersionManager.INSTANCE));
    }

    @Override
    public Object invoke(Object o) {
        onProvinceResolved((String) o);
        return Unit.INSTANCE;
    }

    public static final ProvinceUpdater INSTANCE = new ProvinceUpdater();

    ProvinceUpdater() {
        super(1);
    }
}
