/*
 * Drawer layout that leaves drags starting more than 30px from its left edge to child views
 * instead of intercepting them. IllegalArgumentException from the base touch handling is caught,
 * printed, and the event reported as not handled.
 */
package com.syvonix.utility.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FinDrawerLayout extends DrawerLayout {

    private float mLastX;
    private float mLastY;

    public FinDrawerLayout(@NotNull Context context) {
        this(context, null);
    }

    public FinDrawerLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinDrawerLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(@NotNull MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Start of the current gesture, compared against on each move.
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 起点 mLastX > 30 时，有移动则不拦截
                    if (mLastX > 30) {
                        float x = ev.getX();
                        float y = ev.getY();
                        float deltaX = Math.abs(x - mLastX);
                        float deltaY = Math.abs(y - mLastY);
                        if (deltaX > 0 || deltaY > 0) {
                            return false;
                        }
                    }
                    break;
                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        // Reached only after a caught exception; false means neither intercepted nor handled.
        return false;
    }

    @Override
    public boolean onTouchEvent(@NotNull MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
