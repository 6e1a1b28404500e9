/*
 * Holds the two BindUser records that Gson maps from the JSON keys "old" and "new". The second
 * field is named newUser because new cannot be a Java identifier; getNew still exposes it under
 * the JSON name.
 */
package com.syvonix.finochat.mine.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class BindConflict {
    @SerializedName("old")
    @NotNull
    private final BindUser old;
    
    @SerializedName("new")
    @NotNull
    private final BindUser newUser;
    
    public BindConflict(@NotNull BindUser old, @NotNull BindUser newUser) {
        this.old = old;
        this.newUser = newUser;
    }
    
    @NotNull
    public final BindUser getNew() {
        return this.newUser;
    }
    
    @NotNull
    public final BindUser getOld() {
        return this.old;
    }
}
