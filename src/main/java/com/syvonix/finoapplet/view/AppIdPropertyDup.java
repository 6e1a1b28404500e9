/*
 * Describes Applet's appId property as a Kotlin property reference, reading it through getAppId
 * and exposing the name, owner class and getter descriptor that Kotlin reflection asks for.
 */
package com.syvonix.finoapplet.view;

import com.syvonix.finoapplet.finoappletapi.Applet;

import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.PropertyReference1;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty1;

final class AppIdPropertyDup extends PropertyReference1 {
    public static final KProperty1 APP_ID = new AppIdPropertyDup();

    @Override
    @Nullable
    public Object get(@Nullable Object receiver) {
        // The cast fails for any receiver other than an Applet, and null gives
        // NullPointerException.
        return ((Applet) receiver).getAppId();
    }

    @Override
    public String getName() {
        return "appId";
    }

    @Override
    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(Applet.class);
    }

    @Override
    public String getSignature() {
        // The descriptor reads as a no-argument getAppId that returns a String.
        return "getAppId()Ljava/lang/String;";
    }
}
