/*
 * Lists tag results in an order set by TagResultComparator. Each row is inflated from one item
 * layout, and its holder receives the activity, an optional TagsCallback and the fragment type
 * when it is created. The inflater is fetched from the activity lazily, through
 * InflaterInitializer, when the first row is created. setTags copies the given list into the
 * adapter's own list, sorts it and refreshes every row.
 */
package com.syvonix.finochat.finocontacts.tags.ordinary.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.TagInfoViewHolder;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.TagsCallback;
import com.syvonix.finochat.finocontacts.tags.ordinary.compare.TagResultComparator;
import com.syvonix.finochat.model.tags.TagResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OrdinaryTagInfoAdapter extends RecyclerView.Adapter<TagInfoViewHolder> {

    @NotNull
    private final Activity activity;
    /**
     * Holds the activity's LayoutInflater, which is created on the first getInflater call rather
     * than in the constructor.
     */
    private final Lazy inflaterLazy;
    private final ArrayList<TagResult> tags;
    /**
     * Stays null unless the activity implements TagsCallback, in which case holders get the
     * activity itself.
     */
    private TagsCallback callback;
    private final String fragmentType;

    private final LayoutInflater getInflater() {
        Lazy lazy = this.inflaterLazy;
        return (LayoutInflater) lazy.getValue();
    }

    @NotNull
    public final Activity getActivity() {
        return this.activity;
    }

    @Override
    public void onBindViewHolder(@NotNull TagInfoViewHolder holder, int position) {
        TagResult tag = this.tags.get(position);
        holder.onBind(tag);
    }

    public final void setTags(@Nullable List<TagResult> imTags) {
        // A null list keeps the current rows as they are.
        if (null == imTags) {


        } else {
            this.tags.clear();
            this.tags.addAll(imTags);
            // Sorting runs on the adapter's copy, so the caller's list keeps its order while row
            // positions follow the comparator.
            Collections.sort(this.tags, new TagResultComparator());
            this.notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        return this.tags.size();
    }


    @Override
    @NotNull
    public TagInfoViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = this.getInflater().inflate(R.layout.finocontacts_item_create_group_by_tag, parent, false);
        Activity activity = this.activity;
        TagsCallback callback = this.callback;
        String fragmentType = this.fragmentType;
        // Callback and fragment type are read at holder creation, so every holder shares the
        // values fixed in the constructor.
        return new TagInfoViewHolder(view, activity, callback, fragmentType);
    }

    public OrdinaryTagInfoAdapter(@NotNull Activity activity, @NotNull String fragmentType) {
        super();
        this.activity = activity;
        this.fragmentType = fragmentType;
        this.inflaterLazy = LazyKt.lazy(new InflaterInitializer());
        this.tags = new ArrayList();
        // The activity serves as the callback only when it implements TagsCallback; otherwise the
        // field keeps its null default.
        if (this.activity instanceof TagsCallback) {
            this.callback = (TagsCallback) this.activity;
        }

    }

    /** Supplies the activity's layout inflater on first use. */
    final class InflaterInitializer extends Lambda<LayoutInflater> implements Function0<LayoutInflater> {

        @Override
        @NotNull
        public final LayoutInflater invoke() {
            // Runs at most once through the enclosing adapter's lazy holder and uses that
            // adapter's activity.
            return getActivity().getLayoutInflater();
        }

        InflaterInitializer() {
            // The 0 passed up is the lambda's arity, matching an invoke that takes no arguments.
            super(0);
        }
    }
}
