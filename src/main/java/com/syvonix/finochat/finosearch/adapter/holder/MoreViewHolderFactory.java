/*
 * Supplies one shared function that wraps an inflated item View in a new MoreCatalogHolder.
 * SearchResultAdapter registers it for view type -1, the "more" results, with the on-more layout.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class MoreViewHolderFactory 
extends Lambda<MoreCatalogHolder> implements Function1<View, MoreCatalogHolder> {
    public static final MoreViewHolderFactory INSTANCE;

    MoreViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final MoreCatalogHolder invoke(@NotNull View p1) {
        // Throws with the name p1 when the View is null.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new MoreCatalogHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(MoreCatalogHolder.class);
    }

    /**
     * Along with getName and getOwner, this describes MoreCatalogHolder's constructor taking one
     * View.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            MoreViewHolderFactory instance = new MoreViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
