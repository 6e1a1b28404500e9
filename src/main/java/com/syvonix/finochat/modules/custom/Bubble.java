package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * The outline the bubble views clip to: a rounded rectangle with an arrow on the left or right
 * side, arrowMarginTop below the top. Each change of a property calls onInvalidate, so the view
 * rebuilds the outline (reset) and redraws.
 */
public final class Bubble {
    private final float density;
    private final Path path = new Path();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Function1<Bubble, Unit> onInvalidate;

    private int cornerRadius;
    private int borderWidth = 0;
    private int borderColor = Color.TRANSPARENT;
    private Arrow arrowPosition = Arrow.LEFT;
    private int arrowWidth;
    private int arrowHeight;
    private int arrowMarginTop;

    public Bubble(Context context, AttributeSet attrs) {
        density = context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        cornerRadius = dp(4);
        arrowWidth = dp(6);
        arrowHeight = dp(10);
        arrowMarginTop = dp(12);
    }

    /** Bit 2 of mask leaves attrs out. */
    public Bubble(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs);
    }

    private int dp(float value) {
        return (int) (value * density + 0.5f);
    }

    private void changed() {
        if (onInvalidate != null) {
            onInvalidate.invoke(this);
        }
    }

    public void setOnInvalidate(Function1<Bubble, Unit> onInvalidate) {
        this.onInvalidate = onInvalidate;
    }

    public Path getPath() {
        return path;
    }

    /** Rebuilds the outline for a view of w by h pixels. */
    public void reset(int w, int h) {
        path.reset();
        float left = arrowPosition == Arrow.LEFT ? arrowWidth : 0f;
        float right = arrowPosition == Arrow.RIGHT ? w - arrowWidth : w;
        path.addRoundRect(new RectF(left, 0f, right, h), cornerRadius, cornerRadius, Path.Direction.CW);
        float top = arrowMarginTop;
        Path arrow = new Path();
        float base = arrowPosition == Arrow.LEFT ? left : right;
        arrow.moveTo(base, top);
        arrow.lineTo(arrowPosition == Arrow.LEFT ? 0f : w, top + arrowHeight / 2f);
        arrow.lineTo(base, top + arrowHeight);
        arrow.close();
        path.op(arrow, Path.Op.UNION);
    }

    /** Draws the border along the outline; nothing when borderWidth is 0. */
    public void drawStroke(Canvas canvas) {
        if (borderWidth <= 0) {
            return;
        }
        strokePaint.setStrokeWidth(borderWidth);
        strokePaint.setColor(borderColor);
        canvas.drawPath(path, strokePaint);
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        changed();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        changed();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        changed();
    }

    public Arrow getArrowPosition() {
        return arrowPosition;
    }

    public void setArrowPosition(Arrow arrowPosition) {
        this.arrowPosition = arrowPosition;
        changed();
    }

    public int getArrowWidth() {
        return arrowWidth;
    }

    public void setArrowWidth(int arrowWidth) {
        this.arrowWidth = arrowWidth;
        changed();
    }

    public int getArrowHeight() {
        return arrowHeight;
    }

    public void setArrowHeight(int arrowHeight) {
        this.arrowHeight = arrowHeight;
        changed();
    }

    public int getArrowMarginTop() {
        return arrowMarginTop;
    }

    public void setArrowMarginTop(int arrowMarginTop) {
        this.arrowMarginTop = arrowMarginTop;
        changed();
    }
}
