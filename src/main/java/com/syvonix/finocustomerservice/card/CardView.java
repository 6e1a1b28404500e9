/*
 * Renders a white, vertical card of text cells from a list of rows of Item. setData stores the
 * list and rebuilds every child. Each row becomes a horizontal layout of single-line cells. Each
 * cell's share of the row width comes from its ratio, and its gravity comes from its align code.
 */
package com.syvonix.finocustomerservice.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvonix.finochat.components.view.TextViewKt;
import com.syvonix.finocustomerservice.model.Item;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CardView extends LinearLayout {
    /**
     * Holds the last list given to setData; rendering takes its rows from the argument, not from
     * this field.
     */
    @Nullable
    private List<? extends List<Item>> data;

    public CardView(@NotNull Context context) {
        // Mask 6 sets bits 2 and 4, so attrs becomes null and defStyleAttr becomes 0.
        this(context, null, 0, 6, null);
    }

    public CardView(@NotNull Context context, @Nullable AttributeSet attrs) {
        // Mask 4 sets only bit 4, so attrs is kept and defStyleAttr becomes 0.
        this(context, attrs, 0, 4, null);
    }

    public CardView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(LinearLayout.VERTICAL);
        // The card is full width and as tall as its rows.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.WHITE);
    }

    /**
     * Maps 0, 1 and 2 to LEFT, CENTER and RIGHT, using absolute sides rather than
     * start/end. Any other value throws and aborts the whole render.
     */
    @SuppressLint({"RtlHardcoded"})
    private final int alignToGravity(int align) {
        int gravity;
        switch(align) {
        case 0:
            gravity = Gravity.LEFT;
            break;
        case 1:
            gravity = Gravity.CENTER;
            break;
        case 2:
            gravity = Gravity.RIGHT;
            break;
        default:
            throw new IllegalArgumentException("invalid params, must be 0,1,2");
        }

        return gravity;
    }

    @SuppressLint({"RtlHardcoded"})
    private final void setCardInternal(List<? extends List<Item>> data) {
        int index = 0;
        // Clearing first makes each call replace the rows rather than append to them; null data
        // leaves the card empty.
        this.removeAllViews();
        if (data != null) {
            // One params object is shared by every row, all full width and wrap height.
            LayoutParams rowLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            Iterator<? extends List<Item>> rowIterator = data.iterator();

            while(rowIterator.hasNext()) {
                List<Item> rows = rowIterator.next();
                // rowIndex is used only to drop the top margin on the first row.
                int rowIndex = index++;
                LinearLayout rowLayout = new LinearLayout(this.getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                Iterator<Item> colIterator = rows.iterator();

                while(colIterator.hasNext()) {
                    Item col = colIterator.next();
                    TextView textView = new TextView(this.getContext());
                    TextViewKt.setContent(textView, col.getValue(), "--");
                    // A width of 0 with a weight splits the row in proportion to the ratios; for
                    // example, ratios 1 and 2 give one third and two thirds.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2);
                    lp.weight = (float)col.getRatio();
                    // Margins are raw pixels: 10 on the left, and 5 on top for every row but the
                    // first.
                    lp.setMargins(10, rowIndex == 0 ? 0 : 5, 0, 0);
                    // An align outside 0 to 2 throws here, and rows already added stay on the
                    // card.
                    textView.setGravity(this.alignToGravity(col.getAlign()));
                    textView.setLayoutParams(lp);
                    textView.setMaxLines(1);
                    textView.setTextSize(13.0F);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setTextColor(Color.parseColor("#333333"));
                    rowLayout.addView(textView);
                }

                this.addView(rowLayout, rowLp);
            }
        }

    }

    @Nullable
    public final List<List<Item>> getData() {
        // Returns the stored list itself under a wider generic type through an unchecked cast.
        return (List<List<Item>>) (List) this.data;
    }

    public final void setData(@Nullable List<? extends List<Item>> value) {
        this.data = value;
        this.setCardInternal(value);
    }

    // Default-argument constructor: mask bits choose which trailing arguments take their defaults
    public CardView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of the mask replaces attrs with null, and bit 4 replaces defStyleAttr with 0.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
