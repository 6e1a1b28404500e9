/*
 * Names a friend to add, sending the friend's fcid and name under the JSON keys fcid and name.
 * Both are required, the constructor rejects null, and the fields are final.
 */
package com.syvonix.finochat.model.contact;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class FriendAdding {
    @SerializedName("fcid")
    @NotNull
    private final String fcid;
    @SerializedName("name")
    @NotNull
    private final String name;

    /**
     * fcid is checked before name, so when both are null the exception reports fcid.
     */
    public FriendAdding(@NotNull String fcid, @NotNull String name) {
        Intrinsics.checkParameterIsNotNull(fcid, "fcid");
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.fcid = fcid;
        this.name = name;
    }

    @NotNull
    public final String getFcid() {
        return fcid;
    }

    @NotNull
    public final String getName() {
        return name;
    }
}
