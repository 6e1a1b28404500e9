/*
 * Kotlin-style helpers on ImageView: a bitmap getter plus a tint-list getter and setter. The
 * bitmap is read from the view's current drawable, either directly or from the first bitmap layer
 * of a transition. The tint accessors go through ImageViewCompat, so they also work on platform
 * versions without native image tint support.
 */
package com.syvonix.finochat.components.view;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.syvonix.finochat.components.graphics.DrawableKt;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class ImageViewKt {

    @Nullable
    public static final Bitmap getBitmap(@NotNull ImageView imageView) {
        Intrinsics.checkParameterIsNotNull(imageView, "$this$bitmap");
        // A view with no drawable falls through every branch with bitmap still null.
        Drawable drawable = imageView.getDrawable();
        Bitmap bitmap = null;
        if (drawable != null) {
            BitmapDrawable bitmapDrawable;
            // Only two drawable kinds yield a bitmap: a BitmapDrawable directly, or a
            // TransitionDrawable whose layers include one. Any other drawable, such as a shape or
            // vector, returns null.
            if (!(drawable instanceof BitmapDrawable)) {
                if (!(drawable instanceof TransitionDrawable)) {
                    return bitmap;
                }

                // first layer of the transition that holds a bitmap
                Iterator iterator = CollectionsKt.filterNotNull(DrawableKt.getDrawables((LayerDrawable) drawable)).iterator();

                // Walks the non-null layers listed by DrawableKt.getDrawables and stops at the
                // first BitmapDrawable. If none matches, found is set to null before leaving the
                // loop.
                Object found;
                do {
                    if (!iterator.hasNext()) {
                        found = null;
                        break;
                    }

                    found = iterator.next();
                } while (!(found instanceof BitmapDrawable));

                Drawable layer = (Drawable) found;
                // Re-checks the type, so a transition without any bitmap layer ends with a null
                // result rather than a cast failure.
                bitmapDrawable = (BitmapDrawable) (!(layer instanceof BitmapDrawable) ? null : layer);
                if (bitmapDrawable == null) {
                    return bitmap;
                }
            } else {
                bitmapDrawable = (BitmapDrawable) drawable;
            }

            bitmap = bitmapDrawable.getBitmap();
        }

        return bitmap;
    }

    /**
     * The tint getter and setter below share the property name imageTintListCompat and read and
     * write the same tint through ImageViewCompat.
     */
    @Nullable
    public static final ColorStateList getImageTintListCompat(@NotNull ImageView imageView) {
        Intrinsics.checkParameterIsNotNull(imageView, "$this$imageTintListCompat");
        return ImageViewCompat.getImageTintList(imageView);
    }

    public static final void setImageTintListCompat(@NotNull ImageView imageView, @Nullable ColorStateList list) {
        Intrinsics.checkParameterIsNotNull(imageView, "$this$imageTintListCompat");
        ImageViewCompat.setImageTintList(imageView, list);
    }

}
