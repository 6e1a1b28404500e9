/*
 * Finds the Friend row whose ToFcid equals the given contact id; ForwardConfirmFragment uses the
 * single shared instance to map contact ids to friends.
 */
package com.syvonix.finochat.netdisk.forward;

import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.repository.DbService;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class FriendLookup extends Lambda<Friend> implements Function1<String, Friend> {
   public static final FriendLookup INSTANCE = new FriendLookup();

   FriendLookup() {
      super(1);
   }

   @Override
   public final Friend invoke(@NotNull String it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      // When no row matches, the result is null, and the caller's mapNotNull drops that contact.
      return (Friend)DbService.INSTANCE.getDaoSession().getFriendDao().queryBuilder().where(FriendDao.Properties.ToFcid.eq(it)).unique();
   }
}
