/*
 * Turns each Friend into a SelectableFriend whose selected flag is true when the friend's toFcid
 * is in the ID set. The untyped apply casts its argument to Friend, so any other element type
 * throws ClassCastException.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.netdisk.tagselector.adapter2.SelectableFriend;

import java.util.HashSet;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

final class FriendSelectMapper<T, R> implements Function {
    final HashSet ids;

    FriendSelectMapper(HashSet hashSet) {
        this.ids = hashSet;
    }

    @NotNull
    public final SelectableFriend apply(@NotNull Friend it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return new SelectableFriend(it, ids.contains(it.toFcid));
    }

    @Override
    public Object apply(Object o) {
        return apply((Friend) o);
    }
}
