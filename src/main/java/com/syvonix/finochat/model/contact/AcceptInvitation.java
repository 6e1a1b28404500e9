/*
 * Describes the acceptance of an invitation: the user's fcid, an optional target fcid, a token, an
 * optional room id, a remark and an optional direct flag, each under a camelCase JSON key. Unlike
 * the other payloads its fields are mutable. The setters keep the null rule that the constructor
 * sets up, so fcid, token and remark stay non-null while toFcid, roomId and isDirect may be null
 * at any time.
 */
package com.syvonix.finochat.model.contact;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class AcceptInvitation {
    @SerializedName("fcid")
    @NotNull
    private String fcid;
    @SerializedName("toFcid")
    @Nullable
    private String toFcid;
    @SerializedName("token")
    @NotNull
    private String token;
    @SerializedName("roomId")
    @Nullable
    private String roomId;
    @SerializedName("remark")
    @NotNull
    private String remark;
    /**
     * A boxed Boolean gives three states, true, false and absent; null is left out of the JSON
     * instead of being sent as false.
     */
    @SerializedName("isDirect")
    @Nullable
    private Boolean isDirect;

    /**
     * Only fcid, token and remark are checked for null; the other three arguments are stored as
     * given.
     */
    public AcceptInvitation(@NotNull String fcid, @Nullable String toFcid, @NotNull String token, @Nullable String roomId, @NotNull String remark, @Nullable Boolean isDirect) {
        Intrinsics.checkParameterIsNotNull(fcid, "fcid");
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(remark, "remark");
        this.fcid = fcid;
        this.toFcid = toFcid;
        this.token = token;
        this.roomId = roomId;
        this.remark = remark;
        this.isDirect = isDirect;
    }

    @NotNull
    public final String getFcid() {
        return this.fcid;
    }

    @NotNull
    public final String getRemark() {
        return this.remark;
    }

    @Nullable
    public final String getRoomId() {
        return this.roomId;
    }

    @Nullable
    public final String getToFcid() {
        return this.toFcid;
    }

    @NotNull
    public final String getToken() {
        return this.token;
    }

    /**
     * This getter returns the boxed value, so a caller that unboxes it into a primitive boolean
     * gets a NullPointerException when the flag was never set.
     */
    @Nullable
    public final Boolean isDirect() {
        return this.isDirect;
    }

    public final void setDirect(@Nullable Boolean isDirect) {
        this.isDirect = isDirect;
    }

    public final void setFcid(@NotNull String fcid) {
        // The label <set-?> is the parameter name reported in the exception when a null is passed
        // to this setter.
        Intrinsics.checkParameterIsNotNull(fcid, "<set-?>");
        this.fcid = fcid;
    }

    public final void setRemark(@NotNull String remark) {
        Intrinsics.checkParameterIsNotNull(remark, "<set-?>");
        this.remark = remark;
    }

    public final void setRoomId(@Nullable String roomId) {
        this.roomId = roomId;
    }

    public final void setToFcid(@Nullable String toFcid) {
        this.toFcid = toFcid;
    }

    public final void setToken(@NotNull String token) {
        Intrinsics.checkParameterIsNotNull(token, "<set-?>");
        this.token = token;
    }
}
