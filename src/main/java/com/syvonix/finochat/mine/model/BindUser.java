/*
 * Immutable user record with fcid, account, name and phone strings, each mapped by Gson to the
 * JSON key of the same name and declared non-null. BindConflict holds two of these, one for the
 * old binding and one for the new.
 */
package com.syvonix.finochat.mine.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class BindUser {
    @SerializedName("fcid")
    @NotNull
    private final String fcid;
    
    @SerializedName("account")
    @NotNull
    private final String account;
    
    @SerializedName("name")
    @NotNull
    private final String name;
    
    @SerializedName("phone")
    @NotNull
    private final String phone;
    
    /**
     * The arguments are stored as given; the NotNull annotations state the contract, but this
     * constructor does not check them.
     */
    public BindUser(@NotNull String fcid, @NotNull String account, @NotNull String name, @NotNull String phone) {
        this.fcid = fcid;
        this.account = account;
        this.name = name;
        this.phone = phone;
    }
    
    @NotNull
    public final String getAccount() {
        return this.account;
    }
    
    @NotNull
    public final String getFcid() {
        return this.fcid;
    }
    
    @NotNull
    public final String getName() {
        return this.name;
    }
    
    @NotNull
    public final String getPhone() {
        return this.phone;
    }
}
