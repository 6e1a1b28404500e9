/*
 * Supplies one shared function that wraps an inflated item View in a new MessageViewHolder.
 * SearchResultAdapter registers it last for view type 3, so it serves the "message" results, with
 * the general result layout.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class MessageViewHolderFactory 
extends Lambda<MessageViewHolder> implements Function1<View, MessageViewHolder> {
    public static final MessageViewHolderFactory INSTANCE;

    MessageViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final MessageViewHolder invoke(@NotNull View p1) {
        // Throws with the name p1 when the View is null.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new MessageViewHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(MessageViewHolder.class);
    }

    /**
     * With getName and getOwner, this names MessageViewHolder's single-View constructor in JVM
     * descriptor form.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            MessageViewHolderFactory instance = new MessageViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
