/*
 * Supplies one shared function that wraps an inflated item View in a new ChannelSearchViewHolder.
 * SearchResultAdapter registers it for view type 10, the "channel" results, with the channel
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

final class ChannelViewHolderFactory 
extends Lambda<ChannelSearchViewHolder> implements Function1<View, ChannelSearchViewHolder> {
    public static final ChannelViewHolderFactory INSTANCE;

    ChannelViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final ChannelSearchViewHolder invoke(@NotNull View p1) {
        // Throws with the name p1 when the View is null, so the holder constructor never receives
        // null.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new ChannelSearchViewHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ChannelSearchViewHolder.class);
    }

    /**
     * With getName and getOwner, this names ChannelSearchViewHolder's single-View constructor in
     * JVM descriptor form.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            ChannelViewHolderFactory instance = new ChannelViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
