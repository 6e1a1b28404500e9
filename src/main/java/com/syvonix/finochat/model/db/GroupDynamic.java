package com.syvonix.finochat.model.db;

/**
 * 通讯录里的动态分组（服务端下发的自定义入口），对应着表 "GROUP_DYNAMIC"
 */
public class GroupDynamic {

    private String id;

    //分组类型，如 "customer"、"branches"
    private String type;

    private String name;

    //点击后的动作
    private String onclick;

    //打开的网页地址
    private String url;

    private String icon;

    private SubMenu submenu;

    public GroupDynamic() {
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

    public String getOnclick() {
        return this.onclick;
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public SubMenu getSubmenu() {
        return this.submenu;
    }

    public void setSubmenu(SubMenu submenu) {
        this.submenu = submenu;
    }
}
