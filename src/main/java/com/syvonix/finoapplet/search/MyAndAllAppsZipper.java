/*
 * Combines two app lists into one two-element list, the first at index 0 and the second at index
 * 1, so zipping two requests yields a single value whose indexes the search view model reads.
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finoapplet.model.FinStoreApp;

import java.util.List;

import io.reactivex.functions.BiFunction;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;

final class MyAndAllAppsZipper<T1, T2, R> implements BiFunction<List<FinStoreApp>, List<FinStoreApp>,
        List<List<FinStoreApp>>> {
    public static final MyAndAllAppsZipper INSTANCE = new MyAndAllAppsZipper();

    @Override
    public final List<List<FinStoreApp>> apply(@NotNull List<FinStoreApp> my, @NotNull
            List<FinStoreApp> all) {
        return CollectionsKt.listOf(my, all);
    }
}
