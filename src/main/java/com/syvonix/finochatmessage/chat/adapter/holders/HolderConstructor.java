/*
 * Supplies the fallback holder factory. invoke wraps the given view in a new
 * TextMessageViewHolder3, and getName, getOwner and getSignature describe that constructor for
 * Kotlin reflection.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

// Constructor reference to TextMessageViewHolder3, the default holder factory.
final class HolderConstructor implements Function1<View, TextMessageViewHolder3> {
    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(TextMessageViewHolder3.class);
    }

    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    HolderConstructor() {
    }

    @Override
    @NotNull
    public final TextMessageViewHolder3 invoke(@NotNull View p1) {
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new TextMessageViewHolder3(p1);
    }

    /**
     * Single shared instance; MessageHolders.getHolder passes it when no content type is
     * registered for a row.
     */
    public static final HolderConstructor INSTANCE = new HolderConstructor();
}
