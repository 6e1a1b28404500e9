/*
 * Shared-disk search result, always typed shareDisk, that wraps one required ShareNetdiskInfo
 * whose details are read through getInfo.
 */
package com.syvonix.finochat.finosearch.model;

import com.syvonix.finochat.finosearch.rest.model.ShareNetdiskInfo;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class ShareDiskSearchResult extends BaseSearchResult {
    @NotNull
    private final ShareNetdiskInfo info;

    @NotNull
    public final ShareNetdiskInfo getInfo() {
        return this.info;
    }

    /**
     * The fixed type string shareDisk matches the key CategoryMaps uses for this category.
     */
    public ShareDiskSearchResult(@NotNull ShareNetdiskInfo info) {
        super("shareDisk");
        Intrinsics.checkParameterIsNotNull(info, "info");
        this.info = info;
    }
}
