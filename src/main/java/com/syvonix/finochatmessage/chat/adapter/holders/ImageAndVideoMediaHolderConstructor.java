/*
 * A singleton function object that builds an ImageMessageViewHolder from an inflated view; the
 * factory registers it for view type 1 and calls invoke after inflating the media layout.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class ImageAndVideoMediaHolderConstructor implements Function1<View, ImageMessageViewHolder> {

    public static final ImageAndVideoMediaHolderConstructor INSTANCE = new ImageAndVideoMediaHolderConstructor();

    @Override
    @NotNull
    public final ImageMessageViewHolder invoke(@NotNull View p1) {
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new ImageMessageViewHolder(p1);
    }

    /**
     * getName, getOwner and getSignature describe the wrapped constructor in Kotlin reflection
     * form: the <init> name, the owning class and a JVM descriptor that takes one View and returns
     * void.
     */
    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ImageMessageViewHolder.class);
    }

    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }


    ImageAndVideoMediaHolderConstructor() {
    }
}
