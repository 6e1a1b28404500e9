/*
 * Supplies one shared function that wraps an inflated item View in a new NetdiskViewHolder.
 * SearchResultAdapter registers it for view type 11, the "netdisk" results, with the space layout.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class SpaceViewHolderFactory 
extends Lambda<NetdiskViewHolder> implements Function1<View, NetdiskViewHolder> {
    public static final SpaceViewHolderFactory INSTANCE;

    SpaceViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final NetdiskViewHolder invoke(@NotNull View p1) {
        // Throws with the name p1 when the View is null.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new NetdiskViewHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(NetdiskViewHolder.class);
    }

    /**
     * Along with getName and getOwner, this names NetdiskViewHolder's constructor taking one View.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            SpaceViewHolderFactory instance = new SpaceViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
