/*
 * Supplies one shared function that wraps an inflated item View in a new AppletViewHolder.
 * SearchResultAdapter registers it for view type 9, the "applet_all" results, with the applet
 * detail layout.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class AppletDetailViewHolderFactory 
extends Lambda<AppletViewHolder> implements Function1<View, AppletViewHolder> {
    public static final AppletDetailViewHolderFactory INSTANCE;

    AppletDetailViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final AppletViewHolder invoke(@NotNull View p1) {
        // Throws with the name p1 when the View is null, so the holder constructor never receives
        // null.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new AppletViewHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(AppletViewHolder.class);
    }

    /**
     * Together with getName and getOwner, this describes AppletViewHolder's constructor that takes
     * one View, in JVM descriptor form.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            AppletDetailViewHolderFactory instance = new AppletDetailViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
