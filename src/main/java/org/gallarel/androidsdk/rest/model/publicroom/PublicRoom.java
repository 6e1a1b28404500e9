package org.gallarel.androidsdk.rest.model.publicroom;

import org.gallarel.androidsdk.data.RoomState;

import java.util.List;

/** A room of the public room directory; a room state as far as the directory tells it. */
public class PublicRoom extends RoomState {
    public String avatarUrl;
    public String canonicalAlias;
    public List<String> aliases;
    public int numJoinedMembers;
    public boolean worldReadable;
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
