/*
 * A contact search result tagged "contact". It holds a name, optional tags, a user id and a
 * mutable multi-selection flag. Construction also decides whether the user is a friend: it queries
 * the local friend table for a row whose ToFcid equals the user id. So each new instance performs
 * a database query through DbService.
 */
package com.syvonix.finochat.finocontacts.contact.forward.model;

import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.repository.DbService;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class ContactSearchResult extends BaseSearchResult {
    /**
     * This field shadows the base field. The override below returns it, and both fields hold the
     * same constructor argument.
     */
    private final String matchedString;
    @Override
    @NotNull
    public String getMatchedString(){
        return this.matchedString;
    }

    @NotNull
    private final String name;

    @NotNull
    public final String getName() {
        return this.name;
    }

    /**
     * Unlike name and userId, tags is not null-checked in the constructor and may stay null.
     */
    @Nullable
    private final ArrayList<String> tags;

    @Nullable
    public final ArrayList<String> getTags() {
        return this.tags;
    }

    private final String userId;

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    private boolean multiSelection;

    public final boolean getMultiSelection() {
        return this.multiSelection;
    }

    public final void setMultiSelection(boolean multiSelection) {
        this.multiSelection = multiSelection;
    }

    private boolean isFriends;

    public final boolean isFriends() {
        return this.isFriends;
    }

    public final void setFriends(boolean isFriends) {
        this.isFriends = isFriends;
    }

    public ContactSearchResult(@NotNull String matchedString, @NotNull String name, @Nullable ArrayList<String> tags, @NotNull String userId, boolean multiSelection) {
        super("contact", matchedString);
        Intrinsics.checkParameterIsNotNull(matchedString, "matchedString");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(userId, "userId");

        this.matchedString = matchedString;
        this.name = name;
        this.tags = tags;
        this.userId = userId;
        this.multiSelection = multiSelection;
        // unique() gives the matching row or null, and a non-null row marks the user as a friend.
        // The flag is set only here and through setFriends.
        this.isFriends = DbService.INSTANCE.getDaoSession().getFriendDao().queryBuilder().where(FriendDao.Properties.ToFcid.eq(this.userId)).unique() != null;

    }
}
