package com.syvonix.finochat.components.paging;

import i.p.d;

import org.jetbrains.annotations.NotNull;

import r.e0.c.a;
import r.e0.d.l_2;

public final class DataSourceKt {

    @NotNull
    public static final <Key, Value> d.b<Key, Value> dataSourceFactory(@NotNull final a<? extends d<Key, Value>> dataSource) {
        l_2.b(dataSource, "dataSource");
        // The supplier runs on each create call, not once here, so every create gets whatever it
        // returns then.
        return new d.b<Key, Value>() {
            @NotNull
            @Override
            public d<Key, Value> create() {
                return dataSource.invoke();
            }
        };
    }
}
