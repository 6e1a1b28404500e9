/*
 * A RecyclerView view holder base class that stores the SpaceFileAdapter it belongs to, so
 * subclasses can reach that adapter while binding one item of type T.
 */
package com.syvonix.finochat.netdisk.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    @NotNull
    private final SpaceFileAdapter adapter;

    @NotNull
    public final SpaceFileAdapter getAdapter() {
        return this.adapter;
    }

    public BaseViewHolder(@NotNull SpaceFileAdapter adapter, @NotNull View itemView) {
        super(itemView);
        this.adapter = adapter;
    }

    /**
     * Each subclass fills its views from one data item; the position is passed through from
     * whoever calls bind.
     */
    public abstract void bind(T data, int position);
}
