package com.syvonix.lib.applet.ipc;

import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import r.e0.c.Function0;
import r.e0.d.Lambda;

/**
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
