/*
 * A single reusable function object that builds a FileMessageHolder from an inflated row view.
 * ResultHolderFactory registers INSTANCE for view type 1 and calls invoke with the inflated file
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

final class FileHolderConstructor implements Function1<View, FileMessageHolder> {
    public static final FileHolderConstructor INSTANCE = new FileHolderConstructor();

    @Override
    @NotNull
    public final FileMessageHolder invoke(@NotNull View view) {
        Intrinsics.checkParameterIsNotNull(view, "p1");
        return new FileMessageHolder(view);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(FileMessageHolder.class);
    }

    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    FileHolderConstructor() {
    }
}
