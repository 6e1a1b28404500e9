/*
 * Supplies one shared function that wraps an inflated item View in a new ContactsResultHolder.
 * SearchResultAdapter registers it for view type 7, the "tags" results, with the general result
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

final class TagViewHolderFactory 
extends Lambda<ContactsResultHolder> implements Function1<View, ContactsResultHolder> {
    public static final TagViewHolderFactory INSTANCE;

    TagViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final ContactsResultHolder invoke(@NotNull View p1) {
        // Throws with the name p1 when the View is null.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new ContactsResultHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ContactsResultHolder.class);
    }

    /**
     * With getName and getOwner, this describes ContactsResultHolder's single-View constructor in
     * JVM descriptor form.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            TagViewHolderFactory instance = new TagViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
