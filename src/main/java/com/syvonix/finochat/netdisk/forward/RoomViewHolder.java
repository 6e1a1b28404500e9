/*
 * Shows one room row by looking up the summary's room id in the given store. If the room is found,
 * it loads the room avatar and display name using the current session; otherwise it blanks both
 * views, so a recycled row keeps nothing from its previous room. The view ids are looked up once
 * per holder in the constructor.
 */
package com.syvonix.finochat.netdisk.forward;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IRoomAvatarLoader;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.services.ISessionManager;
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

        Intrinsics.checkParameterIsNotNull(view, "view");

        // These lookups are cached, so the layout inflated for this holder must contain these ids
        // with these view types or the casts fail.
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameView = (TextView) view.findViewById(R.id.name);
    }

    public final void bind(@NotNull RoomSummary summary, @NotNull IMXStore store) {
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        Intrinsics.checkParameterIsNotNull(store, "store");

        Room room = store.getRoom(summary.getRoomId());
        // When the store has no room for this id, both views are cleared.
        if (room != null) {
            IRoomAvatarLoader loader = ImageLoaders.roomAvatarLoader();
            Context avatarContext = itemView.getContext();
            Intrinsics.checkExpressionValueIsNotNull(avatarContext, "itemView.context");

            // The session is read from the service factory at bind time, not taken from the store,
            // and a missing session throws a NullPointerException.
            ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
            MXSession currentSession = sessionManager.getCurrentSession();
            if (currentSession == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            loader.load(avatarContext, currentSession, room, null, avatarView, true);
            TextView name = nameView;
            Context nameContext = itemView.getContext();

            // The session is fetched again for the name lookup, so each call sees whatever session
            // is current at that moment.
            sessionManager = ServiceFactory.getInstance().getSessionManager();
            currentSession = sessionManager.getCurrentSession();
            if (currentSession == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            name.setText(RoomUtils.getRoomDisplayName(nameContext, currentSession, room));
        } else {
            // Clearing matters because holders are reused; without it, a row for a room missing
            // from the store would still show the previous room's avatar and name.
            avatarView.setImageDrawable(null);
            nameView.setText(null);
        }
    }
}
