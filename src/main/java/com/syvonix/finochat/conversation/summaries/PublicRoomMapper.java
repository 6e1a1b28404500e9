/*
 * Turns each public room into a new RoomSummary whose latest room state is that PublicRoom,
 * keeping the input order. loadRemoteChannels applies the INSTANCE after removing rooms already in
 * the session's summaries, and RoomSummariesWrapper then wraps the list.
 */
package com.syvonix.finochat.conversation.summaries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoom;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

final class PublicRoomMapper implements Function<List<? extends PublicRoom>, List<RoomSummary>> {
    public static final PublicRoomMapper INSTANCE = new PublicRoomMapper();

    @Override
    @NotNull
    public final List<RoomSummary> apply(@NotNull List<? extends PublicRoom> publicRooms) {
        Intrinsics.checkParameterIsNotNull(publicRooms, "publicRooms");
        Collection<RoomSummary> summaries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(publicRooms, 10));
        Iterator<? extends PublicRoom> iterator = publicRooms.iterator();

        while (iterator.hasNext()) {
            PublicRoom it = iterator.next();
            RoomSummary summary = new RoomSummary();
            // The PublicRoom object itself is stored as the latest room state, so
            // ChannelRoomPredicate would read isChannel from it.
            summary.setLatestRoomState(it);
            summaries.add(summary);
        }

        return (List<RoomSummary>) summaries;
    }

    PublicRoomMapper() {
    }
}
