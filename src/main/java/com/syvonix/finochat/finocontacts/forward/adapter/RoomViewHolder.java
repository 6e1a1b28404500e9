/*
 * Binds a room summary into a row that shows the room's avatar and display name. Both come from
 * the full Room that the given store holds for the summary's room id. The avatar loader and the
 * name helper each take the current session, fetched from the session manager.
 */
package com.syvonix.finochat.finocontacts.forward.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.services.ServiceFactory;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

import kotlin.jvm.internal.Intrinsics;

public final class RoomViewHolder extends RecyclerView.ViewHolder {

    private final ImageView avatarView;
    private final TextView nameView;

    public RoomViewHolder(@NotNull View view) {
        super(view);

        avatarView = view.findViewById(R.id.avatar);
        nameView = view.findViewById(R.id.name);
    }

    public final void bind(@NotNull RoomSummary summary, @NotNull IMXStore store) {
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        Intrinsics.checkParameterIsNotNull(store, "store");

        // When the store has no room for this id, this call sets neither view.
        Room room = store.getRoom(summary.getRoomId());
        if (room != null) {
            MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
            // With no current session this throws NullPointerException instead of binding.
            if (currentSession == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            ImageLoaders.roomAvatarLoader().load(itemView.getContext(),
                    currentSession,
                    room, null, avatarView, true);

            // Fetches the session again for the name lookup, with the same null check.
            MXSession nameSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
            if (nameSession == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            nameView.setText(RoomUtils.getRoomDisplayName(itemView.getContext(),
                    nameSession, room));
        }
    }
}
