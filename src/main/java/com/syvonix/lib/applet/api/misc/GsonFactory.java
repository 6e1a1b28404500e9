/*
 * Supplies a default Gson to the lazy holder in AppletNavigateModuleHandler; the shared INSTANCE
 * makes a new Gson on every invoke.
 */
package com.syvonix.lib.applet.api.misc;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GsonFactory extends Lambda<Gson> implements Function0<Gson> {
    public static final GsonFactory INSTANCE = new GsonFactory();
    GsonFactory() {
        super(0);
    }

    @Override
    @NotNull
    public final Gson invoke() {
        return new Gson();
    }
}
