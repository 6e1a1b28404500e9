/*
 * Shows text tags side by side in a RecyclerView that is inflated into this frame. Every
 * constructor ends in setupRecyclerView, which inflates the layout, attaches the layout manager
 * and creates the adapter, so setData can be used as soon as the view exists. setData hands the
 * strings to TagsAdapter, which keeps its own list and inflates one row per tag. TagViewHolder
 * then writes one string into that row's text view. Child views are found through a small map from
 * id to view.
 */
package com.syvonix.finochatmessage.chat.ui.portraitview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochatmessage.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PortraitTagsView extends FrameLayout {
    /**
     * Created on first use by _$_findCachedViewById and filled with each id it looks up.
     */
    private HashMap _$_findViewCache;
    /**
     * Assigned during construction by setupRecyclerView; setData throws if it is still unset.
     */
    private TagsAdapter adapter;

    /**
     * Keeps the tags in its own list, so adding or removing items in the caller's list has no
     * effect until updateTags is called again.
     */
    public static final class TagsAdapter extends RecyclerView.Adapter<TagViewHolder> {
        private final LayoutInflater inflater;
        private final ArrayList<String> tags = new ArrayList<>();

        @Override
        public int getItemCount() {
            return this.tags.size();
        }

        @Override
        @NotNull
        public TagViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
            Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
            // attachToRoot is false because the RecyclerView attaches the row itself; the parent
            // is passed only so the row's layout params are resolved.
            View inflate = this.inflater.inflate(R.layout.item_portrait_tag, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(inflate, "view");
            return new TagViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NotNull TagViewHolder holder, int position) {
            Intrinsics.checkParameterIsNotNull(holder, "holder");
            String tag = (String) this.tags.get(position);
            Intrinsics.checkExpressionValueIsNotNull(tag, "tags[position]");
            holder.bind(tag);
        }

        /**
         * With replace true the list is cleared first, so [a, b] followed by [c] gives [c]; with
         * replace false the items are appended, giving [a, b, c]. Duplicates are kept.
         * notifyDataSetChanged rebinds every row, not only the ones that changed.
         */
        public final void updateTags(@NotNull List<String> list, boolean replace) {
            Intrinsics.checkParameterIsNotNull(list, "tagList");
            if (replace) {
                this.tags.clear();
            }
            this.tags.addAll(list);
            notifyDataSetChanged();
        }

        public TagsAdapter(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            LayoutInflater from = LayoutInflater.from(context);
            Intrinsics.checkExpressionValueIsNotNull(from, "LayoutInflater.from(context)");
            this.inflater = from;
        }
    }

    /**
     * Looks up the tvTag TextView once when the holder is created, so bind only has to set the
     * text.
     */
    public static final class TagViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private TextView tagView;

        public final void bind(@NotNull String tag) {
            Intrinsics.checkParameterIsNotNull(tag, "tag");
            this.tagView.setText(tag);
        }

        public TagViewHolder(@NotNull View view) {
            super(view);
            Intrinsics.checkParameterIsNotNull(view, "itemView");
            View findViewById = view.findViewById(R.id.tvTag);
            Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.tvTag)");
            this.tagView = (TextView) findViewById;
        }
    }

    /**
     * Inflating with this frame as the root makes the layout's views children of this frame, so
     * rvTags can only be found after this call; the layout manager and adapter must be attached
     * after it.
     */
    private final void setupRecyclerView() {
        View.inflate(getContext(), R.layout.view_portrait_tags, this);
        Context context = getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Tags run side by side.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(R.id.rvTags);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rvTags");
        recyclerView.setLayoutManager(linearLayoutManager);
        Context context2 = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context2, "context");
        this.adapter = new TagsAdapter(context2);
        RecyclerView recyclerView2 = (RecyclerView) _$_findCachedViewById(R.id.rvTags);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "rvTags");
        TagsAdapter tagsAdapter = this.adapter;
        // The adapter was assigned just above, so this check passes here; the throwing branch
        // covers an unset property.
        if (tagsAdapter != null) {
            recyclerView2.setAdapter(tagsAdapter);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    /**
     * Looks a child up by id once and keeps it in the map, so later calls return the kept view. A
     * null result is stored as well, but get then returns null again, so a missing view is looked
     * up anew on each call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Replaces every shown tag with the given list; an empty list clears the row.
     */
    public final void setData(@NotNull List<String> list) {
        Intrinsics.checkParameterIsNotNull(list, "tags");
        TagsAdapter tagsAdapter = this.adapter;
        if (tagsAdapter != null) {
            tagsAdapter.updateTags(list, true);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
    }

    /**
     * Mask 6 sets bits 2 and 4, so the attribute set falls back to null and the style to 0.
     */
    public PortraitTagsView(@NotNull Context context) {
        this(context, null, 0, 6, null);
    }

    /**
     * Mask 4 keeps the given attribute set and uses style 0.
     */
    public PortraitTagsView(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    /**
     * Each constructor ends here, so the RecyclerView is set up exactly once per instance.
     */
    public PortraitTagsView(@NotNull Context context, @Nullable AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        Intrinsics.checkParameterIsNotNull(context, "context");
        setupRecyclerView();
    }

    // Default-argument constructor: bit 2 drops the attribute set, bit 4 uses the default style 0.
    public PortraitTagsView(Context context, AttributeSet attributeSet, int i, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : i);
    }
}
