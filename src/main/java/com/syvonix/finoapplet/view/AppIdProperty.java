package com.syvonix.finoapplet.view;

import com.syvonix.finoapplet.finoappletapi.Applet;

import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.Nullable;

import r.e0.d.v_2;
import r.i0.e;
import r.i0.l_2;

/**
 * Property reference for Applet's appId, readable through get, with name "appId".
 */
final class AppIdProperty extends v_2 {
    public static final l_2 APP_ID = new AppIdProperty();

    @Override
    @Nullable
    public Object get(@Nullable Object obj) {
        // The receiver must be an Applet: another type throws ClassCastException, and null throws
        // NullPointerException.
        return ((Applet) obj).getAppId();
    }

    @Override
    public String getName() {
        return "appId";
    }

    @Override
    public e getOwner() {
        return Reflection.a(Applet.class);
    }

    @Override
    public String getSignature() {
        // JVM descriptor of the getter: no arguments, returns String.
        return "getAppId()Ljava/lang/String;";
    }
}
