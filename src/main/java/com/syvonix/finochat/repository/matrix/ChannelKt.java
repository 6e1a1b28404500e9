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
    public static final String getAdminName(@NotNull Room $this$adminName) {
        Intrinsics.checkParameterIsNotNull($this$adminName, "$this$adminName");
        // Room's channel flag alone picks the label; every non-channel room, direct chats
        // included, gets 群主.
        return $this$adminName.getState().isChannel ? "管理员" : "群主";
    }

    @NotNull
    public static final ChannelType getChannelType(@NotNull Room $this$channelType) {
        Intrinsics.checkParameterIsNotNull($this$channelType, "$this$channelType");
        // Order matters. A non-channel room is NONE whatever its federate or join_rule. A
        // federated channel is SHARE even if public. Otherwise only a join_rule equal to "public"
        // gives PUBLIC; anything else, null included, gives PRIVATE.
        return !$this$channelType.getState().isChannel ? ChannelType.NONE : ($this$channelType.getState().federate ? ChannelType.SHARE : (Intrinsics.areEqual((Object) $this$channelType.getState().join_rule, (Object) "public") ? ChannelType.PUBLIC : ChannelType.PRIVATE));
    }

    @NotNull
    public static final String getRoomType(@NotNull Room $this$roomType) {
        Intrinsics.checkParameterIsNotNull($this$roomType, "$this$roomType");
        // is_direct is checked first, so a direct room reads 聊天 even when it is also a channel.
        return $this$roomType.getState().is_direct ? "聊天" : ($this$roomType.getState().isChannel ? "频道" : "群");
    }
}
