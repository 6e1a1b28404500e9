package com.syvonix.finochat.netdisk.forward;

import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.repository.DbService;

import org.jetbrains.annotations.NotNull;

import r.e0.c.Function1;
import r.e0.d.Intrinsics;
import r.e0.d.Lambda;

/**
 * Maps a contact id to its Friend row by matching ToFcid. greenDAO's unique() returns null when no
 * row matches.
 */
final class FriendLookup extends Lambda<Friend> implements Function1<String, Friend> {
   public static final FriendLookup INSTANCE = new FriendLookup();

   FriendLookup() {
      super(1);
   }

   @Override
   public final Friend invoke(@NotNull String it) {
      Intrinsics.b(it, "it");
      return (Friend)DbService.INSTANCE.getDaoSession().getFriendDao().queryBuilder().where(FriendDao.Properties.ToFcid.eq(it)).unique();
   }
}
