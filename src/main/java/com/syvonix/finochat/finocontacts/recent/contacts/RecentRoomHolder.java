/*
 * Fills one recent-room row. bind resolves the summary's room in the given store, shows its avatar
 * and display name for the current session, and sets a click handler that routes to the room
 * screen by id. A room missing from the store yields a blank row without a click action, so a
 * reused holder shows nothing stale.
 */
package com.syvonix.finochat.finocontacts.recent.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

public final class RecentRoomHolder extends RecyclerView.ViewHolder {

    private ImageView avatar;
    private TextView name;

    public RecentRoomHolder(@NotNull View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.contacts_avatar);
        name = itemView.findViewById(R.id.contacts_name);
    }

    public final void bind(@NotNull RoomSummary summary, @NotNull IMXStore store) {
        Room room = store.getRoom(summary.getRoomId());

        // If the store has no room for this id, the row is cleared and has no click handler.
        if (room != null) {
            // requireNonNull turns a missing current session into an immediate
            // NullPointerException.
            ImageLoaders.roomAvatarLoader().load(
                    itemView.getContext(), Objects.requireNonNull(ServiceFactory.getInstance().getSessionManager().getCurrentSession()), room, avatar
            );
            name.setText(RoomUtils.getRoomDisplayName(
                    itemView.getContext(),
                    Objects.requireNonNull(ServiceFactory.getInstance().getSessionManager().getCurrentSession()),
                    room)
            );

            // The listener captures this bind's summary, so the tap opens the room id that was
            // bound here.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ARouter resolves the path to a registered activity; roomId and an explicitly
                    // null callId go along as string extras.
                    Postcard postcard = ARouter.getInstance().build("/finoroom/roomActivity");
                    postcard.withString("roomId", summary.getRoomId());
                    postcard.withString("callId", (String) null);
                    // FLAG_ACTIVITY_CLEAR_TOP: if the target activity already runs in the task,
                    // the activities above it are finished rather than a second copy being
                    // stacked.
                    postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    postcard.navigation(itemView.getContext());
                }
            });
        } else {
            // Reset because a recycled holder could otherwise keep the previous room's avatar,
            // name and navigation.
            avatar.setImageDrawable(null);
            name.setText(null);
            itemView.setOnClickListener(null);
        }
    }
}
