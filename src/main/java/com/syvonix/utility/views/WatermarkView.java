package com.syvonix.utility.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A see-through layer laid over a screen that repeats the viewer's name (the watermark) and a
 * second line (the description, e.g. the company) in slanted rows across the whole view, so a
 * screenshot tells who took it. It takes no touches.
 */
public class WatermarkView extends View {

    private static final float ANGLE = -30f;

    @NotNull
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Nullable
    private String watermark;

    @Nullable
    private String description;

    public WatermarkView(@NotNull Context context) {
        this(context, null);
    }

    public WatermarkView(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0x26, 0x77, 0x77, 0x77));
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        setClickable(false);
        setFocusable(false);
    }

    public void setWatermark(@Nullable String watermark) {
        this.watermark = watermark;
        invalidate();
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
        invalidate();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(@NotNull Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(watermark) && TextUtils.isEmpty(description)) {
            return;
        }
        String first = watermark == null ? "" : watermark;
        String second = description == null ? "" : description;
        float lineHeight = paint.getFontSpacing();
        float cellWidth = Math.max(paint.measureText(first), paint.measureText(second)) + lineHeight * 4;
        float cellHeight = lineHeight * 6;
        // The canvas is turned about the centre; the rows cover the diagonal so no corner stays bare.
        float diagonal = (float) Math.hypot(getWidth(), getHeight());
        canvas.save();
        canvas.rotate(ANGLE, getWidth() / 2f, getHeight() / 2f);
        float left = (getWidth() - diagonal) / 2f;
        float top = (getHeight() - diagonal) / 2f;
        int row = 0;
        for (float y = top; y < top + diagonal; y += cellHeight, row++) {
            // Every other row is shifted by half a cell, as bricks are laid.
            float shift = (row % 2) * cellWidth / 2f;
            for (float x = left - shift; x < left + diagonal; x += cellWidth) {
                canvas.drawText(first, x, y + lineHeight, paint);
                canvas.drawText(second, x, y + lineHeight * 2, paint);
            }
        }
        canvas.restore();
    }
}
