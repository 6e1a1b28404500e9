/*
 * Immutable request body naming an app and a user; Gson serializes the two fields under the keys
 * appId and userId, and the constructor stores both values as given without checking them.
 */
package com.syvonix.finoapplet.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class UninstallAppReq {

    @SerializedName("appId")
    @NotNull
    private final String appId;

    @SerializedName("userId")
    @NotNull
    private final String userId;

    public UninstallAppReq(@NotNull String appId, @NotNull String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    @NotNull
    public final String getAppId() {
        return appId;
    }

    @NotNull
    public final String getUserId() {
        return userId;
    }
}
