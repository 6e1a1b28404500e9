/*
 * Builds a ViewHolder in two steps: it creates the item view from the parent, then wraps that view
 * with the registered holder creator. MultiTypeDelegate stores one per view type and calls it
 * through invoke, which unboxes the view type; the view type takes no part in the result.
 */
package com.syvonix.mop.plugins.recycler.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ViewHolderFactory extends Lambda
        implements Function2 {
    final Function1 holderCreator;

    final Function1 itemViewCreator;

    ViewHolderFactory(Function1 holderCreator,
                      Function1 itemViewCreator) {
        super(2);
        this.holderCreator = holderCreator;
        this.itemViewCreator = itemViewCreator;
    }

    @NotNull
    public final RecyclerView.ViewHolder createViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // The view must exist before the holder creator runs, because that creator takes the view
        // as its only argument. The cast fails if the creator returns something other than a
        // ViewHolder.
        return (RecyclerView.ViewHolder) holderCreator.invoke(itemViewCreator.invoke(parent));
    }

    @Override
    public Object invoke(Object parent, Object viewType) {
        return createViewHolder((ViewGroup) parent, ((Number) viewType).intValue());
    }
}
