/*
 * Immutable event value carrying a room id, a flag for whether a description should be shown, and
 * the description text itself, which may be null; a non-null room id is enforced at construction.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.tags.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class RemarkDescriptionEvent {
    @NotNull
    private final String roomId;
    private final boolean showDescription;
    @Nullable
    private final String description;

    public RemarkDescriptionEvent(@NotNull String roomId, boolean showDescription, @Nullable String description) {
        // Rejects a null roomId with an exception before any field is set.
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        this.roomId = roomId;
        this.showDescription = showDescription;
        this.description = description;
    }

    @Nullable
    public final String getDescription() {
        return description;
    }

    @NotNull
    public final String getRoomId() {
        return roomId;
    }

    public final boolean getShowDescription() {
        return showDescription;
    }
}
