/*
 * Converts a database SpaceFile record into the model SpaceFile by copying its fields one by one
 * into the model constructor. The record's resourceID, type, isPublic and timestamp must be
 * non-null, and each is checked before use, so a null one throws with that field's name. The
 * remaining fields pass through as they are, nulls included.
 */
package com.syvonix.finochat.model.space;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class NetDiskKt {
    @NotNull
    public static final SpaceFile toSpaceFile(@NotNull com.syvonix.finochat.model.db.SpaceFile dbFile) {
        Intrinsics.checkParameterIsNotNull(dbFile, "$this$toSpaceFile");
        Object companion = SpaceFile.Companion;
        long index = dbFile.getIndex();
        String resourceID = dbFile.getResourceID();
        Intrinsics.checkExpressionValueIsNotNull(resourceID, "resourceID");
        String operator = dbFile.getOperator();
        String type = dbFile.getType();
        Intrinsics.checkExpressionValueIsNotNull(type, "type");
        String content = dbFile.getContent();
        String owner = dbFile.getOwner();
        String from = dbFile.getFrom();
        Boolean isPublic = dbFile.getIsPublic();
        Intrinsics.checkExpressionValueIsNotNull(isPublic, "isPublic");
        // Unboxing the Boolean here, and the Long below, is why each was null-checked first.
        boolean isPublicValue = isPublic;
        Boolean traceable = dbFile.getTraceable();
        Long timestamp = dbFile.getTimestamp();
        Intrinsics.checkExpressionValueIsNotNull(timestamp, "timestamp");
        long timestampValue = timestamp;
        List<String> tags = dbFile.getTags();
        SecurityWall securityWall = dbFile.getSecurityWall();
        // The second constructor argument is always an empty string, not a value taken from the
        // record.
        return new SpaceFile(index, "", resourceID, operator, type, content, owner, from, isPublicValue, traceable,
                timestampValue, tags, securityWall);
    }
}
