/*
 * Supplies one shared function that wraps an inflated item View in a new ContactViewHolder.
 * SearchResultAdapter registers it for view type 5, the "contact" results, with the general result
 * layout.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class ContactViewHolderFactory 
extends Lambda<ContactViewHolder> implements Function1<View, ContactViewHolder> {
    public static final ContactViewHolderFactory INSTANCE;

    ContactViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final ContactViewHolder invoke(@NotNull View p1) {
        // Throws with the name p1 when the View is null, so ContactViewHolder never receives null.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new ContactViewHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ContactViewHolder.class);
    }

    /**
     * With getName and getOwner, this describes ContactViewHolder's single-View constructor in JVM
     * descriptor form.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            ContactViewHolderFactory instance = new ContactViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
