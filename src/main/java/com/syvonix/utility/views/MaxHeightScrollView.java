/*
 * Scroll view that grows with its content up to a maxHeight attribute and scrolls past it; with no
 * positive value set it measures like a plain ScrollView.
 */
package com.syvonix.utility.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.syvonix.utility.R;

import org.jetbrains.annotations.NotNull;

public final class MaxHeightScrollView extends ScrollView {
    /**
     * Pixel cap; only the two-argument constructor reads it.
     */
    private float mMaxHeight = -1f;

    public MaxHeightScrollView(@NotNull Context context) {
        super(context);
    }

    public MaxHeightScrollView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        mMaxHeight = a.getDimension(R.styleable.MaxHeightScrollView_maxHeight, -1f);
        a.recycle();
    }

    public MaxHeightScrollView(@NotNull Context context, @NotNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Even an exact parent height is replaced: with maxHeight 200 and an exact 500, content is
        // measured with at most 200.
        heightMeasureSpec = mMaxHeight > 0.0F ? MeasureSpec.makeMeasureSpec((int) mMaxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
