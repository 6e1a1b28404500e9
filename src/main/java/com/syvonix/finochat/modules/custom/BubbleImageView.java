/*
 * Wraps an image view so that its drawing is clipped to the outline kept by a Bubble and finished
 * with that Bubble's stroke. The Bubble is the shared state. onSizeChanged and the invalidate
 * callback rebuild it from the current width and height, and draw reads its path and stroke on
 * every frame. Every IBubble getter and setter forwards to that same Bubble, so the view keeps no
 * shape settings of its own.
 */
package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BubbleImageView extends AppCompatImageView implements IBubble {

    /**
     * Holds every shape setting; it is set once in the main constructor and, being final, is never
     * replaced.
     */
    private final Bubble bubble;

    public BubbleImageView(
        @NotNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr,
        @NotNull Bubble bubble
    ) {
        super(context, attrs, defStyleAttr);
        this.bubble = bubble;
        // The callback rebuilds the shape for the size the view has at that moment, then requests
        // a redraw. Its parameter shadows the field of the same name.
        this.bubble.setOnInvalidate(new Function1<Bubble, Unit>() {
            @Override
            public Unit invoke(Bubble bubble) {
                bubble.reset(BubbleImageView.this.getWidth(), BubbleImageView.this.getHeight());
                BubbleImageView.this.invalidate();
                return Unit.INSTANCE;
            }
        });
    }

    // Bits of mask mark the arguments that take their default value
    public BubbleImageView(
        Context context,
        AttributeSet attrs,
        int defStyleAttr,
        Bubble bubble,
        int mask,
        DefaultConstructorMarker marker
    ) {
        // Example: mask 8, which the three-argument constructor passes, keeps attrs and
        // defStyleAttr and builds a new Bubble. Mask 14 would default all three.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr,
                (mask & 8) != 0 ? new Bubble(context, null, 2, null) : bubble);
    }

    public BubbleImageView(
        @NotNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr
    ) {
        // Passing null with mask 8 gives each view made through this constructor, or through the
        // shorter ones, a Bubble of its own.
        this(context, attrs, defStyleAttr, null, 8, null);
    }

    public BubbleImageView(
        @NotNull Context context,
        @Nullable AttributeSet attrs
    ) {
        this(context, attrs, 0);
    }

    public BubbleImageView(@NotNull Context context) {
        this(context, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the outline for the new size before the next draw; otherwise the clip path
        // would still match the old bounds.
        bubble.reset(w, h);
    }

    @Override
    public void draw(@NotNull Canvas canvas) {
        // Order matters. Clipping comes first so the background and the image are cut to the
        // outline. The stroke then goes on top of the content, and restoreToCount removes the clip
        // before the parent draws anything else.
        int save = canvas.save();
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
        // This setter, like the others, does not invalidate the view. The new value shows once the
        // Bubble calls the onInvalidate callback or the view redraws for another reason.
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
