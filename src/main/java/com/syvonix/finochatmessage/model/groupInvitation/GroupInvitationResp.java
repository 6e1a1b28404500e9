/*
 * Immutable response that holds a success flag and a list of failed ids, with the JSON names fixed
 * by Gson SerializedName.
 */
package com.syvonix.finochatmessage.model.groupInvitation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class GroupInvitationResp {
    @SerializedName("failIds")
    @NotNull
    private final ArrayList<String> failIds;
    @SerializedName("succ")
    private final boolean succ;

    @NotNull
    public final ArrayList<String> getFailIds() {
        return this.failIds;
    }

    public final boolean getSucc() {
        return this.succ;
    }

    public GroupInvitationResp(boolean succ, @NotNull ArrayList<String> failIds) {
        this.succ = succ;
        this.failIds = failIds;
    }


}
