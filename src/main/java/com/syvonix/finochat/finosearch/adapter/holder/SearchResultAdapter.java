/*
 * Chooses and builds the item holder for each search result. The constructor fills a SparseArray
 * of ViewTypeSpec entries, each pairing a holder factory with a layout resource. getViewType turns
 * a result's type string into one of those keys, onCreateViewHolder looks the key up, inflates the
 * layout and hands the View to the factory, and onBindViewHolder passes the result at a position
 * to the holder's bind. All registration happens in the constructor, before any holder can be
 * created.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.BaseSearchResult;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SearchResultAdapter {
    @NotNull
    private final Context context;
    /**
     * Keyed by view type and written only through registerViewType, which only the constructor
     * calls, so later lookups see a fixed table.
     */
    private final SparseArray<ViewTypeSpec> viewTypes;

    /**
     * Pairs the function that builds a holder from an inflated View with the layout resource to
     * inflate for it.
     */
    public final class ViewTypeSpec {
        @NotNull
        private final Function1<View, SearchResultViewHolder> creator;
        private final int layoutRes;

        public ViewTypeSpec(@NotNull Function1<? super View, ? extends SearchResultViewHolder> constructor,
                            int layoutRes) {
            Intrinsics.checkParameterIsNotNull(constructor, "constructor");
            // The cast drops the wildcards so the creator can be called with a View and its result
            // used as a SearchResultViewHolder.
            this.creator = (Function1<View, SearchResultViewHolder>) constructor;
            this.layoutRes = layoutRes;
        }

        @NotNull
        public final Function1<View, SearchResultViewHolder> getCreator() {
            return this.creator;
        }

        public final int getLayoutRes() {
            return this.layoutRes;
        }
    }

    private final SearchResultViewHolder createHolder(ViewGroup parent, ViewTypeSpec spec) {
        // Passing false keeps the new view out of parent, which only supplies layout parameters;
        // with a null parent none are taken from a root.
        View v = LayoutInflater.from(this.context).inflate(spec.getLayoutRes(), parent, false);
        Function1<View, SearchResultViewHolder> creator = spec.getCreator();
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        return creator.invoke(v);
    }

    /**
     * Built fresh on each miss and not cached; pairs the conversation holder factory with the
     * general result layout.
     */
    private final ViewTypeSpec defaultViewType() {
        return new ViewTypeSpec(FallbackViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result);
    }

    /**
     * SparseArray.put overwrites an existing key, so a later call for the same view type wins, as
     * happens for type 3 below.
     */
    private final void registerViewType(int viewType, Function1<? super View, ? extends SearchResultViewHolder> constructor, int layoutRes) {
        this.viewTypes.put(viewType, new ViewTypeSpec(constructor, layoutRes));
    }

    /**
     * Every value returned here has an entry in viewTypes, so holders for these results never
     * reach the fallback. Example: type "message" gives 3, which resolves to the message holder
     * registered last for that key; an unlisted type such as "foo" gives 0, the common holder.
     */
    public final int getViewType(@NotNull BaseSearchResult result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        switch (result.getType()) {
            case "catalog":
                return 1;
            case "more":
                return -1;
            case "message":
                return 3;
            case "netdisk":
                return 11;
            case "contact":
                return 5;
            case "chat":
                return 2;
            case "tags":
                return 7;
            case "knowledge_base":
                return 6;
            case "applet":
                return 8;
            case "applet_all":
                return 9;
            case "channel":
                return 10;
            case "shareDisk":
                return 12;
            default:
                return 0;
        }
    }

    @NotNull
    public final SearchResultViewHolder onCreateViewHolder(@Nullable ViewGroup parent, int viewType) {
        // A key with no entry, such as 4, falls back to the default spec instead of failing.
        ViewTypeSpec spec = this.viewTypes.get(viewType);
        if (spec == null) {
            spec = defaultViewType();
        }
        return createHolder(parent, spec);
    }

    public final void onBindViewHolder(@NotNull SearchResultViewHolder holder, @NotNull List<BaseSearchResult> results, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(results, "results");
        // position must index into results, since List.get throws otherwise; the same position is
        // also passed on to bind.
        holder.bind(results.get(position), position);
    }

    public SearchResultAdapter(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.viewTypes = new SparseArray<>();
        registerViewType(-1, MoreViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_on_more);
        registerViewType(0, DefaultResultViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result);
        registerViewType(1, CatalogViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result_catalog);
        registerViewType(2, ChatViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result);
        registerViewType(3, FileResultViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result);
        registerViewType(5, ContactViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result);
        registerViewType(7, TagViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result);
        registerViewType(6, KnowledgeViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result_knowledge);
        registerViewType(8, AppletViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result_applet);
        registerViewType(9, AppletDetailViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result_applet_detail);
        registerViewType(10, ChannelViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result_channel);
        // Replaces the earlier entry for view type 3.
        registerViewType(3, MessageViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result);
        registerViewType(11, SpaceViewHolderFactory.INSTANCE, R.layout.finosearch_item_search_result_space);
        registerViewType(12, ShareDiskViewHolderFactory.INSTANCE, R.layout.item_search_share_disk);
    }
}
