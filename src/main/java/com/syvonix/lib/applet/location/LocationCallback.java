/*
 * Result sink shared by the locators: a Location on success, or a failure that carries no detail.
 */
package com.syvonix.lib.applet.location;

import android.location.Location;

import org.jetbrains.annotations.NotNull;

public interface LocationCallback {
    void onLocationResult(@NotNull Location location);

    void onFailure();
}
