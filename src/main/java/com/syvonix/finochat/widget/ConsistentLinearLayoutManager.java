/*
 * Linear layout manager that swallows exceptions thrown while laying out children, printing the
 * stack trace instead of crashing the app.
 */
package com.syvonix.finochat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * @description 布局子项时捕获并打印异常，避免崩溃
 */
public final class ConsistentLinearLayoutManager extends LinearLayoutManager {
    public ConsistentLinearLayoutManager(@Nullable Context context) {
        super(context);
    }

    public ConsistentLinearLayoutManager(@Nullable Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ConsistentLinearLayoutManager(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(@Nullable RecyclerView.Recycler recycler, @NotNull RecyclerView.State state) {
        Intrinsics.checkParameterIsNotNull(state, "state");

        // Only Exception is caught, so Errors still propagate. When an exception is caught, the
        // layout pass ends early and the list may show a partial or stale arrangement until the
        // next layout.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
