/*
 * Net-disk search result, always typed netdisk, that wraps one required SpaceFile and adds nothing
 * else, so all file details come through getSpaceFile.
 */
package com.syvonix.finochat.finosearch.model;

import com.syvonix.finochat.model.space.SpaceFile;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class NetdiskSearchResult extends BaseSearchResult {
    @NotNull
    private final SpaceFile spaceFile;

    @NotNull
    public final SpaceFile getSpaceFile() {
        return this.spaceFile;
    }

    public NetdiskSearchResult(@NotNull SpaceFile spaceFile) {
        super("netdisk");
        Intrinsics.checkParameterIsNotNull(spaceFile, "spaceFile");
        this.spaceFile = spaceFile;
    }
}
