/*
 * Activity helpers: one tells whether an activity is the base of its task by comparing class
 * names, and one guesses whether the soft keyboard is open from the window's visible frame.
 */
package com.syvonix.finochat.components.content;

import android.app.Activity;
import android.content.ComponentName;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Window;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ActivityKt {
    public static final boolean isBaseActivity(@NotNull Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "$this$isBaseActivity");
        // ContextKt supplies the task's base component; if that is null, the comparison is null
        // against the class name and returns false.
        ComponentName baseActivity = ContextKt.getBaseActivity(activity);
        // The comparison uses the full class name, so a subclass of the base activity does not
        // match.
        return Intrinsics.areEqual(baseActivity != null ? baseActivity.getClassName() : null, activity.getClass().getName());
    }

    public static final boolean isSoftShowing(@NotNull Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "$this$isSoftShowing");
        Resources resources = activity.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        // The full display height serves as the reference bottom edge.
        int heightPixels = resources.getDisplayMetrics().heightPixels;
        Rect rect = new Rect();
        Window window = activity.getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        // For example, a height of 2000 with a visible frame bottom of 1200 leaves a gap of 800,
        // so this returns true.
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // The keyboard counts as shown when the visible frame ends above the screen bottom.
        return (heightPixels - rect.bottom) - 0 != 0;
    }
}
