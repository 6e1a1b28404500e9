/*
 * Row holder that finds its avatar ImageView once, at construction. loadAvatar resolves the room
 * by id through the session's data handler and store, then hands it to the shared room avatar
 * loader together with the row's context. If the data handler, store or room is missing, no load
 * is issued and the ImageView is left as it was.
 */
package com.syvonix.finochatmessage.roomdetail.avatar.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IRoomAvatarLoader;
import com.syvonix.finochatmessage.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RoomAvatarViewHolder extends RecyclerView.ViewHolder {

    @NotNull
    private ImageView avatar;

    public RoomAvatarViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");

        // Throws if the layout lacks room_member_avatar, so the row layout must contain that id.
        View view = itemView.findViewById(R.id.room_member_avatar);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.room_member_avatar)");
        avatar = (ImageView) view;
    }

    /**
     * 加载头像
     */
    public final void loadAvatar(@NotNull MXSession session, @NotNull String roomId) {

        Intrinsics.checkParameterIsNotNull(session, "session");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");

        MXDataHandler dataHandler = session.getDataHandler();
        IMXStore mxStore = dataHandler != null ? dataHandler.getStore() : null;
        Room room = mxStore != null ? mxStore.getRoom(roomId) : null;
        // Example: a room id not yet in the store leaves a recycled row showing the image from its
        // previous bind.
        if (room != null) {
            IRoomAvatarLoader avatarLoader = ImageLoaders.roomAvatarLoader();
            Context itemContext = itemView.getContext();
            Intrinsics.checkExpressionValueIsNotNull(itemContext, "itemView.context");
            avatarLoader.load(itemContext, session, room, avatar);
        }
    }
}
