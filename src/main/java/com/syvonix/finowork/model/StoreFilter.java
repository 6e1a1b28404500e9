/*
 * Holds two StoreResp lists, one kept under application and one under applet. The constructor sets
 * both lists once, and the getters return those same list objects.
 */
package com.syvonix.finowork.model;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StoreFilter {
    @NotNull
    private final ArrayList<StoreResp> application;
    @NotNull
    private final ArrayList<StoreResp> applet;

    @NotNull
    public final ArrayList<StoreResp> getApplication() {
        return this.application;
    }

    @NotNull
    public final ArrayList<StoreResp> getApplet() {
        return this.applet;
    }

    public StoreFilter() {
        // Mask 3 has both bits set, so both null arguments are replaced by new empty lists before
        // the null checks in the two-list constructor run.
        this(null, null, 3, null);
    }

    public StoreFilter(@org.jetbrains.annotations.NotNull() ArrayList<StoreResp> application, @org.jetbrains.annotations.NotNull() ArrayList<StoreResp> applet) {
        super();
        // A null list throws here, so neither field is ever null once an instance exists.
        Intrinsics.checkParameterIsNotNull(application, "application");
        Intrinsics.checkParameterIsNotNull(applet, "applet");
        this.application = application;
        this.applet = applet;
    }

    // Each bit set in defaultsMask replaces the matching argument with an empty list
    public StoreFilter(ArrayList<StoreResp> application, ArrayList<StoreResp> applet, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? new ArrayList<StoreResp>() : application, (defaultsMask & 2) != 0 ? new ArrayList<StoreResp>() : applet);
    }
}
