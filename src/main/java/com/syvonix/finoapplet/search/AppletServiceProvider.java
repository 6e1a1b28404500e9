package com.syvonix.finoapplet.search;

import com.syvonix.finoapplet.finoappletapi.AppletService;

import r.e0.c.Function0;
import r.e0.d.Lambda;

/**
 * Lazy initializer for AppletViewModel's AppletService.
 */
final class AppletServiceProvider extends Lambda<AppletService> implements Function0<AppletService> {
    public static final AppletServiceProvider INSTANCE = new AppletServiceProvider();

    AppletServiceProvider() {
        super(0);
    }

    @Override
    public final AppletService invoke() {
        // Runs once per AppletViewModel; the Lazy keeps the result.
        return m.a.a.a.d.a.b().a(AppletService.class);
    }
}
