package org.gallarel.androidsdk.rest.model.publicroom;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A room of the public room directory. */
public class PublicRoom {
    @SerializedName("room_id")
    public String roomId;
    public String name;
    public String topic;
    @SerializedName("avatar_url")
    public String avatarUrl;
    @SerializedName("canonical_alias")
    public String canonicalAlias;
    public List<String> aliases;
    @SerializedName("num_joined_members")
    public int numJoinedMembers;
    @SerializedName("world_readable")
    public boolean worldReadable;
    @SerializedName("guest_can_join")
    public boolean guestCanJoin;
}
