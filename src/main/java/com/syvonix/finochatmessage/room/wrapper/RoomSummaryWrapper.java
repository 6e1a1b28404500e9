/*
 * Pairs a room summary with a mutable selected flag for use in selection lists. Equality, hash
 * code and toString depend only on the summary, so two wrappers of equal summaries are equal even
 * when their selected flags differ.
 */
package com.syvonix.finochatmessage.room.wrapper;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.data.RoomSummary;

public final class RoomSummaryWrapper {

    @NotNull
    private final RoomSummary summary;
    /**
     * Starts false; it is deliberately left out of equals and hashCode.
     */
    private boolean selected;

    public RoomSummaryWrapper(@NotNull RoomSummary summary) {
        // Throws if summary is null, so a constructed wrapper always holds a summary.
        Intrinsics.checkParameterIsNotNull(summary, "summary");

        this.summary = summary;
    }

    @NotNull
    public final RoomSummary getSummary() {
        return summary;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this != other) {
            return other instanceof RoomSummaryWrapper && Intrinsics.areEqual(this.summary, ((RoomSummaryWrapper)other).summary);
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        RoomSummary summary = this.summary;
        return summary != null ? summary.hashCode() : 0;
    }

    @Override
    @NotNull
    public String toString() {
        return "RoomSummaryWrapper(summary=" + this.summary + ")";
    }
}
