/*
 * Displays an emote message as an asterisk, the sender's name and the message body, in the form "*
 * name body".
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.JsonUtils;

public final class EmoteMessageViewHolder extends CommonInfoViewHolder {

    private final TextView bodyView;

    public EmoteMessageViewHolder(@NotNull View itemView) {
        super(itemView);
        View view = itemView.findViewById(R.id.msg_body);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.msg_body)");
        bodyView = (TextView) view;
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);

        Event event = row.getEvent();
        RoomState roomState = row.getRoomState();

        Message message = JsonUtils.toMessage(event.getContent());
        // Throws IllegalStateException if the event content cannot be converted to a Message.
        Intrinsics.checkExpressionValueIsNotNull(message, "JsonUtils.toMessage(event.getContent())");
        String _text;
        // Without room state the raw sender id is shown instead of the member name; for example,
        // sender alice with body waves yields "* alice waves".
        if (roomState == null) {
            _text = event.getSender();
        } else {
            _text = roomState.getMemberName(event.getSender());
        }
        String text = "* " + _text + " " + message.body;
        bodyView.setText(text);
    }
}
