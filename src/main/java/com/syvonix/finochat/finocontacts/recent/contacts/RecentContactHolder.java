/*
 * Fills one recent-contact row from a RoomSummary. bind looks the room up in the given store, sets
 * the avatar and display name through the current session, and installs a click handler that opens
 * a profile screen for the user on the other side of the direct chat. When the store has no room
 * for the summary's id, the row is blanked instead. This matters because RecyclerView reuses
 * holders across positions.
 */
package com.syvonix.finochat.finocontacts.recent.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseInfoActivity;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RecentContactHolder extends RecyclerView.ViewHolder {

    private ImageView avatar;
    private TextView name;

    public RecentContactHolder(@NotNull View itemView) {
        super(itemView);
        // bind relies on both views being present in the row layout.
        avatar = itemView.findViewById(R.id.contacts_avatar);
        name = itemView.findViewById(R.id.contacts_name);
    }

    public final void bind(@NotNull RoomSummary summary, @NotNull IMXStore store) {
        Room room = store.getRoom(summary.getRoomId());

        if (room != null) {
            // requireNonNull makes a missing current session fail here with a
            // NullPointerException.
            ImageLoaders.roomAvatarLoader().load(
                    itemView.getContext(), Objects.requireNonNull(ServiceFactory.getInstance().getSessionManager().getCurrentSession()), room, avatar
            );
            name.setText(RoomUtils.getRoomDisplayName(
                    itemView.getContext(),
                    Objects.requireNonNull(ServiceFactory.getInstance().getSessionManager().getCurrentSession()),
                    room)
            );

            // The listener captures this bind's room, so a click always acts on the room shown
            // when the row was last bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user id and name are worked out at click time, from the room state as it
                    // is when tapped.
                    RoomState state = room.getState();
                    // Picks the direct-chat partner's id out of the room state, using the
                    // signed-in user's own id to tell the members apart.
                    String mxId = RoomUtils.getDirectChatUserId(state,
                            ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUserId());
                    String name = RoomUtils.getRoomDisplayName(
                            itemView.getContext(),
                            Objects.requireNonNull(ServiceFactory.getInstance().getSessionManager().getCurrentSession()),
                            room
                    );

                    // 120 is the mask of parameters left at their default values
                    BaseInfoActivity.Companion.start(itemView.getContext(), mxId, name, -1L, false, null, null);
                }
            });
        } else {
            // All three are reset because a recycled holder may still carry another room's avatar,
            // name and click action.
            avatar.setImageDrawable(null);
            name.setText(null);
            itemView.setOnClickListener(null);
        }
    }
}
