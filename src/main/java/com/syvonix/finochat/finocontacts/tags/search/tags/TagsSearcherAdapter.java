/*
 * RecyclerView adapter for tag search results. setItems copies the given results into its own
 * list, which is the list that binding and counting read. Each row holder is built with the
 * activity, the limit and the tagResults list from the constructor. That list is passed by
 * reference, so every holder shares the same instance.
 */
package com.syvonix.finochat.finocontacts.tags.search.tags;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.tags.search.tags.model.TagsSearcherViewHolder;
import com.syvonix.finochat.model.tags.TagResult;
import com.syvonix.finochat.modules.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TagsSearcherAdapter extends RecyclerView.Adapter<TagsSearcherViewHolder> {
    public TagsSearcherAdapter(@NotNull BaseActivity activity, int limit, @Nullable ArrayList<TagResult> results) {
        super();
        this.activity = activity;
        this.limit = limit;
        this.tagResults = results;
        // Kept apart from tagResults, so replacing the shown rows never touches the list handed to
        // the holders.
        this.items = new ArrayList<>();
        // Fetched once here and reused for every row that gets created.
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        this.inflater = layoutInflater;
    }
    
    @Override
    public void onBindViewHolder(@NotNull TagsSearcherViewHolder holder, int position) {
        // Binding is left to the holder, and the adapter passes on only the TagResult at this
        // position.
        TagResult tagResult = this.items.get(position);
        holder.onBind(tagResult);
    }
    
    public final void setItems(@Nullable List<TagResult> tagResults) {
        // A null argument keeps the current rows, while an empty list clears them.
        if (tagResults == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(tagResults);
        // The whole list is replaced, so every visible row gets rebound.
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getItemCount() {
        return this.items.size();
    }
    
    @Override
    @NotNull
    public TagsSearcherViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = this.inflater.inflate(R.layout.finocontacts_item_create_group_by_tag, parent, false);
        return new TagsSearcherViewHolder(v, this.activity, this.limit, this.tagResults);
    }
    
    private final BaseActivity activity;
    private final int limit;
    private final ArrayList<TagResult> items;
    private final ArrayList<TagResult> tagResults;
    private final LayoutInflater inflater;
}
