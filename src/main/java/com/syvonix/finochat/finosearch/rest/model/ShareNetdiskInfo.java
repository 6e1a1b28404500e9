/*
 * Describes one shared file hit from the search response: identifiers, file name and size,
 * content, the owning group, timestamps and the last updater. Of the thirteen fields only
 * updateUserName may be null. size, createTime and updateTime are longs, so they hold values
 * beyond the int range. All fields are final, and each has one getter.
 */
package com.syvonix.finochat.finosearch.rest.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * 共享文件
 */
public final class ShareNetdiskInfo {
    @SerializedName("netdiskId")
    @NotNull
    private final String netdiskId;
    @SerializedName("fileName")
    @NotNull
    private final String fileName;
    /**
     * Held as a long with no unit conversion; the value is whatever number the JSON carries.
     */
    @SerializedName("size")
    private final long size;
    /**
     * type and netdiskType are separate string fields mapped to separate JSON keys, and neither is
     * checked against a fixed set of values.
     */
    @SerializedName("type")
    @NotNull
    private final String type;
    @SerializedName("content")
    @NotNull
    private final String content;
    @SerializedName("netdiskType")
    @NotNull
    private final String netdiskType;
    @SerializedName("group")
    @NotNull
    private final String group;
    @SerializedName("groupName")
    @NotNull
    private final String groupName;
    /**
     * createTime and updateTime are stored as raw longs with no conversion, so their unit and
     * epoch are whatever the server sends.
     */
    @SerializedName("createTime")
    private final long createTime;
    @SerializedName("updateTime")
    private final long updateTime;
    /**
     * updateUser must be non-null while updateUserName beside it may be null, so display code
     * needs a fallback for the name only.
     */
    @SerializedName("updateUser")
    @NotNull
    private final String updateUser;
    @SerializedName("tid")
    @NotNull
    private final String tid;
    @SerializedName("updateUserName")
    @Nullable
    private final String updateUserName;

    /**
     * Every String argument except updateUserName goes through Intrinsics.checkParameterIsNotNull. The three long
     * arguments are stored as given, including 0 or negative values.
     */
    public ShareNetdiskInfo(@NotNull String netdiskId, @NotNull String fileName, long size, @NotNull String type, @NotNull String content, @NotNull String netdiskType, @NotNull String group, @NotNull String groupName, long createTime, long updateTime, @NotNull String updateUser, @NotNull String tid, @Nullable String updateUserName) {
        // The checks run in declaration order before any assignment, so the first null string
        // argument throws and no object is built.
        Intrinsics.checkParameterIsNotNull(netdiskId, "netdiskId");
        Intrinsics.checkParameterIsNotNull(fileName, "fileName");
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(content, "content");
        Intrinsics.checkParameterIsNotNull(netdiskType, "netdiskType");
        Intrinsics.checkParameterIsNotNull(group, "group");
        Intrinsics.checkParameterIsNotNull(groupName, "groupName");
        Intrinsics.checkParameterIsNotNull(updateUser, "updateUser");
        Intrinsics.checkParameterIsNotNull(tid, "tid");
        this.netdiskId = netdiskId;
        this.fileName = fileName;
        this.size = size;
        this.type = type;
        this.content = content;
        this.netdiskType = netdiskType;
        this.group = group;
        this.groupName = groupName;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.updateUser = updateUser;
        this.tid = tid;
        this.updateUserName = updateUserName;
    }

    @NotNull
    public final String getContent() {
        return this.content;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    @NotNull
    public final String getFileName() {
        return this.fileName;
    }

    @NotNull
    public final String getGroup() {
        return this.group;
    }

    @NotNull
    public final String getGroupName() {
        return this.groupName;
    }

    @NotNull
    public final String getNetdiskId() {
        return this.netdiskId;
    }

    @NotNull
    public final String getNetdiskType() {
        return this.netdiskType;
    }

    public final long getSize() {
        return this.size;
    }

    @NotNull
    public final String getTid() {
        return this.tid;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    @NotNull
    public final String getUpdateUser() {
        return this.updateUser;
    }

    /**
     * The only getter in this class that may return null.
     */
    @Nullable
    public final String getUpdateUserName() {
        return this.updateUserName;
    }
}
