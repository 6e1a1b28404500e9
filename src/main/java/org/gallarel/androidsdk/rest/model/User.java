package org.gallarel.androidsdk.rest.model;

import com.google.gson.annotations.SerializedName;

/** A user's public profile and presence. */
public class User {
    public static final String PRESENCE_ONLINE = "online";
    public static final String PRESENCE_OFFLINE = "offline";

    @SerializedName(value = "user_id", alternate = {"userId"})
    public String user_id;
    public String displayname;
    public String avatar_url;
    public String presence;
    public String ext_status_msg;
    public Long lastActiveAgo;
    /** The app's relation flags: hidden from searches; follows the user back; to be followed. */
    public boolean userInvisible;
    public boolean shouldFollowBack;
    public boolean shouldBeFollowed;

    public String getUserId() {
        return user_id;
    }

    public String getAvatarUrl() {
        return avatar_url;
    }

    public void setAvatarUrl(String avatarUrl) {
        avatar_url = avatarUrl;
    }

    public String getDisplayname() {
        return displayname;
    }
}
