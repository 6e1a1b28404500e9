/*
 * Describes one group shown in a contact list. Its type string selects among the GROUP_ constants,
 * and a separate pair of constants marks the new-friend state. The public fields carry whatever
 * data the chosen group uses (a dynamic group, a friend list, a branch list, an arbitrary object,
 * a click listener and an icon). There is no constructor logic, so callers set the fields they
 * need directly.
 */
package com.syvonix.finochat.model.contact;

import android.view.View;

import com.syvonix.finochat.model.contact.branch.BranchesList;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.GroupDynamic;
import com.syvonix.finochat.sdkcommon.R;

import java.util.List;

public class ContactGroupWrapper {
    /**
     * The type is a plain String, not an enum, so any value can be stored; it starts as
     * GROUP_DYNAMIC until a caller replaces it.
     */
    public String groupType = GROUP_DYNAMIC;
    public static final String GROUP_FIX = "GroupFix";
    public static final String GROUP_INJECT = "GroupInject";
    public static final String GROUP_DYNAMIC = "GroupDynamic";
    public static final String GROUP_EXT_CONTACT = "GroupExtContact";
    public static final String GROUP_CONTACT = "GroupContact";
    public static final String GROUP_CREATE_BY_TAGS = "GroupCreateByTags";

    /**
     * These two values are not group types like those above; they form a separate pair of markers.
     */
    public static final String GROUP_NEW_FRIEND_DEF = "GROUP_NEW_FRIEND_DEF";
    public static final String GROUP_NEW_FRIEND_TRUE = "GROUP_NEW_FRIEND_TRUE";

    /**
     * -1 serves as the "no action assigned" default, and the icon falls back to the default avatar
     * drawable.
     */
    public long actionId = -1L;
    public int resId = R.drawable.def_avatar;
    public View.OnClickListener listener;
    public GroupDynamic groupDynamic;
    public List<Friend> contacts;
    public Object object;
    public BranchesList items;
}
