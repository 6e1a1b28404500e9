/*
 * Converts each stored external user into a FriendAdding built from its fcid and name, keeping
 * list order, so local query results match the type that server search returns; the search screen
 * maps results through the shared instance.
 */
package com.syvonix.finochat.finocontacts.contact.contacts.views;

import com.syvonix.finochat.model.contact.FriendAdding;
import com.syvonix.finochat.model.db.ExternalUser;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

import kotlin.collections.CollectionsKt;

final class ExternalUserToFriendMapper<T, R> implements Function<List<ExternalUser>, List<FriendAdding>> {
    @NotNull
    @Override
    public final List<FriendAdding> apply(@NotNull List<ExternalUser> it) {
        // Presized to the number of users, since exactly one friend is added per user.
        List<FriendAdding> friends = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(it, 10));
        for (ExternalUser user : it) {
            final String fcid = user.fcid;
            final String nickname = user.name;
            friends.add(new FriendAdding(fcid, nickname));
        }
        return friends;
    }

    public static final ExternalUserToFriendMapper instance = new ExternalUserToFriendMapper();
}
