/*
 * A ShapeDrawable that draws a BubbleShape and pads its content so it clears the arrow. Padding is
 * 10 dp at the top, at the bottom and on the plain side, and 18 dp on the arrow side.
 */
package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;

public final class BubbleDrawable extends ShapeDrawable {
    public BubbleDrawable(@NotNull Context context, @NotNull BubbleShape shape) {
        super(shape);
        int padLong = DimensionsKt.dip(context, 10);
        // Any direction other than RIGHT is padded like a left arrow. For example, RIGHT gives
        // (left, top, right, bottom) = (10, 10, 18, 10) dp in pixels, and any other direction
        // gives (18, 10, 10, 10).
        int padShort = DimensionsKt.dip(context, 10) + DimensionsKt.dip(context, 8);
        int left = shape.getArrowPosition() == BubbleShape.ArrowDirection.RIGHT ? padLong : padShort;
        int right;
        if (shape.getArrowPosition() == BubbleShape.ArrowDirection.RIGHT) {
            right = padShort;
        } else {
            right = padLong;
        }

        setPadding(left, padLong, right, padLong);

    }
}
