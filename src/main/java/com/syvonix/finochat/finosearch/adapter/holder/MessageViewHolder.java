/*
 * Binds a message search result into a list row. The room avatar is loaded only when the current
 * session's data handler knows the room, the title is the room name, and the description is
 * keyword-highlighted only when exactly one message matched. A click opens the room at the matched
 * event when there is one match. With several matches it opens the message search screen for that
 * room with the raw keyword, so the count decides both what is shown and where the click goes.
 */
package com.syvonix.finochat.finosearch.adapter.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finosearch.R;
import com.syvonix.finochat.finosearch.model.BaseSearchResult;
import com.syvonix.finochat.finosearch.model.MessageSearchResult;
import com.syvonix.finochat.finosearch.ui.SearchMessagesActivity;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.repository.image.loader.interfaces.IRoomAvatarLoader;
import com.syvonix.finochat.services.ServiceFactory;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;

import com.alibaba.android.arouter.launcher.ARouter;
import kotlin.jvm.internal.Intrinsics;

public final class MessageViewHolder extends SearchResultViewHolder {

    private final ImageView avatarView;
    private final TextView  titleView;
    private final TextView  descriptionView;

    public MessageViewHolder(@NotNull View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        titleView = itemView.findViewById(R.id.tv_title);
        descriptionView = itemView.findViewById(R.id.tv_description);
    }

    @Override
    public void bind(@NotNull final BaseSearchResult searchResult, int position) {
        // As in the contact holder, the cast requires the adapter to pass only MessageSearchResult
        // items to this holder.
        final MessageSearchResult result = (MessageSearchResult) searchResult;
        final ImageView ivAvatar = avatarView;
        {
            final String roomId = result.getRoomId();
            MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
            // Each lookup step may yield null. If the session, data handler or room is missing,
            // the avatar load is skipped and this bind leaves the image view as it was.
            if (session != null) {
                MXDataHandler dataHandler = session.getDataHandler();
                if (dataHandler != null) {
                    Room room = dataHandler.getRoom(roomId);
                    if (room != null) {
                        IRoomAvatarLoader avatarLoader = ImageLoaders.roomAvatarLoader();
                        MXSession loadSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
                        if (loadSession == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        avatarLoader.load(ivAvatar.getContext(), loadSession, room, ivAvatar);
                    }
                }
            }
        }

        final TextView tvTitle = titleView;
        tvTitle.setText(result.getRoomName());

        // Keyword highlighting applies only to a single-match result. For any other count the
        // description is set as plain text.
        if (result.getCount() == 1) {
            String description = result.getDescription();
            ArrayList<String> keyList = result.getMatchedString();
            final TextView tvDescription = descriptionView;
            highlightAll(description, keyList, tvDescription);
        } else {
            final TextView tvDescription = descriptionView;
            tvDescription.setText(result.getDescription());
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result.getCount() == 1) {
                    // 只跳转到指定消息
                    com.alibaba.android.arouter.facade.Postcard profile = ARouter.getInstance().build("/finoroom/roomActivity");
                    profile.withString("roomId", result.getRoomId());
                    profile.withString("eventId", result.getEventId());
                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing room
                    // activity in the task instead of stacking another one on top.
                    profile.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    profile.navigation(itemView.getContext());
                } else {
                    // Several matches open the per-room message search, which receives the raw
                    // keyword string rather than the matched-string list used for highlighting.
                    SearchMessagesActivity.Companion.start(itemView.getContext(), result.getRoomId(), result.getRoomName(), result.getRawKeyString());
                }
            }
        });
    }
}
