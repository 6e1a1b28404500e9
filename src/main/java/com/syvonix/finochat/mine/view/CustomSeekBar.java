/*
 * SeekBar that reads a tickMarkFixed drawable from the CustomSeekBar styleable and stamps it at
 * each of the max + 1 step positions after the normal bar is drawn. It skips the step under the
 * current progress. The three constructors all lead to the one that loads the attribute, so the
 * drawable is fixed at inflation. onDraw then calls drawFixedTickMarks on every frame.
 */
package com.syvonix.finochat.mine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.syvonix.finochat.mine.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomSeekBar extends AppCompatSeekBar {
    private Drawable tickMarkDrawable;

    public CustomSeekBar(@NotNull Context context) {
        // Defaulting to appcompat's seekBarStyle attribute gives a bar created in code the same
        // themed look as one inflated from XML.
        this(context, null, androidx.appcompat.R.attr.seekBarStyle);
    }

    public CustomSeekBar(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, androidx.appcompat.R.attr.seekBarStyle);
    }

    public CustomSeekBar(@NotNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        loadAttributes(attributeSet, defStyleAttr);
    }

    // Draws a tick mark at every step of the bar except the current progress position.
    private final void drawFixedTickMarks(Canvas canvas) {
        if (this.tickMarkDrawable != null) {
            int max = getMax();
            // halfHeight stays 1 when the drawable reports no intrinsic height, which it does by
            // returning -1.
            int halfHeight = 1;
            // With max at 0 or 1, no ticks are drawn at all.
            if (max > 1) {
                Drawable drawable = this.tickMarkDrawable;
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                Drawable thumb = getThumb();
                int halfThumbWidth = thumb.getIntrinsicWidth() / 2;
                int halfWidth;
                if (intrinsicWidth >= 0) {
                    halfWidth = intrinsicWidth / 2;
                } else {
                    halfWidth = 1;
                }
                if (intrinsicHeight >= 0) {
                    halfHeight = intrinsicHeight / 2;
                }
                drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                // This is the track length between the thumb centres at the first and last steps,
                // split into max equal gaps. For example, width 300, padding 20 on each side,
                // thumb offset 10, thumb width 20 and max 4 give (300-40+20-20)/4 = 65 px per
                // step.
                float spacing = (float) (getWidth() - getPaddingLeft() - getPaddingRight() + getThumbOffset() * 2 - halfThumbWidth * 2)
                        / max;
                int saveCount = canvas.save();
                // The origin moves to the thumb centre at progress 0 and to the vertical middle of
                // the view, so the bounds centred on (0,0) land on each step.
                canvas.translate(getPaddingLeft() - getThumbOffset() + halfThumbWidth, getHeight() / 2);
                for (int i = 0; i <= max; i++) {
                    // The thumb covers the current step, so no tick is painted under it.
                    if (i != getProgress()) {
                        drawable.draw(canvas);
                    }
                    canvas.translate(spacing, 0.0f);
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }

    private final void loadAttributes(AttributeSet attributeSet, int defStyleAttr) {
        // The TypedArray has to be recycled, so the finally block returns it even if reading the
        // drawable throws.
        TypedArray attr = getContext().obtainStyledAttributes(attributeSet, R.styleable.CustomSeekBar, defStyleAttr, 0);
        try {
            this.tickMarkDrawable = attr.getDrawable(R.styleable.CustomSeekBar_tickMarkFixed);
        } finally {
            attr.recycle();
        }
    }

    @Override
    protected synchronized void onDraw(@NotNull Canvas canvas) {
        super.onDraw(canvas);
        drawFixedTickMarks(canvas);
    }
}
