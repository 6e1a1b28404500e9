/*
 * Runs DiffUtil.calculateDiff synchronously on the calling thread over the callback's two lists,
 * then dispatches the resulting inserts, removes, moves and changes to the adapter as fine-grained
 * notifications.
 */
package com.syvonix.finochat.components.recyclerview;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class DiffUtilKt {

    public static final void dispatchChanges(@NotNull RecyclerView.Adapter<?> adapter, @NotNull DiffUtil.Callback callback) {
        Intrinsics.checkParameterIsNotNull(adapter, "$this$dispatchChanges");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        DiffUtil.calculateDiff(callback).dispatchUpdatesTo(adapter);
    }
}
