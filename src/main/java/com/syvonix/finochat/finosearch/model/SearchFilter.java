package com.syvonix.finochat.finosearch.model;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;

import r.e0.d.l_2;

@Keep
public final class SearchFilter {
    @NotNull
    private final String type;
    @NotNull
    private final String name;

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }

    public SearchFilter(@NotNull String type, @NotNull String name) {
        l_2.b(type, "type");
        l_2.b(name, "name");
        this.type = type;
        this.name = name;
    }
}
