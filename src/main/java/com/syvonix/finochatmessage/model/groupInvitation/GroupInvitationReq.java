/*
 * Immutable request body that names the inviting fcid and the target fcids, with the JSON names
 * fixed by Gson SerializedName. The four-argument constructor fills fcid from the current session
 * when the mask says it was left out.
 */
package com.syvonix.finochatmessage.model.groupInvitation;

import com.syvonix.finochat.services.ServiceFactory;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GroupInvitationReq {
    @SerializedName("fcid")
    @NotNull
    private final String fcid;
    @SerializedName("toFcids")
    @NotNull
    private final ArrayList<String> toFcids;

    @NotNull
    public final String getFcid() {
        return this.fcid;
    }

    @NotNull
    public final ArrayList<String> getToFcids() {
        // Returns the stored list itself, not a copy, so edits by the caller change this request.
        return this.toFcids;
    }


    /**
     * Looks up the active session through ServiceFactory; if there is no session it throws
     * NullPointerException instead of returning null.
     */
    @NotNull
    private static String currentUserId() {
        MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        if (currentSession == null) {
            throw new NullPointerException();
        }

        return currentSession.getMyUserId();
    }

    public GroupInvitationReq(@NotNull ArrayList<String> toFcids, @NotNull String fcid) {
        this.toFcids = toFcids;
        this.fcid = fcid;
    }

    // Default-argument constructor: bit 2 of the mask means fcid was omitted, so the current user's id is used.
    public GroupInvitationReq(ArrayList toFcids, String fcid, int mask, DefaultConstructorMarker marker) {
        // Example: a mask of 2 or 3 takes currentUserId(), while a mask of 0 or 1 keeps the fcid
        // that was passed in.
        this(toFcids, (mask & 2) != 0 ? currentUserId() : fcid);
    }

}
