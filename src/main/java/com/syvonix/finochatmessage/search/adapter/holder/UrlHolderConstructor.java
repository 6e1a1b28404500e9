/*
 * A single reusable function object that builds a UrlMessageHolder from an inflated row view.
 * ResultHolderFactory registers INSTANCE for view type 2 and calls invoke with the inflated url
 * layout. getName, getOwner and getSignature describe the target as the holder's View constructor
 * for Kotlin reflection.
 */
package com.syvonix.finochatmessage.search.adapter.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class UrlHolderConstructor implements Function1<View, UrlMessageHolder> {
    public static final UrlHolderConstructor INSTANCE = new UrlHolderConstructor();

    @Override
    @NotNull
    public final UrlMessageHolder invoke(@NotNull View view) {
        Intrinsics.checkParameterIsNotNull(view, "p1");
        return new UrlMessageHolder(view);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(UrlMessageHolder.class);
    }

    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    UrlHolderConstructor() {
    }
}
