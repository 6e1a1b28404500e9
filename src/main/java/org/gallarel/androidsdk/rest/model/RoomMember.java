package org.gallarel.androidsdk.rest.model;

import com.google.gson.annotations.SerializedName;

/** A member of a room, from the room's m.room.member state. */
public class RoomMember {
    public static final String MEMBERSHIP_JOIN = "join";
    public static final String MEMBERSHIP_INVITE = "invite";
    public static final String MEMBERSHIP_LEAVE = "leave";
    public static final String MEMBERSHIP_BAN = "ban";
    public static final String MEMBERSHIP_KICK = "kick";

    public String displayname;
    @SerializedName("avatar_url")
    public String avatarUrl;
    public String membership;
    public String reason;
    public transient String userId;
    /** Who invited this member (the sender of the invite). */
    public transient String mSender;
    public transient long mOriginServerTs;
    private transient String mFirstLetter;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /** The display name, else the user id. */
    public String getName() {
        return displayname != null && !displayname.isEmpty() ? displayname : userId;
    }

    /** The name in the room, else the user's global display name, else the user id. */
    public String getName(org.gallarel.androidsdk.MXDataHandler dataHandler) {
        if (displayname != null && !displayname.isEmpty()) {
            return displayname;
        }
        User user = dataHandler != null ? dataHandler.getUser(userId) : null;
        return user != null && user.displayname != null ? user.displayname : userId;
    }

    public String getName(org.gallarel.androidsdk.MXSession session) {
        return getName(session != null ? session.getDataHandler() : null);
    }

    public long getOriginServerTs() {
        return mOriginServerTs;
    }

    public String getFirstLetter() {
        return mFirstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        mFirstLetter = firstLetter;
    }

    public String getMembership() {
        return membership;
    }

    public RoomMember deepCopy() {
        RoomMember copy = new RoomMember();
        copy.displayname = displayname;
        copy.avatarUrl = avatarUrl;
        copy.membership = membership;
        copy.reason = reason;
        copy.userId = userId;
        copy.mSender = mSender;
        copy.mOriginServerTs = mOriginServerTs;
        return copy;
    }
}
