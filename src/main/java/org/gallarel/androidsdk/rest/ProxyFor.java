package org.gallarel.androidsdk.rest;

/** The user a message was sent on behalf of. */
public class ProxyFor {
    public String user_id;
    public String display_name;
    public String avatar_url;
}
