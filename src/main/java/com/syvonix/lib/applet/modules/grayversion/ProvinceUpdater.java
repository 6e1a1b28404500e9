package com.syvonix.lib.applet.modules.grayversion;

import com.syvonix.lib.applet.client.FinAppTrace;

import org.jetbrains.annotations.Nullable;

import r.e0.c.Function1;
import r.e0.d.Lambda;
import r.Unit;

/**
 * Stores the reverse-geocoded province on the manager; a null result overwrites any earlier value.
 */
final class ProvinceUpdater extends Lambda implements Function1 {
    public final void onProvinceResolved(@Nullable String it) {
        GrayVersionManager.setProvince(GrayVersionManager.INSTANCE, it);
        FinAppTrace.d("GrayVersionManager", "reverseLocation : " + GrayVersionManager.accessProvince(GrayVersionManager.INSTANCE));
    }

    @Override
    public Object invoke(Object o) {
        // Any argument that is not a String throws ClassCastException here.
        onProvinceResolved((String) o);
        return Unit.a;
    }

    public static final ProvinceUpdater INSTANCE = new ProvinceUpdater();

    ProvinceUpdater() {
        super(1);
    }
}
