/*
 * Shows a list of file-type filters in a RecyclerView and reports which one the user tapped.
 * setFilters copies the given filters into a list the adapter owns and rebinds every row.
 * onCreateViewHolder inflates each row and registers the adapter as that holder's click listener.
 * A tap then travels from FilterViewHolder to onItemClick and on to the OnFilterClickListener set
 * through setListener. Taps made before any listener is set are dropped.
 */
package com.syvonix.finochat.netdisk.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.search.adapter.holder.FilterViewHolder;
import com.syvonix.finochat.netdisk.search.adapter.holder.FilterViewHolder.OnItemClickListener;
import com.syvonix.finochat.netdisk.search.model.FileTypeFilter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> implements
        OnItemClickListener {

    /**
     * Null until the first setFilters call; after that the same list is cleared and refilled,
     * never replaced.
     */
    private List<FileTypeFilter> filters;
    /**
     * May stay null, in which case onItemClick does nothing.
     */
    private OnFilterClickListener listener;
    @NotNull
    private final Context context;

    public final void setListener(@NotNull OnFilterClickListener l) {
        Intrinsics.checkParameterIsNotNull(l, "l");
        listener = l;
    }

    @Override
    public void onBindViewHolder(@NotNull FilterViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // Guards against a bind before setFilters or after the list is emptied, when there is no
        // item to read.
        List filters = this.filters;
        if (filters != null && !filters.isEmpty()) {
            holder.bind((FileTypeFilter) filters.get(position));
        }
    }

    @Override
    public void onItemClick(@NotNull FileTypeFilter filter) {
        Intrinsics.checkParameterIsNotNull(filter, "filter");
        OnFilterClickListener tmp = this.listener;
        if (tmp != null) {
            tmp.onFilterClick(filter);
        }

    }

    /**
     * A null argument leaves the adapter with an empty list; otherwise the items are copied, so
     * later changes to the caller's list do not reach the adapter.
     */
    public final void setFilters(@Nullable List<FileTypeFilter> filters) {
        List<FileTypeFilter> current = this.filters;
        // Creates the owned list on the first call and clears it on later ones, so old filters
        // never stay behind.
        if (current == null) {
            this.filters = new ArrayList<>();
        } else if (current != null) {
            current.clear();
        }

        if (filters != null) {
            List<FileTypeFilter> target = this.filters;
            if (target != null) {
                target.addAll(filters);
            }
        }

        // Rebinds every row, since the method keeps no record of which items changed.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        List<FileTypeFilter> current = this.filters;
        // Reports 0 before the first setFilters call.
        return current != null ? current.size() : 0;
    }

    @Override
    @NotNull
    public FilterViewHolder onCreateViewHolder(@NotNull ViewGroup parent,
            int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Inflating with the parent but without attaching lets the row take the parent's layout
        // params while RecyclerView adds the view itself.
        View v = LayoutInflater.from(this.context)
                .inflate(R.layout.fc_item_space_file_search_file_type_filter,
                        parent, false);
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        FilterViewHolder holder = new FilterViewHolder(v);
        // Every holder shares this adapter as its listener, which keeps the outer listener in one
        // place.
        holder.setListener((OnItemClickListener) this);
        return holder;
    }

    public FilterAdapter(@NotNull Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    public interface OnFilterClickListener {

        void onFilterClick(@NotNull FileTypeFilter filter);
    }
}
