package org.gallarel.androidsdk.rest.model.login;

import java.util.Map;
import com.google.gson.annotations.SerializedName;

/** What a login gives: who is logged in, on which server, with which tokens. */
public class Credentials {
    @SerializedName("user_id")
    public String userId;
    @SerializedName("home_server")
    public String homeServer;
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("device_id")
    public String deviceId;
    /** The app API's authorization header value. */
    public String authorization;
    /** Seconds the access token lives; refreshTime is when it was got (ms). */
    @SerializedName("expires_in")
    public long expiresIn;
    public long refreshTime;
    public String mid;
    public Map<String, Object> payload;
}
