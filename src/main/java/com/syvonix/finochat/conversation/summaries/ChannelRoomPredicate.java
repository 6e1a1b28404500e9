/*
 * Decides whether a room summary is a channel by reading the isChannel flag of its latest room
 * state, and answers false when that state is null. ConversationSummariesKt.loadLocalSummaries
 * uses the shared INSTANCE to filter each summary list.
 */
package com.syvonix.finochat.conversation.summaries;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ChannelRoomPredicate extends Lambda implements Function1 {
    public static final ChannelRoomPredicate INSTANCE = new ChannelRoomPredicate();

    public final boolean invoke(@NotNull RoomSummary it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        RoomState latestRoomState = it.getLatestRoomState();
        boolean isChannel;
        if (latestRoomState != null) {
            isChannel = latestRoomState.isChannel;
        } else {
            isChannel = false;
        }

        return isChannel;
    }

    /**
     * This untyped overload casts its argument to RoomSummary, so any other argument type throws
     * ClassCastException.
     */
    @Override
    public Object invoke(Object o) {
        return invoke((RoomSummary) o);
    }

    ChannelRoomPredicate() {
        super(1);
    }
}
