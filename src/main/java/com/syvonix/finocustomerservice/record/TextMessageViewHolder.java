/*
 * Shows one chat-history entry as a single text bubble. bind parses the entry's content into a
 * Message and picks the bubble drawable by comparing the sender with the current user's id. It
 * then sets the text to the message body or, for file, audio, image, video and location messages,
 * to a fixed bracketed label.
 */
package com.syvonix.finocustomerservice.record;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.modules.custom.BubbleShapeKt;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.model.ChatHistory;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.JsonUtils;

public final class TextMessageViewHolder extends ChatHistoryViewHolder {
    @NotNull
    private final TextView messageText;

    public TextMessageViewHolder(@NotNull View view) {
        super(view);
        // The inflated layout must hold a TextView with id msg_body; any other view type fails the
        // cast at construction.
        View msgBody = view.findViewById(R.id.msg_body);
        this.messageText = (TextView) msgBody;
    }

    @Override
    public void bind(@NotNull ChatHistory chatHistory) {
        super.bind(chatHistory);
        Message message = JsonUtils.toMessage(chatHistory.getContent());
        TextView textView = this.messageText;
        View view = this.itemView;
        Context context = view.getContext();
        String sender = chatHistory.getSender();
        ServiceFactory instance = ServiceFactory.getInstance();
        MXSession currentSession = instance.getSessionManager().getCurrentSession();
        // With no current session, bind throws NullPointerException after the base bind has run
        // and leaves the text unchanged.
        if (currentSession != null) {
            // Bubble style depends on whether the current user sent the message
            textView.setBackground(BubbleShapeKt.bubbleStateListDrawable(context, Intrinsics.areEqual(sender, currentSession.getMyUserId())));
            TextView bodyView = this.messageText;
            String msgtype = message.msgtype;
            String text;
            // Example: msgtype m.image shows the image label whatever the body holds; m.text, any
            // other type, or a missing msgtype shows message.body as it is.
            if (msgtype != null) {
                switch (msgtype) {
                    case "m.file":
                        text = "[文件消息]";
                        break;
                    case "m.audio":
                        text = "[语音消息]";
                        break;
                    case "m.image":
                        text = "[图片消息]";
                        break;
                    case "m.video":
                        text = "[视频消息]";
                        break;
                    case "m.location":
                        text = "[位置消息]";
                        break;
                    default:
                        text = message.body;
                        break;
                }
            } else {
                text = message.body;
            }
            bodyView.setText(text);
            return;
        }
        throw new NullPointerException();
    }
}
