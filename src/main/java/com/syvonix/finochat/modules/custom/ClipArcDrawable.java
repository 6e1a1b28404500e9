/*
 * Draws a filled wedge, cut to a rounded rectangle, whose size follows the drawable's level.
 * onLevelChange turns the level into an angle and passes it to the ClipArcShape set as this
 * ShapeDrawable's shape, which does the clipping and drawing. The color lives in the drawable's
 * Paint, while the corner radius and the angle live in the shape.
 */
package com.syvonix.finochat.modules.custom;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ClipArcDrawable extends ShapeDrawable {

    private final ClipArcShape clipArcShape;

    public final int getColor() {
        Paint paint = getPaint();
        return paint.getColor();
    }

    public final void setColor(int value) {
        Paint paint = getPaint();
        paint.setColor(value);
    }

    public final float getCornerRadius() {
        return clipArcShape.getCornerRadius();
    }

    public final void setCornerRadius(float value) {
        clipArcShape.setCornerRadius(value);
        // The shape builds its clip path only on resize, so the new radius takes effect by
        // resizing the shape to the current bounds.
        clipArcShape.resize(getBounds().width(), getBounds().height());
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Level runs from 0 to 10000; the angle is truncated to whole degrees
        float sweepAngle = (float) (level * 360 / 10000);
        // Example: level 2500 gives 2500 * 360 / 10000 = 90, so the wedge covers the remaining 270
        // degrees. Level 10000 gives 360, and nothing is drawn.
        clipArcShape.setAngle(sweepAngle);
        invalidateSelf();
        return true;
    }

    public ClipArcDrawable(int color, int cornerRadius) {
        super();
        setShape(clipArcShape = new ClipArcShape(0.0F, (float) cornerRadius));
        Paint paint = getPaint();
        paint.setColor(color);
    }

    // Bits of mask mark the arguments that take their default value
    public ClipArcDrawable(int color, int cornerRadius, int mask, DefaultConstructorMarker marker) {
        // The no-argument constructor passes mask 3, which takes both defaults: color 0x4C000000
        // and corner radius 4.
        this((mask & 1) != 0 ? 0x4C000000 : color, (mask & 2) != 0 ? 4 : cornerRadius);
    }

    public ClipArcDrawable() {
        this(0, 0, 3, (DefaultConstructorMarker) null);
    }
}
