/*
 * Builds a RoomTopic from the topic string of a room's current state, or of a given room state,
 * after a Kotlin null check on the receiver. Each call creates a new object.
 */
package com.syvonix.finochat.repository.matrix;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;

import kotlin.jvm.internal.Intrinsics;

public final class RoomTopicKt {
    @NotNull
    public static final RoomTopic getRoomTopicProperty(@NotNull Room room) {
        Intrinsics.checkParameterIsNotNull(room, "$this$roomTopicProperty");
        return new RoomTopic(room.getState().topic);
    }

    @NotNull
    public static final RoomTopic getTopicProperty(@NotNull RoomState roomState) {
        Intrinsics.checkParameterIsNotNull(roomState, "$this$topicProperty");
        return new RoomTopic(roomState.topic);

    }

}
