package org.gallarel.androidsdk.rest.model;

import com.google.gson.annotations.SerializedName;

/** The content of an m.room.member event. */
public class EventContent {
    public String displayname;
    @SerializedName("avatar_url")
    public String avatarUrl;
    public String membership;
    @SerializedName("is_direct")
    public boolean isDirect;
}
