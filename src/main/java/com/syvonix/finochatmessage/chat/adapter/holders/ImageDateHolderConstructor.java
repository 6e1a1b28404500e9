/*
 * A singleton function object that turns an inflated view into an ImageAndVideoDateViewHolder; the
 * factory registers it for view type 0, the date header.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class ImageDateHolderConstructor implements Function1<View, ImageAndVideoDateViewHolder> {

    public static final ImageDateHolderConstructor INSTANCE = new ImageDateHolderConstructor();

    @Override
    @NotNull
    public final ImageAndVideoDateViewHolder invoke(@NotNull View p1) {
        // Rejects a null view with an exception naming the parameter p1 before constructing the
        // holder.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new ImageAndVideoDateViewHolder(p1);
    }

    /**
     * Reflection metadata for the wrapped constructor: the name <init>, the owning class, and a
     * descriptor for one View argument returning void.
     */
    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ImageAndVideoDateViewHolder.class);
    }

    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }


    ImageDateHolderConstructor() {
    }
}
