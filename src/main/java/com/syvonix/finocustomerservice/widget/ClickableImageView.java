/*
 * Image view that tints itself while pressed: it reads a pressed color from XML attributes,
 * falling back to a translucent black, redraws whenever the pressed state changes, and paints that
 * color over the image in onDraw only while pressed.
 */
package com.syvonix.finocustomerservice.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.syvonix.finocustomerservice.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * 具备触摸点击色功能的的ImageView
 */

public final class ClickableImageView extends AppCompatImageView {

    private int color;

    public ClickableImageView(@NotNull Context context) {
        // Mask 6 sets bits 2 and 4, so the default-arguments constructor passes a null attrs and a
        // defStyleAttr of 0.
        this(context, null, 0, 6, null);
    }

    public ClickableImageView(@NotNull Context context, @Nullable AttributeSet attrs) {
        // Mask 4 keeps the given attrs and defaults only defStyleAttr to 0.
        this(context, attrs, 0, 4, null);
    }

    public ClickableImageView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClickableImageView);
        this.color = ta.getColor(R.styleable.ClickableImageView_pressedColor,
                Color.parseColor("#4d000000"));
        ta.recycle();
    }

    // Default-arguments constructor: bits of mask mark which arguments take their defaults
    public ClickableImageView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // onDraw decides the overlay from isPressed, so without this invalidate the tint would not
        // appear or vanish until some other redraw.
        this.invalidate();
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    protected void onDraw(@Nullable Canvas canvas) {
        super.onDraw(canvas);
        if (this.isPressed() && canvas != null) {
            // drawColor fills the whole canvas after super has drawn the image, so a translucent
            // color shades the image rather than replacing it.
            canvas.drawColor(this.color);
        }

    }
}
