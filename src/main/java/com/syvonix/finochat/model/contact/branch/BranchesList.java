/*
 * Wraps a queried set of organizations and their users, read by Gson from the "branches", "users"
 * and "sortBy" keys; getCount adds the two list sizes and counts a null list as empty.
 */
package com.syvonix.finochat.model.contact.branch;

import com.syvonix.finochat.model.db.Organization;
import com.syvonix.finochat.model.db.OrganizationUser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 查询得到的组织及人员包装
 */
public class BranchesList {

    @SerializedName("branches")
    public ArrayList<Organization> branches;

    @SerializedName("users")
    public ArrayList<OrganizationUser> users;

    @SerializedName("sortBy")
    public String sortBy;

    public int getCount() {
        int count = 0;
        if (branches != null) {
            count = branches.size();
        }

        if (users != null) {
            count += users.size();
        }
        return count;
    }
}
