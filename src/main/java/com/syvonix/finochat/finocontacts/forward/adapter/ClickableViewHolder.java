/*
 * Builds a row that, when tapped, reports its search result's type and matched string to an
 * optional filter-change listener. The listener is a mutable field read at click time, not at bind
 * time, so it can be set or replaced after bind. While it is null, taps do nothing.
 */
package com.syvonix.finochat.finocontacts.forward.adapter;

import android.view.View;

import com.syvonix.finochat.finocontacts.adapter.SearchResultAdapter;
import com.syvonix.finochat.finocontacts.contact.forward.model.BaseSearchResult;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

public final class ClickableViewHolder extends SearchResultViewHolder {

    @Nullable
    private SearchResultAdapter.OnFilterChangeListener listener;

    public ClickableViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    }

    @Nullable
    public final SearchResultAdapter.OnFilterChangeListener getListener() {
        return listener;
    }

    public final void setListener(@Nullable SearchResultAdapter.OnFilterChangeListener onFilterChangeListener) {
        listener = onFilterChangeListener;
    }

    @Override
    public void bind(@NotNull BaseSearchResult searchResult, int position) {
        Intrinsics.checkParameterIsNotNull(searchResult, "searchResult");

        // throttleFirst passes the first click and drops any further clicks within the next 300
        // ms, so a quick double tap reaches the listener once.
        RxView.clicks(itemView).throttleFirst(300L, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public final void accept(Object it) {
                        SearchResultAdapter.OnFilterChangeListener listener = getListener();
                        if (listener != null) {
                            // Passes the result captured at this bind, so each tap reports the
                            // type and matched string of the item that was bound.
                            listener.onFilterChanged(searchResult.getType(), searchResult.getMatchedString());
                        }
                    }
                });
    }
}
