/*
 * Orders Friend records by comparing their pinyin values with compareTo; the private constructor
 * leaves the static instance as the only comparator object.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views;

import com.syvonix.finochat.model.db.Friend;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class FriendPinyinComparator implements Comparator<Friend> {
    private FriendPinyinComparator() {
    }

    @Override
    public int compare(@NotNull Friend o1, @NotNull Friend o2) {
        // Both checks throw before any field is read, so a null friend fails here rather than
        // inside compareTo.
        Intrinsics.checkParameterIsNotNull(o1, "o1");
        Intrinsics.checkParameterIsNotNull(o2, "o2");

        return o1.pinyin.compareTo(o2.pinyin);
    }

    public static final FriendPinyinComparator instance = new FriendPinyinComparator();
}
