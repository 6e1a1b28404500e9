/*
 * Fills a pie wedge from the current angle round to a full turn, measured clockwise from twelve
 * o'clock, and clips it to a rounded rectangle covering the shape's bounds. onResize must run
 * before draw. It builds both the clip path and an enlarged arc rectangle, and draw only reads
 * them together with the angle.
 */
package com.syvonix.finochat.modules.custom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.RectShape;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ClipArcShape extends RectShape {
    @NotNull
    private final Path path;
    private final RectF rect;
    private float angle;
    private float cornerRadius;

    public final float getAngle() {
        return this.angle;
    }

    public final void setAngle(float angle) {
        this.angle = angle;
    }

    public final float getCornerRadius() {
        return this.cornerRadius;
    }

    public final void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    protected void onResize(float width, float height) {
        super.onResize(width, height);
        this.path.reset();
        // The path uses whatever cornerRadius holds at resize time, so a later radius change needs
        // another resize before it shows.
        path.addRoundRect(rect(), cornerRadius, cornerRadius, Path.Direction.CW);
        rect.set(rect());
        // Enlarge the arc bounds so the arc covers the whole clipped rectangle
        double diagonal = Math.sqrt(Math.pow(rect().width() / 2, 2) + Math.pow(rect().height() / 2, 2)) * 2;
        // For a 100 by 100 shape, the full diagonal is about 141.42 and the inset about 91.42. The
        // arc rectangle becomes about -91.42 to 191.42 on each axis: centred on 50,50 with radius
        // about 141.42, which is well past the corners at about 70.71.
        double inset = diagonal - rect().width() / 2;
        rect.inset(-(float) inset, -(float) inset);
    }

    @Override
    public void draw(@NotNull Canvas canvas, @NotNull Paint paint) {
        canvas.save();
        canvas.clipPath(this.path);
        // Turning by -90 degrees about the centre moves the arc's zero angle from three o'clock to
        // twelve. Setting useCenter to true closes the arc into a wedge.
        canvas.rotate(-90.0F, this.rect.centerX(), this.rect.centerY());
        canvas.drawArc(this.rect, this.angle, 360.0F - this.angle, true, paint);
        canvas.restore();
    }

    public ClipArcShape(float angle, float cornerRadius) {
        super();
        this.angle = angle;
        this.cornerRadius = cornerRadius;
        this.path = new Path();
        this.rect = new RectF();
    }

    // Bits of mask mark the arguments that take their default value
    public ClipArcShape(float angle, float cornerRadius, int mask, DefaultConstructorMarker marker) {
        // Only bit 2 is checked; the angle is always taken as given, and a set bit gives a
        // square-cornered clip.
        this(angle, (mask & 2) != 0 ? 0.0F : cornerRadius);
    }
}
