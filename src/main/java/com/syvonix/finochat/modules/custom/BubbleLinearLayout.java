/*
 * Gives a linear layout a bubble outline: the background and all child views are clipped to the
 * path of a Bubble, and the Bubble's stroke is drawn over them. The Bubble is rebuilt from the
 * layout's width and height when the size changes and when its invalidate callback fires. Each
 * IBubble property reads or writes that same Bubble, so the layout keeps no shape state itself.
 */
package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BubbleLinearLayout extends LinearLayout implements IBubble {

    /**
     * The single source of the outline, stroke and arrow settings. It is final and assigned only
     * in the main constructor.
     */
    private final Bubble bubble;

    public BubbleLinearLayout(
        @NotNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr,
        @NotNull Bubble bubble
    ) {
        super(context, attrs, defStyleAttr);
        // A view group without a background skips draw, where the outline clips and the stroke is
        // drawn, so drawing is switched on.
        setWillNotDraw(false);
        this.bubble = bubble;
        // Rebuilds the shape for the current width and height and schedules a redraw. The Bubble
        // arrives as the argument and hides the field of the same name inside the callback.
        this.bubble.setOnInvalidate(new Function1<Bubble, Unit>() {
            @Override
            public Unit invoke(Bubble bubble) {
                bubble.reset(BubbleLinearLayout.this.getWidth(), BubbleLinearLayout.this.getHeight());
                BubbleLinearLayout.this.invalidate();
                return Unit.INSTANCE;
            }
        });
    }

    // Bits of mask mark the arguments that take their default value
    public BubbleLinearLayout(
        Context context,
        AttributeSet attrs,
        int defStyleAttr,
        Bubble bubble,
        int mask,
        DefaultConstructorMarker marker
    ) {
        // Each set bit swaps in a default. With mask 8, which the three-argument constructor uses,
        // only the Bubble is created here and attrs and defStyleAttr pass through unchanged.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr,
                (mask & 8) != 0 ? new Bubble(context, null, 2, null) : bubble);
    }

    public BubbleLinearLayout(
        @NotNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr
    ) {
        // A null Bubble with bit 8 set means layouts built from XML or code through the shorter
        // constructors never share a Bubble.
        this(context, attrs, defStyleAttr, null, 8, null);
    }

    public BubbleLinearLayout(
        @NotNull Context context,
        @Nullable AttributeSet attrs
    ) {
        this(context, attrs, 0);
    }

    public BubbleLinearLayout(@NotNull Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the outline in step with the new bounds, so the next draw clips to the right path.
        bubble.reset(w, h);
    }

    @Override
    public void draw(@NotNull Canvas canvas) {
        int save = canvas.save();
        // super.draw runs dispatchDraw, so the children are clipped as well. The stroke is drawn
        // after them so it stays visible on top, and restoring to the saved count stops the clip
        // from reaching the parent's later drawing.
        canvas.clipPath(bubble.getPath());
        super.draw(canvas);
        bubble.drawStroke(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public int getCornerRadius() {
        return bubble.getCornerRadius();
    }

    @Override
    public void setCornerRadius(int cornerRadius) {
        // The layout is not invalidated here or in any other setter. The change appears only when
        // the Bubble fires the onInvalidate callback or the layout is redrawn for another reason.
        bubble.setCornerRadius(cornerRadius);
    }

    @Override
    public int getBorderWidth() {
        return bubble.getBorderWidth();
    }

    @Override
    public void setBorderWidth(int borderWidth) {
        bubble.setBorderWidth(borderWidth);
    }

    @Override
    public int getBorderColor() {
        return bubble.getBorderColor();
    }

    @Override
    public void setBorderColor(int borderColor) {
        bubble.setBorderColor(borderColor);
    }

    @NotNull
    @Override
    public Arrow getArrowPosition() {
        return bubble.getArrowPosition();
    }

    @Override
    public void setArrowPosition(@NotNull Arrow position) {
        bubble.setArrowPosition(position);
    }

    @Override
    public int getArrowWidth() {
        return bubble.getArrowWidth();
    }

    @Override
    public void setArrowWidth(int arrowWidth) {
        bubble.setArrowWidth(arrowWidth);
    }

    @Override
    public int getArrowHeight() {
        return bubble.getArrowHeight();
    }

    @Override
    public void setArrowHeight(int arrowHeight) {
        bubble.setArrowHeight(arrowHeight);
    }

    @Override
    public int getArrowMarginTop() {
        return bubble.getArrowMarginTop();
    }

    @Override
    public void setArrowMarginTop(int arrowMarginTop) {
        bubble.setArrowMarginTop(arrowMarginTop);
    }
}
