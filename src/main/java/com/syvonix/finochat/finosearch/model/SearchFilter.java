/*
 * Pair of a type key and a name, both required non-null. @Keep stops Android code shrinking from
 * removing or renaming the class, which matters whenever it is built or read by reflection.
 */
package com.syvonix.finochat.finosearch.model;

import androidx.annotation.Keep;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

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
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.type = type;
        this.name = name;
    }
}
