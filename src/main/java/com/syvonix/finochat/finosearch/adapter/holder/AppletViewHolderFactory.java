/*
 * Supplies one shared function that wraps an inflated item View in a new AppletTitleViewHolder.
 * SearchResultAdapter registers it for view type 8, the "applet" results, with the applet layout.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class AppletViewHolderFactory 
extends Lambda<AppletTitleViewHolder> implements Function1<View, AppletTitleViewHolder> {
    public static final AppletViewHolderFactory INSTANCE;

    AppletViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final AppletTitleViewHolder invoke(@NotNull View p1) {
        // Throws with the name p1 when the View is null, before any holder is built.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new AppletTitleViewHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(AppletTitleViewHolder.class);
    }

    /**
     * With getName and getOwner, this names the target as AppletTitleViewHolder's single-View
     * constructor, using the JVM constructor name and descriptor.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            AppletViewHolderFactory instance = new AppletViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
