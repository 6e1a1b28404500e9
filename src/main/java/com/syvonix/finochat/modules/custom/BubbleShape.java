package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

import org.jetbrains.annotations.NotNull;

/**
 * The message bubble behind a BubbleDrawable: a rounded rectangle filled with solidColor and
 * outlined strokeWidth px wide with strokeColor, its arrow on the arrowPosition side. The arrow
 * takes the 8dp that BubbleDrawable pads that side more than the others.
 */
public final class BubbleShape extends Shape {
    public enum ArrowDirection {
        LEFT,
        RIGHT
    }

    private final float density;
    private final ArrowDirection arrowPosition;
    private final int strokeWidth;
    private int solidColor;
    private int strokeColor;
    private Path path = new Path();

    public BubbleShape(@NotNull Context context, @NotNull ArrowDirection arrowPosition, int solidColor, int strokeColor, int strokeWidth) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.arrowPosition = arrowPosition;
        this.solidColor = solidColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    @NotNull
    public ArrowDirection getArrowPosition() {
        return arrowPosition;
    }

    public int getSolidColor() {
        return solidColor;
    }

    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    @Override
    protected void onResize(float width, float height) {
        boolean left = arrowPosition == ArrowDirection.LEFT;
        float half = strokeWidth / 2f;
        float arrowWidth = 8 * density;
        float start = left ? arrowWidth : half;
        float end = left ? width - half : width - arrowWidth;
        float radius = 4 * density;
        Path outline = new Path();
        outline.addRoundRect(new RectF(start, half, end, height - half), radius, radius, Path.Direction.CW);
        float top = 12 * density;
        float arrowHeight = 10 * density;
        float base = left ? start : end;
        Path arrow = new Path();
        arrow.moveTo(base, top);
        arrow.lineTo(left ? half : width - half, top + arrowHeight / 2);
        arrow.lineTo(base, top + arrowHeight);
        arrow.close();
        outline.op(arrow, Path.Op.UNION);
        path = outline;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(solidColor);
        canvas.drawPath(path, paint);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public BubbleShape clone() throws CloneNotSupportedException {
        BubbleShape shape = (BubbleShape) super.clone();
        shape.path = new Path(path);
        return shape;
    }
}
