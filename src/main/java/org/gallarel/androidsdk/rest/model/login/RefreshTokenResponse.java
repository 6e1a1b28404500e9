package org.gallarel.androidsdk.rest.model.login;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenResponse {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    /** Seconds; servers that count in ms send expires_in_ms instead. */
    @SerializedName("expires_in")
    public long expiresIn;
    @SerializedName("expires_in_ms")
    public long expiresInMs;
}
