/*
 * Describes one channel or room hit from the search response, with snake_case JSON keys except
 * isChannel and federate. Three strings are required, four references may be null, and the rest
 * are primitives that stay false or 0 when Gson finds no key for them. Fields are final and
 * exposed only through getters; isChannel() keeps the field's own name instead of a get prefix.
 */
package com.syvonix.finochat.finosearch.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * 频道
 */
public final class SearchChannelInfo {
    @SerializedName("canonical_alias")
    @NotNull
    private final String canonicalAlias;
    /**
     * Serialized under world_readable. The Java name drops the underscore while room_id below
     * keeps it, so JSON keys cannot be derived from field names in this class.
     */
    @SerializedName("world_readable")
    private final boolean worldReadable;
    @SerializedName("num_joined_members")
    private final int numJoinedMembers;
    @SerializedName("room_id")
    @NotNull
    private final String room_id;
    @SerializedName("name")
    @Nullable
    private final String name;
    @SerializedName("topic")
    @Nullable
    private final String topic;
    @SerializedName("avatar_url")
    @Nullable
    private final String avatarUrl;
    @SerializedName("guest_can_join")
    private final boolean guestCanJoin;
    @SerializedName("aliases")
    @Nullable
    private final List<String> aliases;
    @SerializedName("join_rule")
    @NotNull
    private final String joinRule;
    @SerializedName("isChannel")
    private final boolean isChannel;
    @SerializedName("federate")
    private final boolean federate;

    /**
     * Only canonicalAlias, room_id and joinRule go through Intrinsics.checkParameterIsNotNull. name, topic, avatarUrl
     * and aliases may be null, as their marks say.
     */
    public SearchChannelInfo(@NotNull String canonicalAlias, boolean worldReadable, int numJoinedMembers, @NotNull String room_id, @Nullable String name, @Nullable String topic, @Nullable String avatarUrl, boolean guestCanJoin, @Nullable List<String> aliases, @NotNull String joinRule, boolean isChannel, boolean federate) {
        Intrinsics.checkParameterIsNotNull(canonicalAlias, "canonicalAlias");
        Intrinsics.checkParameterIsNotNull(room_id, "room_id");
        Intrinsics.checkParameterIsNotNull(joinRule, "joinRule");
        // References are stored as given. The aliases list is not copied, so a caller that mutates
        // it after construction changes what getAliases returns.
        this.canonicalAlias = canonicalAlias;
        this.worldReadable = worldReadable;
        this.numJoinedMembers = numJoinedMembers;
        this.room_id = room_id;
        this.name = name;
        this.topic = topic;
        this.avatarUrl = avatarUrl;
        this.guestCanJoin = guestCanJoin;
        this.aliases = aliases;
        this.joinRule = joinRule;
        this.isChannel = isChannel;
        this.federate = federate;
    }

    /**
     * Returns the stored list itself, or null, so callers must check for null before iterating.
     */
    @Nullable
    public final List<String> getAliases() {
        return this.aliases;
    }

    @Nullable
    public final String getAvatarUrl() {
        return this.avatarUrl;
    }

    @NotNull
    public final String getCanonicalAlias() {
        return this.canonicalAlias;
    }

    public final boolean getFederate() {
        return this.federate;
    }

    public final boolean getGuestCanJoin() {
        return this.guestCanJoin;
    }

    @NotNull
    public final String getJoinRule() {
        return this.joinRule;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    public final int getNumJoinedMembers() {
        return this.numJoinedMembers;
    }

    /**
     * The getter keeps the underscore of the field name, so callers write getRoom_id rather than
     * getRoomId.
     */
    @NotNull
    public final String getRoom_id() {
        return this.room_id;
    }

    @Nullable
    public final String getTopic() {
        return this.topic;
    }

    public final boolean getWorldReadable() {
        return this.worldReadable;
    }

    /**
     * Uses the is-prefix form for booleans, so JavaBeans-style lookup sees this as a property
     * named channel rather than isChannel.
     */
    public final boolean isChannel() {
        return this.isChannel;
    }
}
