/*
 * A ViewPager whose swiping can be switched off at runtime. While the scrollable flag is false,
 * both touch hooks return false without calling the ViewPager handlers, so drags never move
 * between pages.
 */
package com.syvonix.finochat.finocontacts.contact.adviser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import org.jetbrains.annotations.NotNull;

/**
 * @desc: 实现了可以禁止滑动的ViewPager
 */
public final class NoScrollableViewPager extends ViewPager {
    /**
     * Starts true, so the pager acts like a plain ViewPager until setScrollable(false) is called.
     */
    private boolean scrollable = true;
    
    @Override
    public boolean onInterceptTouchEvent(@NotNull MotionEvent event) {
        // Returning false here keeps the pager from claiming the gesture, so its children still
        // receive the touches.
        return this.scrollable ? super.onInterceptTouchEvent(event) : false;
    }
    
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(@NotNull MotionEvent ev) {
        // Once disabled, the pager consumes no events, so a swipe that lands on it directly does
        // not change the page either.
        return this.scrollable ? super.onTouchEvent(ev) : false;
    }
    
    public final void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public final boolean getScrollable() {
        return this.scrollable;
    }
    
    public NoScrollableViewPager(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NoScrollableViewPager(@NotNull Context context) {
        super(context);
    }
}
