/*
 * Describes UploadFile's id property as a Kotlin property reference. Code that takes a KProperty1
 * can read an UploadFile's id through the shared INSTANCE.
 */
package com.syvonix.finochat.netdisk.adapter;

import com.syvonix.finochat.model.space.UploadFile;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty1;

final class UploadFileIdProperty extends PropertyReference1 {

    public static final KProperty1 INSTANCE = (KProperty1) (new UploadFileIdProperty());

    @Nullable
    public Object get(@Nullable Object receiver) {
        // The receiver must be an UploadFile; any other object throws ClassCastException.
        return ((UploadFile) receiver).getId();
    }

    public String getName() {
        return "id";
    }

    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(UploadFile.class);
    }

    public String getSignature() {
        // This is the getter's JVM signature: it takes no arguments and returns a String.
        return "getId()Ljava/lang/String;";
    }

    UploadFileIdProperty() {
    }
}
