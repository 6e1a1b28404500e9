/*
 * Shows mixed search results in one RecyclerView. Choosing the view type, creating holders and
 * binding are all handed to a SearchResultAdapter built with the same Context. The adapter itself
 * only owns the result list, which setResults replaces wholesale before a full refresh.
 */
package com.syvonix.finochat.finosearch.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finosearch.adapter.holder.SearchResultAdapter;
import com.syvonix.finochat.finosearch.adapter.holder.SearchResultViewHolder;
import com.syvonix.finochat.finosearch.model.BaseSearchResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {

    @NotNull
    private final Context context;
    private ArrayList<BaseSearchResult> results;
    private SearchResultAdapter factory;


    public SearchAdapter(@NotNull Context context) {
        this.context = context;
        this.results = new ArrayList<>();
        this.factory = new SearchResultAdapter(this.context);
    }

    @NotNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        return factory.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NotNull SearchResultViewHolder holder, int position) {
        if (results.isEmpty()) {
            return;
        }
        // The factory receives the whole list plus the position, not just the single item.
        factory.onBindViewHolder(holder, results, position);
    }

    public final void setResults(@Nullable List<? extends BaseSearchResult> results) {
        this.results.clear();

        // Null input and empty input both leave the list empty.
        if (!(results == null || results.isEmpty())) {
            this.results.addAll(results);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.results.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever its position does.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is returned for an empty list, though getItemCount is then 0.
        return results.isEmpty() ? -1 : factory.getViewType(results.get(position));
    }
}
