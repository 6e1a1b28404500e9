/*
 * Fills one list row from a room summary: bind looks up the Room in the given store, then sets the
 * avatar, display name, click handler, bot label, room-type mark and label, and the external mark
 * for direct chats. Each time bind needs the current session it asks ServiceFactory's session
 * manager again, and a null session at any of those points throws NullPointerException. The
 * constructor must be given an itemView that holds all six view ids. Clicks go to the optional
 * ConversationListener along with the bound summary.
 */
package com.syvonix.finochat.finocontacts.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IRoomAvatarLoader;
import com.syvonix.finochat.repository.matrix.ChannelKt;
import com.syvonix.finochat.repository.matrix.ChannelType;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.repository.matrix.UserKt;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.FederationUtilKt;
import com.syvonix.finochat.utils.SecurityWallReplace;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class RoomViewHolder extends RecyclerView.ViewHolder {

    /**
     * Looked up without a non-null check, unlike four of the other views; bind checks it only when
     * it loads the avatar.
     */
    private ImageView avatarView;
    private TextView nameView;
    private final TextView typeView;
    private final TextView botView;
    private final TextView externalView;
    private final ImageView roomTypeMarkView;
    /**
     * May be null, and then a click on the row does nothing.
     */
    private final ConversationListener listener;

    /**
     * Resolves every row view once, so bind only sets content. A missing tvRoomType,
     * contacts_is_bot, external or ivRoomTypeMark id fails here through the non-null checks, while
     * a missing avatar or name id fails later.
     */
    public RoomViewHolder(@NotNull View itemView, @Nullable ConversationListener listener) {
        super(itemView);
        this.listener = listener;
        this.avatarView = itemView.findViewById(R.id.contacts_avatar);
        this.nameView = itemView.findViewById(R.id.contacts_name);
        View roomType = itemView.findViewById(R.id.tvRoomType);
        Intrinsics.checkExpressionValueIsNotNull(roomType, "itemView.findViewById(R.id.tvRoomType)");
        this.typeView = (TextView) roomType;
        View isBot = itemView.findViewById(R.id.contacts_is_bot);
        Intrinsics.checkExpressionValueIsNotNull(isBot, "itemView.findViewById(R.id.contacts_is_bot)");
        this.botView = (TextView) isBot;
        View external = itemView.findViewById(R.id.external);
        Intrinsics.checkExpressionValueIsNotNull(external, "itemView.findViewById(R.id.external)");
        this.externalView = (TextView) external;
        View roomTypeMark = itemView.findViewById(R.id.ivRoomTypeMark);
        Intrinsics.checkExpressionValueIsNotNull(roomTypeMark, "itemView.findViewById(R.id.ivRoomTypeMark)");
        this.roomTypeMarkView = (ImageView) roomTypeMark;
    }

    public final void bind(@NotNull RoomSummary summary, @NotNull IMXStore store) {
        Intrinsics.checkParameterIsNotNull(summary, "summary");
        Intrinsics.checkParameterIsNotNull(store, "store");
        // If the store has no room for this summary id, the first block is skipped and the check
        // below returns, so no view is touched.
        Room room = store.getRoom(summary.getRoomId());
        if (room != null) {
            IRoomAvatarLoader roomAvatarLoader = ImageLoaders.roomAvatarLoader();
            Context context = this.itemView.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
            ISessionManager sessionManager = ServiceFactory.getInstance().getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession avatarSession = sessionManager.getCurrentSession();
            if (avatarSession != null) {
                ImageView imageView = this.avatarView;
                Intrinsics.checkExpressionValueIsNotNull(imageView, "avatar");
                // The avatar loader gets the row's context and session, so the image it loads
                // follows the current session's view of the room.
                roomAvatarLoader.load(context, avatarSession, room, imageView);
                TextView textView = this.nameView;
                Intrinsics.checkExpressionValueIsNotNull(textView, "name");
                View itemView = this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                Context nameContext = itemView.getContext();
                ISessionManager nameSessionManager = ServiceFactory.getInstance().getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(nameSessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession nameSession = nameSessionManager.getCurrentSession();
                if (nameSession != null) {
                    textView.setText(RoomUtils.getRoomDisplayName(nameContext, nameSession, room));
                    // The listener field is read at click time, and the summary is the one this
                    // bind received, so a recycled row reports the summary it shows now.
                    this.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            ConversationListener conversationListener = RoomViewHolder.this.listener;
                            if (conversationListener != null) {
                                conversationListener.onConversationClick(summary);
                            }
                        }
                    });
                } else {
                    // Reached only when the session manager has no current session at this step.
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
        if (room == null) {
            return;
        }
        // This direct-room flag decides both the bot label and whether the external mark is tried
        // further down.
        boolean isDirectRoom = RoomSummaryUtils.isDirectRoom(room, summary);
        ISessionManager currentSessionManager = ServiceFactory.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(currentSessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession currentSession = currentSessionManager.getCurrentSession();
        if (currentSession != null) {
            String oppositeFriendUserId = RoomSummaryUtils.getOppositeFriendUserId(room, currentSession.getMyUserId());
            TextView botText = this.botView;
            // 0 is View.VISIBLE and 8 is View.GONE. The label shows only for a direct room whose
            // other member id is non-null and passes isBot, so a group room always gets 8.
            int visibility = isDirectRoom && (oppositeFriendUserId != null ? UserKt.isBot(oppositeFriendUserId) : false) ? 0 : 8;
            botText.setVisibility(visibility);
            Intrinsics.checkExpressionValueIsNotNull(room, "room");
            ChannelType channelType = ChannelKt.getChannelType(room);
            // SHARE and PRIVATE rows differ only in the label string; both show the channel mark
            // and a visible type label.
            if (channelType == ChannelType.SHARE) {
                this.roomTypeMarkView.setVisibility(View.VISIBLE);
                this.roomTypeMarkView.setImageResource(R.drawable.fc_ic_channel_mark);
                this.typeView.setVisibility(View.VISIBLE);
                TextView typeText = this.typeView;
                View itemView = this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                typeText.setText(itemView.getContext().getString(R.string.fc_room_type_channel_share));
            } else if (channelType == ChannelType.PRIVATE) {
                this.roomTypeMarkView.setVisibility(View.VISIBLE);
                this.roomTypeMarkView.setImageResource(R.drawable.fc_ic_channel_mark);
                this.typeView.setVisibility(View.VISIBLE);
                TextView typeText = this.typeView;
                View itemView = this.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                typeText.setText(itemView.getContext().getString(R.string.fc_room_type_channel_private));
            } else if (channelType != ChannelType.PUBLIC) {
                if (room.isEncrypted()) {
                    this.roomTypeMarkView.setVisibility(View.VISIBLE);
                    this.roomTypeMarkView.setImageResource(R.drawable.fc_ic_encryption_room_mark);
                } else {
                    this.roomTypeMarkView.setVisibility(View.GONE);
                }
                // The secret flag comes from the room state, independent of encryption, so a row
                // can show the encryption mark, the secret label, both or neither.
                if (room.getState().is_secret) {
                    this.typeView.setVisibility(View.VISIBLE);
                    this.typeView.setText(SecurityWallReplace.INSTANCE.replace("\u4fdd\u5bc6"));
                } else {
                    // The text is cleared as well as hidden so that a recycled row does not keep
                    // an earlier label.
                    this.typeView.setVisibility(View.GONE);
                    this.typeView.setText("");
                }
            } else {
                // Public channels show the channel mark but no type label.
                this.roomTypeMarkView.setVisibility(View.VISIBLE);
                this.roomTypeMarkView.setImageResource(R.drawable.fc_ic_channel_mark);
                this.typeView.setVisibility(View.GONE);
                this.typeView.setText("");
            }
            if (isDirectRoom) {
                RoomState state = room.getState();
                ISessionManager directSessionManager = ServiceFactory.getInstance().getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(directSessionManager, "ServiceFactory.getInstance().sessionManager");
                MXSession directSession = directSessionManager.getCurrentSession();
                if (directSession != null) {
                    String directChatUserId = RoomUtils.getDirectChatUserId(state, directSession.getMyUserId());
                    // Only a non-null, non-blank id gets the external mark, and the early return
                    // skips the text clearing below.
                    if (!(directChatUserId == null || StringsKt.isBlank(directChatUserId))) {
                        FederationUtilKt.externalMark(this.externalView, directChatUserId);
                        return;
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
            // Reached for non-direct rooms and for direct rooms with no usable user id. Only the
            // text is cleared here; this method never changes the external view's visibility.
            this.externalView.setText("");
            return;
        }
        // Reached only when the first session lookup in the second half of bind finds no current
        // session.
        Intrinsics.throwNpe();
        throw null;
    }
}
