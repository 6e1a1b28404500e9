/*
 * Lays out search filters in a RecyclerView in rows four wide, giving each item one of four
 * layouts based on its position. getItemViewType picks the shape from the position and the list
 * size. onCreateViewHolder maps that shape to a layout, and onBindViewHolder hands the filter to
 * the holder. setFilters replaces the whole list and refreshes every item.
 */
package com.syvonix.finochat.finosearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.adapter.holder.SearchFilterHolder;
import com.syvonix.finochat.finosearch.model.SearchFilter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.collections.CollectionsKt;

public final class FilterAdapter extends RecyclerView.Adapter<SearchFilterHolder> {

    /**
     * Distinct view-type ids; onCreateViewHolder maps each one to its own layout.
     */
    private static final int TYPE_START = 0x64;
    private static final int TYPE_MIDDLE = 0x64 * 3;
    private static final int TYPE_END = 0x64 * 2;
    private static final int TYPE_LAST = 0x64 * 4;

    @NotNull
    private final Context context;
    private final LayoutInflater inflater;

    private ArrayList<SearchFilter> filters;

    public FilterAdapter(@NotNull Context context) {
        this.context = context;
        this.filters = new ArrayList<>();
        this.inflater = LayoutInflater.from(this.context);
    }

    @NotNull
    @Override
    public SearchFilterHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        int layoutId = 0;
        switch (viewType) {
            case TYPE_START:
                layoutId = R.layout.finosearch_item_search_filter_start;
                break;
            case TYPE_MIDDLE:
                layoutId = R.layout.finosearch_item_search_filter_middle;
                break;
            case TYPE_END:
                layoutId = R.layout.finosearch_item_search_filter_end;
                break;
            case TYPE_LAST:
                layoutId = R.layout.finosearch_item_search_filter_last;
                break;
        }
        View v = inflater.inflate(layoutId, parent, false);
        return new SearchFilterHolder(v);
    }

    @Override
    public void onBindViewHolder(@NotNull SearchFilterHolder holder, int position) {
        if (filters.isEmpty()) {
            return;
        }
        holder.bind(filters.get(position));
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    // Filters are laid out in rows of four; the position decides the item's shape.
    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so a row start or row end wins over the last-item shape. With 6
        // filters, position 4 is START, 5 is LAST and 1 is MIDDLE; with 4 filters, position 3 is
        // END.
        return position % 4 == 0 ? TYPE_START
                : (position + 1) % 4 == 0 ? TYPE_END
                : position == filters.size() - 1 ? TYPE_LAST
                : TYPE_MIDDLE;
    }

    /**
     * Null counts as an empty list, and the elements are copied into the held list. A full refresh
     * is needed because the shape of the item that used to be last depends on the list size.
     */
    public final void setFilters(@Nullable List<SearchFilter> filters) {
        this.filters.clear();
        this.filters.addAll((filters != null) ? filters : CollectionsKt.<SearchFilter>emptyList());
        this.notifyDataSetChanged();
    }

}
