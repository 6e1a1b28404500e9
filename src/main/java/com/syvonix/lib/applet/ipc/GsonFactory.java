package com.syvonix.lib.applet.ipc;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Creates the single Gson behind getGson; the lazy wrapper calls it only once, on first access.
 * Builds a plain default Gson for AppletIpcBinder's lazy field.
 */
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
