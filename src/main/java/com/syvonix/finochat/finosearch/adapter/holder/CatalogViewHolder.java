/*
 * Binds a catalog heading inside the search results. It shows the heading's title, and a top
 * divider on every heading except the one at position 0.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.BaseSearchResult;
import com.syvonix.finochat.finosearch.model.Catalog;

import org.jetbrains.annotations.NotNull;

@SuppressLint("CheckResult")
public final class CatalogViewHolder extends SearchResultViewHolder {

    private final View topDivider;
    private final TextView title;

    public CatalogViewHolder(@NotNull View itemView) {
        super(itemView);

        this.topDivider = itemView.findViewById(R.id.divider_top);
        this.title = itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bind(@NotNull BaseSearchResult searchResult, int position) {
        boolean notFirst = position != 0;
        // GONE removes the divider's space entirely, so the heading at position 0 takes no room
        // for a divider.
        topDivider.setVisibility(notFirst ? View.VISIBLE : View.GONE);
        this.title.setText(((Catalog) searchResult).getTitle());
    }

}
