package com.syvonix.finochat.model.db;

/**
 * 组织（部门），对应着表 "ORGANIZATION"
 */
public class Organization {

    private String id;

    //所属的组织类型
    private String type;

    private String name;

    public Organization() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
