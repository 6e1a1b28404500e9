package org.gallarel.androidsdk.rest.model.publicroom;

import com.google.gson.annotations.SerializedName;

import org.gallarel.androidsdk.data.RoomState;

import java.util.List;

/**
 * A room of the public room directory; a room state as far as the directory tells it. The fields
 * read the homeserver's names (room_id, name, topic, num_joined_members...) under any Gson.
 */
public class PublicRoom extends RoomState {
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

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Override
    public List<String> getAliases() {
        return aliases != null ? aliases : super.getAliases();
    }
}
