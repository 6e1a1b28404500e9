/*
 * An immutable pair of a filter type key and the display name that FilterViewHolder shows; both
 * values are required to be non-null.
 */
package com.syvonix.finochat.netdisk.search.model;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class FileTypeFilter {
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

    public FileTypeFilter(@NotNull String type, @NotNull String name) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.type = type;
        this.name = name;
    }
}
