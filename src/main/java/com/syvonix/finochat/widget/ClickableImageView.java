/*
 * Image view that paints a pressed-state tint over its drawn image. A press change reaches
 * dispatchSetPressed, which invalidates the view so onDraw runs again and adds or omits the tint
 * depending on isPressed.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syvonix.finochat.sdkcommon.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
* 按下时展示半透明变黑状态
* */
public final class ClickableImageView extends ImageView {
    private int color;

    public ClickableImageView(@NotNull Context context) {
        this(context, null);
    }

    public ClickableImageView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableImageView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);

        Intrinsics.checkParameterIsNotNull(context, "context");
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClickableImageView);

        // When the pressedColor attribute is absent, the tint defaults to black with alpha 0x4d
        // (77 of 255, about 30% opacity).
        color = typedArray.getColor(R.styleable.ClickableImageView_pressedColor, Color.parseColor("#4d000000"));
        typedArray.recycle();
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);

        // Without this redraw, the tint would not appear or clear until something else invalidated
        // the view.
        invalidate();

    }

    @Override
    protected void onDraw( @Nullable Canvas canvas) {
        super.onDraw(canvas);

        if (isPressed() && canvas != null) {
            canvas.drawColor(color);
        }
    }

    public final int getColor() {
        return color;
    }

    /**
     * This setter does not invalidate, so a new color shows only on the next draw while pressed.
     */
    public final void setColor(int color) {
        this.color = color;
    }
}
