/*
 * ViewPager that sizes its height to its tallest child: each child is measured with the given
 * width and an unbounded height, and the largest height is passed on as an exact height.
 */
package com.syvonix.finocustomerservice.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class WrapContentViewPager extends ViewPager {

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = this.getChildCount();
        int maxHeight = 0;
        int i = 0;
        if (size > 0) {
            while(true) {
                View child = this.getChildAt(i);
                Intrinsics.checkExpressionValueIsNotNull(child, "getChildAt(i)");
                // An UNSPECIFIED height lets each child report its natural height, unlimited by
                // the pager's own spec.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int height = child.getMeasuredHeight();
                if (height > maxHeight) {
                    maxHeight = height;
                }

                if (i == size - 1) {
                    break;
                }

                ++i;
            }
        }

        // With no children maxHeight stays 0, so the pager is measured at zero height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }

    /**
     * The only constructor takes attributes, so this view is meant to be created from XML.
     */
    public WrapContentViewPager(@NotNull Context ctx, @NotNull AttributeSet attrs) {
        super(ctx, attrs);
    }
}
