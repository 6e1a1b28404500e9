/*
 * Puts an avatar image into the ImageView found in an item view, loading it either from a user ID
 * or from a room. Both paths use the shared ImageLoaders loaders with the item view's context, and
 * the room path also needs the current session from the ServiceFactory session manager. The
 * Intrinsics checks throw at once when a non-null parameter or lookup result is null.
 */
package com.syvonix.finochat.modules.room.detail.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IRoomAvatarLoader;
import com.syvonix.finochat.repository.image.loader.interfaces.IUserAvatarLoader;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;

import kotlin.jvm.internal.Intrinsics;

public final class RoomDetailViewHolder extends RecyclerView.ViewHolder {
    @NotNull
    private ImageView avatar;

    @NotNull
    public final ImageView getAvatar() {
        return this.avatar;
    }

    public final void setAvatar(@NotNull ImageView avatar) {
        Intrinsics.checkParameterIsNotNull(avatar, "<set-?>");
        this.avatar = avatar;
    }

    /**
     * Only the ID is passed; the user-avatar loader fetches the image and places it into this
     * holder's avatar view.
     */
    public final void setAvatar(@NotNull String userId) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        IUserAvatarLoader loader = ImageLoaders.userAvatarLoader();
        View itemView = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        loader.loadByUserId(itemView.getContext(), userId, this.avatar);
    }

    public final void setAvatar(@NotNull Room room) {
        Intrinsics.checkParameterIsNotNull(room, "room");
        IRoomAvatarLoader loader = ImageLoaders.roomAvatarLoader();

        View itemView = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        Context context = itemView.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");

        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
        ISessionManager sessionManager = serviceFactory.getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        // The room loader needs a live session, so calling this before a session exists throws a
        // NullPointerException and loads nothing.
        MXSession session = sessionManager.getCurrentSession();
        if (session == null) {
            Intrinsics.throwNpe();
        }

        loader.load(context, session, room, this.avatar);
    }

    public RoomDetailViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        // The layout must contain room_member_avatar as an ImageView; if the view is absent the
        // not-null check throws, and if it is another view type the cast fails.
        View view = itemView.findViewById(R.id.room_member_avatar);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.room_member_avatar)");
        this.avatar = (ImageView) view;
    }
}
