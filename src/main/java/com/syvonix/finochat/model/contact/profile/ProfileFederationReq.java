/*
 * Describes a GET request for a user's profiles; domain is the text after the first colon of the
 * user id, or the whole id when it has no colon, and the id is placed inside the URL path.
 */
package com.syvonix.finochat.model.contact.profile;

import com.google.gson.annotations.SerializedName;

import kotlin.text.StringsKt;

public class ProfileFederationReq {

    @SerializedName("url")
    public String url;

    @SerializedName("method")
    public final String method;

    @SerializedName("domain")
    public String domain;

    public ProfileFederationReq(String user_id) {
        method = "get";
        domain = StringsKt.substringAfter(user_id, ":", user_id);
        url = "http://contact.platform.example:3000/api/v1/fsc/users/" + user_id + "/profiles";
    }
}
