/*
 * Shows a count as a small badge, hiding itself for counts below 1 and switching between a
 * fixed-width oval and a content-wide rectangle by digit count.
 */
package com.syvonix.utility.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.syvonix.utility.R;
import com.syvonix.utility.utils.ContextKt;

import org.jetbrains.annotations.NotNull;

/**
 * <p>
 * 自定义角标
 * </p>
 */
public final class BadgeView extends AppCompatTextView {


    public BadgeView(@NotNull Context context) {
        super(context);
    }

    public BadgeView(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView(@NotNull Context context, @NotNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Writes into the existing layout params, so call it once the badge has a parent.
     */
    public final void setNumber(int number) {
        if (number < 1) {
            if (getVisibility() != View.GONE) {
                setVisibility(GONE);
            }
        } else {
            if (getVisibility() == View.GONE) {
                setVisibility(View.VISIBLE);
            }
            // Here number is at least 1, so 1 to 99 show as digits and 100 or more shows "99+",
            // e.g. 150 gives "99+".
            setText((0 <= number) && (99 >= number) ? String.valueOf(number) : "99+");
            int backgroundRes;
            // Single digits get an 18dp oval; from 10 up, including "99+", the width wraps the
            // text on a rectangle.
            if (number < 10) {
                getLayoutParams().width = (int)ContextKt.dip(getContext(), 18f);
                backgroundRes = R.drawable.fc_util_shape_badge_oval;
            } else {
                getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                backgroundRes = R.drawable.fc_util_shape_badge_rectangle;
            }
            setBackgroundResource(backgroundRes);
            requestLayout();
        }
    }
}
