/*
 * Shows a row's text by parsing the event content as a generic Message and putting its body into
 * the single text view.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.JsonUtils;

public final class SwanLocalDispatchViewHolder extends BaseMessageViewHolder {
    private final TextView messageText;

    public SwanLocalDispatchViewHolder(@NotNull View itemView) {
        super(itemView);
        messageText = itemView.findViewById(R.id.msg_swan_local);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        // Only the body field is displayed; other message fields are ignored.
        Message message = JsonUtils.toMessage(row.getEvent().getContent());
        messageText.setText(message.body);
    }
}
