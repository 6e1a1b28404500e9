/*
 * Supplies one shared function that wraps an inflated item View in a new KnowledgeViewHolder.
 * SearchResultAdapter registers it for view type 6, the "knowledge_base" results, with the
 * knowledge layout.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class KnowledgeViewHolderFactory 
extends Lambda<KnowledgeViewHolder> implements Function1<View, KnowledgeViewHolder> {
    public static final KnowledgeViewHolderFactory INSTANCE;

    KnowledgeViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final KnowledgeViewHolder invoke(@NotNull View p1) {
        // Throws with the name p1 when the View is null, before the holder is built.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new KnowledgeViewHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(KnowledgeViewHolder.class);
    }

    /**
     * Together with getName and getOwner, this describes KnowledgeViewHolder's constructor taking
     * one View.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            KnowledgeViewHolderFactory instance = new KnowledgeViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
