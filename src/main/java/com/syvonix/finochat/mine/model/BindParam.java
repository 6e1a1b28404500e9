/*
 * Immutable pair of a type string and a token string that Gson maps to the keys "type" and
 * "token". Both are declared non-null and are set only through the constructor.
 */
package com.syvonix.finochat.mine.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class BindParam {
    @SerializedName("type")
    @NotNull
    private final String type;
    
    @SerializedName("token")
    @NotNull
    private final String token;
    
    public BindParam(@NotNull String type, @NotNull String token) {
        this.type = type;
        this.token = token;
    }
    
    @NotNull
    public final String getToken() {
        return this.token;
    }
    
    @NotNull
    public final String getType() {
        return this.type;
    }
}
