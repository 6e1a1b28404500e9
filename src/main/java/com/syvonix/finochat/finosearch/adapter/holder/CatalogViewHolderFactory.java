/*
 * Supplies one shared function that wraps an inflated item View in a new CatalogViewHolder.
 * SearchResultAdapter registers it for view type 1, the "catalog" results, with the catalog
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

final class CatalogViewHolderFactory 
extends Lambda<CatalogViewHolder> implements Function1<View, CatalogViewHolder> {
    public static final CatalogViewHolderFactory INSTANCE;

    CatalogViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final CatalogViewHolder invoke(@NotNull View p1) {
        // Rejects a null View with an exception naming p1, so CatalogViewHolder is always built
        // from a real view.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new CatalogViewHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(CatalogViewHolder.class);
    }

    /**
     * Along with getName and getOwner, this describes CatalogViewHolder's constructor taking one
     * View, in JVM descriptor form.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            CatalogViewHolderFactory instance = new CatalogViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
