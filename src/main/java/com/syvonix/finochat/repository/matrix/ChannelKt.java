/*
 * Derives display labels and a channel category from a room's state flags. Each helper reads only
 * room.getState() and fails fast on a null room.
 */
package com.syvonix.finochat.repository.matrix;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;

import kotlin.jvm.internal.Intrinsics;

public final class ChannelKt {

    /**
     * 计算频道拥有者的名字（管理员/群主)
     * @return String adminName
     */
    @NotNull
    public static final String getAdminName(@NotNull Room room) {
        Intrinsics.checkParameterIsNotNull(room, "$this$adminName");
        return room.getState().isChannel ? "管理员" : "群主";
    }

    @NotNull
    public static final ChannelType getChannelType(@NotNull Room room) {
        Intrinsics.checkParameterIsNotNull(room, "$this$channelType");
        // Checks run in order: a room that is not a channel is NONE; a federated channel is SHARE
        // whatever its join rule; otherwise join_rule "public" gives PUBLIC and any other value,
        // null included, gives PRIVATE.
        return !room.getState().isChannel ? ChannelType.NONE : (room.getState().federate ? ChannelType.SHARE : (Intrinsics.areEqual(room.getState().join_rule, "public") ? ChannelType.PUBLIC : ChannelType.PRIVATE));
    }

    @NotNull
    public static final String getRoomType(@NotNull Room room) {
        Intrinsics.checkParameterIsNotNull(room, "$this$roomType");
        // is_direct is checked first, so a direct room is labelled a chat ("聊天") even if isChannel
        // is also set; otherwise a channel ("频道"), else a group ("群").
        return room.getState().is_direct ? "聊天" : (room.getState().isChannel ? "频道" : "群");
    }
}
