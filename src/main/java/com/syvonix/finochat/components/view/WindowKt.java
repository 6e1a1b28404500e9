/*
 * Turns a window's dim-behind mode and its own alpha on or off. Each call changes the window's
 * layout parameters and then writes them back so the window manager applies the change.
 */
package com.syvonix.finochat.components.view;

import android.view.Window;
import android.view.WindowManager;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class WindowKt {

    public static final void clearDarkBackground(@NotNull Window window) {
        Intrinsics.checkParameterIsNotNull(window, "$this$clearDarkBackground");
        // Alpha 1.0 makes the window fully opaque again. Without the setAttributes call below,
        // changes to the returned parameters would not reach the window.
        window.getAttributes().alpha = 1.0F;
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(window.getAttributes());
    }

    public static final void darkenBackground(@NotNull Window window, float alpha) {
        Intrinsics.checkParameterIsNotNull(window, "$this$darkenBackground");
        // The caller's alpha, between 0 and 1, becomes the window's own opacity, so 0.5f makes it
        // half transparent, while the dim flag dims whatever lies behind it.
        window.getAttributes().alpha = alpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(window.getAttributes());
    }

}
