/*
 * Wraps a single access token that is serialized under the JSON key access_token. There is no
 * getter, so the value is read only through serialization.
 */
package com.syvonix.finochat.model.account;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class LogoutAuthCenter {
    @SerializedName("access_token")
    private final String accessToken;

    public LogoutAuthCenter(@NotNull String accessToken) {
        Intrinsics.checkParameterIsNotNull(accessToken, "accessToken");
        this.accessToken = accessToken;
    }
}
