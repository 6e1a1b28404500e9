/*
 * Supplies one shared function that wraps an inflated item View in a new CommonViewHolder.
 * SearchResultAdapter registers it for view type 0, which getViewType returns for any result type
 * it does not list, using the general result layout.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class DefaultResultViewHolderFactory 
extends Lambda<CommonViewHolder> implements Function1<View, CommonViewHolder> {
    public static final DefaultResultViewHolderFactory INSTANCE;

    DefaultResultViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final CommonViewHolder invoke(@NotNull View p1) {
        // Throws with the name p1 when the View is null.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new CommonViewHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(CommonViewHolder.class);
    }

    /**
     * Along with getName and getOwner, this names CommonViewHolder's single-View constructor.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            DefaultResultViewHolderFactory instance = new DefaultResultViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
