/*
 * Lays out a grid of `column` columns with horizontal insets that make the outer edges and every
 * gap between columns `space` wide, while each item gives up the same total width. Every item also
 * gets `space` above it, and none below.
 */
package com.syvonix.finochat.components.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class EvenItemDecoration extends RecyclerView.ItemDecoration {

    private final int column;
    private final int space;

    public EvenItemDecoration(int space, int column) {
        this.space = space;
        this.column = column;
    }

    @Override
    public void getItemOffsets(@NotNull Rect rect, @NotNull View view, @NotNull RecyclerView recyclerView, @NotNull RecyclerView.State state) {
        Intrinsics.checkParameterIsNotNull(rect, "outRect");
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(recyclerView, "parent");
        Intrinsics.checkParameterIsNotNull(state, "state");
        int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        int space = this.space;
        int column = this.column;
        // Total horizontal spacing each item gives up so all columns get the same width
        int spacePerItem = ((column + 1) * space) / column;
        // The column comes from the adapter position alone, which assumes one span per item and
        // rows filled from left to right.
        int columnIndex = childAdapterPosition % column;
        int columnNumber = columnIndex + 1;
        // For example, with space 12 and column 3, spacePerItem is 16, and columns 0, 1 and 2 get
        // left/right insets of 12/4, 8/8 and 4/12: each sums to 16, and each gap is 12. Integer
        // division can make the totals differ slightly, and a column of 0 throws
        // ArithmeticException.
        rect.left = (space * columnNumber) - (columnIndex * spacePerItem);
        rect.right = (spacePerItem * columnNumber) - (space * columnNumber);
        // Only the top is set, so the last row has no bottom spacing.
        rect.top = space;
    }
}
