/*
 * Wraps a list of room summaries as the common list of a RoomSummaries, with the invite and
 * favourite lists set to null. It is the last map step in loadRemoteChannels, so remote channels
 * always arrive as common rooms.
 */
package com.syvonix.finochat.conversation.summaries;

import com.syvonix.finochat.repository.matrix.RoomSummaries;

import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.jvm.internal.Intrinsics;

final class RoomSummariesWrapper implements Function<List<? extends RoomSummary>, RoomSummaries> {
    public static final RoomSummariesWrapper INSTANCE = new RoomSummariesWrapper();

    @Override
    @NotNull
    public final RoomSummaries apply(@NotNull List<? extends RoomSummary> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return new RoomSummaries(null, null, it);
    }

    RoomSummariesWrapper() {
    }
}
