/*
 * Gson-mapped result with four optional strings: an id, an error code, an error message and a
 * service name. Every field and getter is nullable, so callers must check each value before use.
 */
package com.syvonix.finochat.mine.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class BindResult {
    @SerializedName("id")
    @Nullable
    private final String id;
    
    /**
     * The Java name errCode differs from the JSON key, so only the SerializedName annotation links
     * them; the field can be renamed, but the annotation must keep "errcode".
     */
    @SerializedName("errcode")
    @Nullable
    private final String errCode;
    
    @SerializedName("error")
    @Nullable
    private final String error;
    
    @SerializedName("service")
    @Nullable
    private final String service;
    
    public BindResult(@Nullable String id, @Nullable String errCode, @Nullable String error, @Nullable String service) {
        this.id = id;
        this.errCode = errCode;
        this.error = error;
        this.service = service;
    }
    
    @Nullable
    public final String getErrCode() {
        return this.errCode;
    }
    
    @Nullable
    public final String getError() {
        return this.error;
    }
    
    @Nullable
    public final String getId() {
        return this.id;
    }
    
    @Nullable
    public final String getService() {
        return this.service;
    }
}
