package com.syvonix.finochat.model.db;

import com.google.gson.annotations.SerializedName;

/**
 * 外部联系人，对应着表 "EXTERNAL_USER"
 */
public class ExternalUser {

    //用户ID，主键
    @SerializedName("fcid")
    public String fcid;

    //用户名
    @SerializedName("name")
    public String name;

    public ExternalUser() {
    }

    public ExternalUser(String fcid, String name) {
        this.fcid = fcid;
        this.name = name;
    }

    public String getFcid() {
        return this.fcid;
    }

    public void setFcid(String fcid) {
        this.fcid = fcid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 作为组织人员展示（外部联系人列表与组织列表共用一套界面）
     */
    public OrganizationUser getWrapper() {
        OrganizationUser user = new OrganizationUser();
        user.fcid = fcid;
        user.name = name;
        return user;
    }
}
