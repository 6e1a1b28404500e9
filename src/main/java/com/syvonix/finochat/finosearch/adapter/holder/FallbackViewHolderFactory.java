/*
 * Supplies one shared function that wraps an inflated item View in a new ConversationViewHolder.
 * SearchResultAdapter's defaultViewType pairs it with the general result layout for view-type keys
 * that have no registered entry.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class FallbackViewHolderFactory 
extends Lambda<ConversationViewHolder> implements Function1<View, ConversationViewHolder> {
    public static final FallbackViewHolderFactory INSTANCE;

    FallbackViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final ConversationViewHolder invoke(@NotNull View p1) {
        // Throws with the name p1 when the View is null, so the fallback path fails early on a
        // missing view.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new ConversationViewHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ConversationViewHolder.class);
    }

    /**
     * Along with getName and getOwner, this describes ConversationViewHolder's constructor taking
     * one View.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            FallbackViewHolderFactory instance = new FallbackViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
