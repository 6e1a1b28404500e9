/*
 * Binds a catalog search result into a section header row. It shows the catalog's title, and it
 * hides the top divider on the first row so the list does not begin with a divider line. Both
 * views are looked up once in the constructor and reused on each bind.
 */
package com.syvonix.finochat.finocontacts.forward.adapter;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.forward.model.BaseSearchResult;
import com.syvonix.finochat.finocontacts.contact.forward.model.Catalog;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class CatalogViewHolder extends SearchResultViewHolder {

    private final View dividerTop;
    private final TextView titleView;

    public CatalogViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        dividerTop = itemView.findViewById(R.id.divider_top);
        titleView = itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bind(@NotNull BaseSearchResult searchResult, int position) {
        Intrinsics.checkParameterIsNotNull(searchResult, "searchResult");
        View topDivider = dividerTop;
        Intrinsics.checkExpressionValueIsNotNull(topDivider, "topDivider");
        boolean visible = true;
        if (position == 0) {
            visible = false;
        }
        // 0 and 8 are View.VISIBLE and View.GONE, so on position 0 the divider also gives up its
        // layout space; positions 1, 2 and later keep it shown.
        topDivider.setVisibility(visible ? 0 : 8);
        // Only Catalog results may be bound here; any other subtype fails this cast with
        // ClassCastException.
        Catalog catalog = (Catalog) searchResult;
        TextView tvTitle = titleView;
        Intrinsics.checkExpressionValueIsNotNull(tvTitle, "tvTitle");
        tvTitle.setText(catalog.getTitle());
    }
}
