/*
 * Maps an app store response to its list of apps, passing a present list through unchanged; its
 * shared INSTANCE is the map step on the search request that fills the zip's first slot.
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finoapplet.model.FinStoreApp;
import com.syvonix.finoapplet.model.FinStoreAppResp;

import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class SearchResponseToAppList<T, R> implements Function<FinStoreAppResp, List<FinStoreApp>> {
    public static final SearchResponseToAppList INSTANCE = new SearchResponseToAppList();

    @Override
    public final List<FinStoreApp> apply(@NotNull FinStoreAppResp resp) {
        // A missing list is returned as empty.
        return resp.getList() != null ? resp.getList() : new java.util.ArrayList<FinStoreApp>();
    }
}
