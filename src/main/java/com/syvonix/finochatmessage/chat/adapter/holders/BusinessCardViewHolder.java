/*
 * Draws a business card message inside a white bubble with a stroke, showing the card's user name
 * and avatar. The avatar loads from the card's URL when that URL is non-blank, and from the user
 * id otherwise.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.BusinessCardInfo;
import org.gallarel.androidsdk.rest.model.message.BusinessCardMessage;
import org.gallarel.androidsdk.util.JsonUtils;

import kotlin.text.StringsKt;

public final class BusinessCardViewHolder extends CommonInfoViewHolder {

    private final TextView titleView;
    private final ImageView avatarView;

    public BusinessCardViewHolder(@NotNull View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_image);
    }

    @Override
    protected void initMsgBubbleColor(@NotNull MessageRow row) {
        setBubbleColor(Color.WHITE);
        // The stroke colour is an ARGB literal with full alpha.
        setBubbleStrokeColor(0xffcfcfcf);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        Event event = row.getEvent();
        // If the event, the message or its info is null, the title and avatar stay empty.
        titleView.setText(null);
        avatarView.setImageDrawable(null);
        if (event != null) {

            BusinessCardMessage businessCardMessage = JsonUtils.toBusinessCardMessage(event.getContent());
            if (businessCardMessage != null) {
                BusinessCardInfo businessCardInfo = businessCardMessage.info;
                if (businessCardInfo != null) {
                    titleView.setText(businessCardInfo.user_name);
                    // A null, empty or whitespace-only URL falls back to loading the avatar by the
                    // card's user id.
                    if (businessCardInfo.avatar_url == null || StringsKt.isBlank(businessCardInfo.avatar_url)) {
                        ImageLoaders.userAvatarLoader().loadByUserId(avatarView.getContext(), businessCardInfo.user_id, avatarView);
                    } else {
                        ImageLoaders.userAvatarLoader().loadByUrl(avatarView.getContext(), businessCardInfo.avatar_url, avatarView);
                    }
                }
            }
        }
    }
}
