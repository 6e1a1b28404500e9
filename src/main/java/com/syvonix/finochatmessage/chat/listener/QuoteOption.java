/*
 * Menu action that quotes a text or alert message into the input box by passing its event and
 * message to the room's item listener.
 */
package com.syvonix.finochatmessage.chat.listener;

import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class QuoteOption extends MsgOption {

    private final int quoteMenuId = R.id.quote;
    private final RoomMessageItemListener messageItemListener;

    public QuoteOption(@NotNull Event event,
                       @NotNull Message message,
                       @NotNull RoomMessageItemListener messageItemListener) {
        super(event, message);
        this.messageItemListener = messageItemListener;
    }

    @Override
    public int getMenuId() {
        return quoteMenuId;
    }

    @Override
    public boolean isTypeSupport(@NotNull String type) {
        // Media types such as "m.image" return false, so the option is not offered for them.
        return kotlin.collections.CollectionsKt.listOf(new String[]{
                "m.text",
                "m.alert"
        }).contains(type);
    }

    @Override
    public void process() {
        messageItemListener.quoteIntoInput(getEvent(), getMessage());
    }
}
