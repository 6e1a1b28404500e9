/*
 * Opens contact-selection, room-creation and forwarding screens on behalf of callers of
 * SelectorService, registered under a router path so callers look it up by that path instead of by
 * class. Each method checks its non-null arguments, then either calls a static launcher on
 * SelectorActivity, TagsTypesActivity or ForwardActivity, or builds a SelectorActivity Intent
 * itself and starts it for a result. No state is kept between calls, and init does nothing, so
 * methods may be called in any order.
 */
package com.syvonix.finochat.finocontacts.contact.impl;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvonix.finochat.finocontacts.contact.contacts.views.SelectorActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity;
import com.syvonix.finochat.finocontactsapi.ForwardCallback;
import com.syvonix.finochat.finocontactsapi.SelectorService;
import com.syvonix.finochat.model.forward.ForwardContent;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callers obtain this service through the ARouter path string, so renaming it breaks every lookup
 * that uses the old path.
 */
@Route(path = "/finocontacts/service/selectorService")
public final class SelectorServiceImpl implements SelectorService {

    @Override
    public void init(@Nullable Context context) {
    }

    @Override
    public void addMembers(@NotNull Context context, @NotNull String roomId) {
        // Each checkParameterIsNotNull throws at once for a null argument, naming the parameter,
        // so no screen is opened with missing input.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        SelectorActivity.startInviteMembers(context, roomId);
    }

    @Override
    public void addMembersShareChannel(@NotNull Context context, @NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        SelectorActivity.startInviteMembersFromRoom(context, roomId);
    }

    @Override
    public void createGroupByTag(@NotNull Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        TagsTypesActivity.Companion.launchWithDefaults(TagsTypesActivity.Companion,
                activity, 1, -1, false, 8, null);
    }

    @Override
    public void createRoom(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SelectorActivity.startForStrangers(context);
    }

    @Override
    public void createRoomFromRoom(@NotNull Activity activity, @NotNull String roomId, boolean isPublic, @Nullable Integer requestCode) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        // requestCode is nullable and passed through unchanged; what a null code means is up to
        // SelectorActivity.startForRoom.
        SelectorActivity.startForRoom(activity, roomId, isPublic, requestCode);
    }

    @Override
    public void forwardMessage(@NotNull Context context, @Nullable String content, @Nullable ForwardCallback callback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The text is wrapped in a ForwardContent whose second field is null, and a null callback
        // is passed on as is.
        ForwardActivity.Companion.start(context, new ForwardContent(content, null), callback);
    }

    @Override
    public void selectForResultSingle(@NotNull Activity activity, int RC_TRANSFER, @Nullable Boolean isStrangerSelectable) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // The extras keys must match what SelectorActivity reads. Status 512 is what separates
        // this call from selectForBusinessCard's 513. isStrangerSelectable is a boxed Boolean, so
        // Java picks the Serializable overload of putExtra and a null is stored as null rather
        // than unboxed here. The user-id list is always empty.
        Intent intent = new Intent(activity, SelectorActivity.class)
                .putExtra("EXTRA_TITLE", "选择联系人")
                .putExtra("EXTRA_STATUS", 512)
                .putExtra("EXTRA_STRANGER_SELECTABLE", isStrangerSelectable)
                .putStringArrayListExtra("EXTRA_USERS_ID", new ArrayList<String>());
        Intrinsics.checkExpressionValueIsNotNull(intent, "Intent(activity, Selecto…RA_USERS_ID, ArrayList())");
        // The chosen contact comes back to the calling activity's onActivityResult under
        // RC_TRANSFER.
        activity.startActivityForResult(intent, RC_TRANSFER);
    }

    @Override
    public void selectForResult(@NotNull Activity activity, @NotNull ArrayList<String> userIds, @NotNull ArrayList<String> names, int requestCode, boolean autoJoin) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(userIds, "userIds");
        Intrinsics.checkParameterIsNotNull(names, "names");
        // Passes true where the other overload passes notRequestFriend, so calls without that flag
        // behave as if it were true.
        SelectorActivity.startWithUsers(activity, userIds, names, autoJoin, true, requestCode);
    }

    @Override
    public void selectForResult(@NotNull Activity activity, @NotNull ArrayList<String> userIds, @NotNull ArrayList<String> names, int requestCode, boolean autoJoin, @Nullable Boolean notRequestFriend) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(userIds, "userIds");
        Intrinsics.checkParameterIsNotNull(names, "names");
        // A null notRequestFriend fails with a null-pointer exception before any screen opens,
        // even though the parameter is declared nullable.
        if (notRequestFriend == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        SelectorActivity.startWithUsers(activity, userIds, names, autoJoin, notRequestFriend.booleanValue(), requestCode);
    }

    @Override
    public void selectForBusinessCard(@NotNull Activity activity, int requestCode) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Unlike selectForResultSingle, strangers are always selectable here and no EXTRA_USERS_ID
        // list is sent.
        Intent intent = new Intent(activity, SelectorActivity.class)
                .putExtra("EXTRA_TITLE", "发送名片")
                .putExtra("EXTRA_STATUS", 513)
                .putExtra("EXTRA_STRANGER_SELECTABLE", true);
        activity.startActivityForResult(intent, requestCode);
    }

}
