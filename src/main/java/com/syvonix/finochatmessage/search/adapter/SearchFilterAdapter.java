/*
 * Shows search filters in a RecyclerView and passes filter-type choices on to one outside
 * listener. setFilters refills the list and redraws it. onCreateViewHolder inflates each row and
 * sets this adapter as the row's click listener, so a tap the row does not handle itself arrives
 * at onFilterClicked and goes on through FilterTypeListener. The room id given at construction is
 * handed to every row on bind, where rows use it to open room screens.
 */
package com.syvonix.finochatmessage.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.search.adapter.holder.FilterViewHolder;
import com.syvonix.finochatmessage.search.model.SearchFilter;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchFilterAdapter extends RecyclerView.Adapter<FilterViewHolder> implements FilterViewHolder.FilterClickListener {
    @NotNull
    private final Context context;
    @Nullable
    private final String roomId;
    /**
     * The backing list. setFilters clears and refills this same instance rather than replacing it.
     */
    private ArrayList<SearchFilter> filters;
    private final LayoutInflater inflater;
    /**
     * Null until setListener is called. Until then onFilterClicked drops every forwarded tap.
     */
    private SearchFilterAdapter.FilterTypeListener listener;

    public SearchFilterAdapter(@NotNull Context context, @Nullable String roomId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.roomId = roomId;
        this.filters = new ArrayList();
        this.inflater = LayoutInflater.from(this.context);
    }

    public final void setListener(@NotNull SearchFilterAdapter.FilterTypeListener l) {
        Intrinsics.checkParameterIsNotNull(l, "l");
        this.listener = l;
    }

    @Override
    public void onBindViewHolder(@NotNull FilterViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");

        if (!this.filters.isEmpty()) {
            Object filter = this.filters.get(position);

            Intrinsics.checkExpressionValueIsNotNull(filter, "filters[position]");
            holder.bind((SearchFilter) filter, this.roomId);
        }

    }

    @Override
    public void onFilterClicked(@NotNull String filterType) {
        Intrinsics.checkParameterIsNotNull(filterType, "filterType");
        FilterTypeListener l = this.listener;
        if (l != null) {
            l.onFilterTypeSelected(filterType);
        }

    }

    /**
     * A null argument leaves the adapter empty. The full redraw is issued either way.
     */
    public final void setFilters(@Nullable List<SearchFilter> filters) {
        this.filters.clear();
        if (filters != null) {
            this.filters.addAll(filters);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.filters.size();
    }

    @Override
    @NotNull
    public FilterViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View v = this.inflater.inflate(R.layout.finochatmessage_item_search_filter, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        FilterViewHolder holder = new FilterViewHolder(v);
        // This link routes taps on types the holder does not open itself back to onFilterClicked.
        holder.setListener(this);
        return holder;
    }

    /**
     * Gets the type string of a tapped filter that was not one of the types the row opens on its
     * own.
     */
    public interface FilterTypeListener {
        void onFilterTypeSelected(@NotNull String filterType);
    }
}
