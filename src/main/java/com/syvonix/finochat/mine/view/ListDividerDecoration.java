/*
 * Item decoration that reserves the divider's intrinsic height above every item except the first
 * and paints the divider in that gap. getItemOffsets makes the space, and onDraw fills it below
 * each attached child except the last, spanning the list between its side paddings.
 */
package com.syvonix.finochat.mine.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public ListDividerDecoration(Drawable drawable) {
        this.divider = drawable;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        // Adapter position 0 gets no top gap, so nothing is drawn above the first item.
        if (recyclerView.getChildAdapterPosition(view) != 0) {
            rect.top = this.divider.getIntrinsicHeight();
        }
    }

    // Draws the divider below every child except the last one.
    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        int paddingLeft = recyclerView.getPaddingLeft();
        int width = recyclerView.getWidth() - recyclerView.getPaddingRight();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View childAt = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
            // Adding bottomMargin places the divider just past the child's margin, where the next
            // item's top offset begins. For example, bottom 120, margin 8 and divider height 2
            // give bounds from 128 to 130.
            int bottom = childAt.getBottom() + layoutParams.bottomMargin;
            int intrinsicHeight = this.divider.getIntrinsicHeight() + bottom;
            this.divider.setBounds(paddingLeft, bottom, width, intrinsicHeight);
            this.divider.draw(canvas);
        }
    }
}
