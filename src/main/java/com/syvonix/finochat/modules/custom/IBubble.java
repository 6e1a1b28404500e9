/*
 * Lists the shape settings of a bubble view: corner radius, border width and color, and arrow
 * position, size and top margin. The three bubble views here implement each one by forwarding to a
 * Bubble.
 */
package com.syvonix.finochat.modules.custom;

import org.jetbrains.annotations.NotNull;

public interface IBubble {

    int getCornerRadius();

    void setCornerRadius(int cornerRadius);

    int getBorderWidth();

    void setBorderWidth(int borderWidth);

    int getBorderColor();

    void setBorderColor(int borderColor);

    /**
     * Declared non-null, so callers can use the returned arrow position without a null check.
     */
    @NotNull
    Arrow getArrowPosition();

    void setArrowPosition(@NotNull Arrow position);

    int getArrowWidth();

    void setArrowWidth(int arrowWidth);

    int getArrowHeight();

    void setArrowHeight(int arrowHeight);

    int getArrowMarginTop();

    void setArrowMarginTop(int arrowMarginTop);
}
