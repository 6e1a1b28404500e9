/*
 * Service registered under a router path that opens BaseInfoActivity for a user id and an optional
 * room id; init keeps no state, so toActivity can be called without it.
 */
package com.syvonix.finochat.finocontacts.contact.service;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;

import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseInfoActivity;
import com.syvonix.finochat.services.IFriendInfoManager;
import com.syvonix.finochat.utils.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

@Route(path = "/finocontacts/friendInfoManager")
public final class FriendInfoManager implements IFriendInfoManager {

    @Override
    public void init(@Nullable Context context) {

    }

    @Override
    public void toActivity(@Nullable Context context, @NotNull String userId, @Nullable String roomId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        // With no context there is nothing to start the activity from, so the call only logs an
        // error and returns.
        if (context == null) {
            Log.Companion.e("FriendInfoManager", "mContext is null.");
            return;
        }
        // the last four arguments are their defaults
        BaseInfoActivity.Companion.start(context, userId, roomId, -1L, false, null, null);
    }
}
