/*
 * A relative layout that, while its flag is set, claims each touch event passing through it before
 * its children see it. With the flag clear it behaves like a plain RelativeLayout. The flag starts
 * false and changes only through its setter.
 */
package com.syvonix.finochat.modules.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class InterceptTouchRelativeLayout extends RelativeLayout {

    private boolean interceptTouchEvent;

    public final boolean getInterceptTouchEvent() {
        return interceptTouchEvent;
    }

    public final void setInterceptTouchEvent(boolean interceptTouchEvent) {
        this.interceptTouchEvent = interceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(@Nullable MotionEvent ev) {
        // Returning true takes over the gesture. The children get a cancel event, and later events
        // go to this layout's own onTouchEvent.
        return interceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    public InterceptTouchRelativeLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Bits of mask mark the arguments that take their default value
    public InterceptTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public InterceptTouchRelativeLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
        // Mask 4 defaults only defStyleAttr to 0. The one-argument constructor passes 6, which
        // also sets attrs to null.
        this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
    }

    public InterceptTouchRelativeLayout(@NotNull Context context) {
        this(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
    }
}
