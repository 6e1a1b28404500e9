/*
 * Binds a plain text message row by converting the event's JSON content into a Message and showing
 * its body, after the base class's onBind has run.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.JsonUtils;

public final class TextMessageViewHolder extends BaseMessageViewHolder {

    private final TextView textView;

    public TextMessageViewHolder(@NotNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);

        Message message = JsonUtils.toMessage(row.getEvent().getContent());

        Intrinsics.checkExpressionValueIsNotNull(message, "JsonUtils.toMessage(row.event.getContent())");
        // Both checks throw IllegalStateException: the first if the content could not be turned
        // into a Message, the second if the layout has no text view.
        Intrinsics.checkExpressionValueIsNotNull(textView, "text");
        textView.setText(message.body);
    }
}
