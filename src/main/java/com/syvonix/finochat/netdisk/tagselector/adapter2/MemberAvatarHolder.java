/*
 * Holds one member avatar image in a RecyclerView row, looked up once at construction; loadAvatar
 * fills it from the shared user-avatar loader using the row's context and the given user id.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter2;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class MemberAvatarHolder extends RecyclerView.ViewHolder {
    @NotNull
    private ImageView avatar;

    public MemberAvatarHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        View findViewById = itemView.findViewById(R.id.room_member_avatar);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "itemView.findViewById(R.id.room_member_avatar)");
        this.avatar = (ImageView) findViewById;
    }

    /**
     * Call this on every bind: the holder stores no user id, so a recycled holder shows whatever
     * id was last passed here.
     */
    public final void loadAvatar(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        ImageLoaders.userAvatarLoader().loadByUserId(this.itemView.getContext(), userId, this.avatar);
    }
}
