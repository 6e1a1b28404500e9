package com.syvonix.finochat.repository.matrix;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin extension-property getters for Room and RoomState. Each call builds a new RoomTopic from
 * the raw topic string, so nothing is cached.
 */
public final class RoomTopicKt {
    @NotNull
    public static final RoomTopic getRoomTopicProperty(@NotNull Room $this$roomTopicProperty) {
        Intrinsics.checkParameterIsNotNull($this$roomTopicProperty, "$this$roomTopicProperty");
        return new RoomTopic($this$roomTopicProperty.getState().topic);
    }

    @NotNull
    public static final RoomTopic getTopicProperty(@NotNull RoomState $this$topicProperty) {
        Intrinsics.checkParameterIsNotNull($this$topicProperty, "$this$topicProperty");
        return new RoomTopic($this$topicProperty.topic);

    }

}
