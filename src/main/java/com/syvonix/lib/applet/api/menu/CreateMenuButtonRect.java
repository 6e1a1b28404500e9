/*
 * A zero-argument Kotlin function that captures an Activity and builds a new MenuButtonRect for it
 * on each invoke.
 */
package com.syvonix.lib.applet.api.menu;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CreateMenuButtonRect extends Lambda<MenuButtonRect> implements Function0<MenuButtonRect> {
    final Activity activity;

    CreateMenuButtonRect(Activity activity) {
        // Arity zero tells Kotlin's Lambda base this function takes no arguments, matching
        // Function0.
        super(0);
        this.activity = activity;
    }

    @Override
    @NotNull
    public final MenuButtonRect invoke() {
        return new MenuButtonRect(activity);
    }
}
