/*
 * Person entry in an organization, filled from JSON by Gson and kept locally under a nullable
 * database id that has no serialized name. It holds display data (name, avatar, type, state), the
 * chat room, the app id and ordering data (topTime, rank). isFriend and checked are transient, so
 * Gson and Java serialization skip them, leaving them as in-memory flags.
 */
package com.syvonix.finochat.model.db;

import com.google.gson.annotations.SerializedName;

/**
 * 人物实体
 */
public class OrganizationUser {

    //本地数据库ID
    private Long id;

    //用户ID
    @SerializedName("fcid")
    public String fcid;

    //用户名
    @SerializedName("name")
    public String name;

    //用户状态
    @SerializedName("state")
    public long state;

    //用户头像
    @SerializedName("avatar")
    public String avatar;

    //用户类型
    @SerializedName("type")
    public String type;

    //roomID
    @SerializedName("roomId")
    public String roomId;

    //置顶
    @SerializedName("topTime")
    public long topTime;

    //排序字段
    @SerializedName("rank")
    public int rank;

    //应用ID
    @SerializedName("appId")
    public String appId;

    /**
     * Sets every field but the two transient flags, id included; the no-argument constructor lets
     * Gson start from an empty object and fill fields.
     */
    public OrganizationUser(Long id, String fcid, String name, long state, String avatar, String type, String roomId, long topTime, int rank, String appId) {
        this.id = id;
        this.fcid = fcid;
        this.name = name;
        this.state = state;
        this.avatar = avatar;
        this.type = type;
        this.roomId = roomId;
        this.topTime = topTime;
        this.rank = rank;
        this.appId = appId;
    }

    public OrganizationUser() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFcid() {
        return fcid;
    }

    public void setFcid(String fcid) {
        this.fcid = fcid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getState() {
        return this.state;
    }

    public void setState(long state) {
        this.state = state;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setRank(int rank) {

        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Never read from or written to JSON; it stays false until code sets it.
     */
    public transient boolean isFriend;

    /**
     * Gson skips transient fields by default, so the "checked" name applies only if the Gson
     * instance is set up to include transient fields.
     */
    @SerializedName("checked")
    public transient boolean checked;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
