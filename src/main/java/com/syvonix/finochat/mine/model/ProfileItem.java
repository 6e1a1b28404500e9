package com.syvonix.finochat.mine.model;

/**
 * A row of the profile list: its label, its value and, for a department row, the organisation id
 * (param) and type the row opens.
 */
public final class ProfileItem {
    public final String name;
    public final String value;
    public final String param;
    public String type;

    public ProfileItem(String name, String value, String param) {
        this.name = name;
        this.value = value;
        this.param = param;
    }
}
