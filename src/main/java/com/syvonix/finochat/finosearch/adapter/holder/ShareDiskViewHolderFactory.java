/*
 * Supplies one shared function that wraps an inflated item View in a new ShareDiskHolder.
 * SearchResultAdapter registers it for view type 12, the "shareDisk" results, with the
 * item_search_share_disk layout.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

final class ShareDiskViewHolderFactory 
extends Lambda<ShareDiskHolder> implements Function1<View, ShareDiskHolder> {
    public static final ShareDiskViewHolderFactory INSTANCE;

    ShareDiskViewHolderFactory() {
        super(1);
    }

    @Override
    @NotNull
    public final ShareDiskHolder invoke(@NotNull View p1) {
        // Throws with the name p1 when the View is null.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        return new ShareDiskHolder(p1);
    }

    public final String getName() {
        return "<init>";
    }

    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(ShareDiskHolder.class);
    }

    /**
     * With getName and getOwner, this describes ShareDiskHolder's single-View constructor in JVM
     * descriptor form.
     */
    public final String getSignature() {
        return "<init>(Landroid/view/View;)V";
    }

    /** Static initializer for implementation object. */
    static {
        {
            ShareDiskViewHolderFactory instance = new ShareDiskViewHolderFactory();
            INSTANCE = instance;
        }
    }
}
