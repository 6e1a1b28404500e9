/*
 * Orders tag-member wrappers by their first letter. "@" sorts before everything and "#" after
 * everything; other letters use `String.compareTo`.
 */
package com.syvonix.finochat.finocontacts.contact.tags.preview.model;

import android.text.TextUtils;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class TagsUsersWrapperComparator implements Comparator<TagUsersWrapper> {

    @Override
    public int compare(@NotNull TagUsersWrapper o1, @NotNull TagUsersWrapper o2) {
        // Equal letters return 0, so a stable sort keeps members of one letter group in their
        // input order.
        if (TextUtils.equals(o1.getFirstLetter(), o2.getFirstLetter())) {
            return 0;
        }
        if (TextUtils.equals(o1.getFirstLetter(), "@") || TextUtils.equals(o2.getFirstLetter(), "#")) {
            // @ 排在最前，# 排在最后
            return -1;
        } else if (TextUtils.equals(o1.getFirstLetter(), "#") || TextUtils.equals(o2.getFirstLetter(), "@")) {
            // @ 排在最前，# 排在最后
            return 1;
        } else {
            // For example, "A" against "C" gives a negative value, so "A" comes first.
            return o1.getFirstLetter().compareTo(o2.getFirstLetter());
        }
    }
}
