/*
 * Wraps a no-argument function as a paging DataSource.Factory, so a data source can be supplied as
 * a lambda.
 */
package com.syvonix.finochat.components.paging;

import androidx.paging.DataSource;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DataSourceKt {

    @NotNull
    public static final <Key, Value> DataSource.Factory<Key, Value> dataSourceFactory(@NotNull final Function0<? extends DataSource<Key, Value>> dataSource) {
        Intrinsics.checkParameterIsNotNull(dataSource, "dataSource");
        return new DataSource.Factory<Key, Value>() {
            @NotNull
            @Override
            public DataSource<Key, Value> create() {
                // The function runs again on every create call. Paging asks for a fresh source
                // after each invalidation, so the function should build a new instance rather than
                // return a kept one.
                return dataSource.invoke();
            }
        };
    }
}
