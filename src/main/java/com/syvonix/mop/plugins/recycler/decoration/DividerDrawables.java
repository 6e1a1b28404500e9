package com.syvonix.mop.plugins.recycler.decoration;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;

/**
 * Written for the plugins (RecyclerDividers' caller): a list divider, a solid line of the given
 * thickness and colour, inset by margin from the left.
 */
public final class DividerDrawables {

    private DividerDrawables() {
    }

    public static Drawable create(int width, int color, int margin) {
        GradientDrawable line = new GradientDrawable();
        line.setColor(color);
        line.setSize(0, width);
        return new InsetDrawable(line, margin, 0, 0, 0);
    }
}
