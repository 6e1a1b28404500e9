/*
 * A Kotlin property-reference object whose name, JVM signature and owner class describe the id
 * getter of BaseImageAndVideoModel, and whose get method reads that id. The single INSTANCE is
 * what ImageAdapter hands to DiffCallback.
 */
package com.syvonix.finochatmessage.convo.adapter;

import com.syvonix.finochatmessage.model.BaseImageAndVideoModel;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.PropertyReference1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty1;

// Property reference to BaseImageAndVideoModel.id, used as the diff key.
final class ModelIdProperty extends PropertyReference1 {
    public static final KProperty1 INSTANCE = new ModelIdProperty();

    public String getName() {
        return "id";
    }

    public String getSignature() {
        return "getId()Ljava/lang/String;";
    }

    public KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(BaseImageAndVideoModel.class);
    }

    /**
     * The argument must be a non-null BaseImageAndVideoModel: any other type fails the cast, and
     * null fails at the getId call.
     */
    public Object get(@Nullable Object model) {
        return ((BaseImageAndVideoModel) model).getId();
    }
}
