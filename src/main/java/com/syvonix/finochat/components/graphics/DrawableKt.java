/*
 * Small drawable helpers: build a left-inset divider, list a layer drawable's layers, configure a
 * new gradient through a block, and tint a drawable on either side of Lollipop.
 */
package com.syvonix.finochat.components.graphics;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DrawableKt {
    @NotNull
    public static final Drawable dividerDrawable(int height, int color, int inset) {

        GradientDrawable drawable = new GradientDrawable();
        // Width -1 leaves no intrinsic width, so the divider spans whatever bounds it gets; height
        // sets its thickness.
        drawable.setSize(-1, height);
        drawable.setColor(color);

        // Only the left edge is inset: with inset 16 the color starts 16 pixels in from the left.
        return new InsetDrawable(drawable, inset, 0, 0, 0);
    }

    @NotNull
    public static final List<Drawable> getDrawables(@NotNull LayerDrawable layerDrawable) {
        Intrinsics.checkParameterIsNotNull(layerDrawable, "$this$drawables");

        int length = layerDrawable.getNumberOfLayers();
        // Layers are copied in index order, bottom first; zero layers gives an empty list, and the
        // list holds the same drawable instances.
        List<Drawable> result = new ArrayList<>(length);
        for (int index = 0; index < length; index++) {
            result.add(layerDrawable.getDrawable(index));
        }

        return result;
    }

    @NotNull
    public static final GradientDrawable gradient(@NotNull Function1<? super GradientDrawable, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");

        GradientDrawable drawable = new GradientDrawable();

        // The block configures the drawable before it is returned, so the caller gets the same
        // instance it set up.
        block.invoke(drawable);

        return drawable;
    }

    @NotNull
    public static final Drawable tint(@NotNull Drawable drawable, int color) {
        Intrinsics.checkParameterIsNotNull(drawable, "$this$tint");

        // mutate() keeps the tint from reaching other drawables that share this one's constant
        // state; callers should use the returned drawable.
        Drawable wrappedDrawable = drawable.mutate();
        Intrinsics.checkExpressionValueIsNotNull(wrappedDrawable, "mutate()");
        // 使用绘制图层上的指定color来渲染srcDrawable
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // SRC_IN keeps the source's alpha and replaces its color, so the shape stays and takes
            // the given color.
            wrappedDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        } else {
            DrawableCompat.setTint(wrappedDrawable, color);
        }

        return wrappedDrawable;
    }
}
