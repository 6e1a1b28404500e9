/*
 * A menu option that resends a chat event through MessageSendService. The menu id is fixed to
 * R.id.resend_message when the option is built. The option is enabled only when the event reports
 * that it can be resent, and process hands that same event to the send service.
 */
package com.syvonix.finochatmessage.chat.listener;

import com.syvonix.finochat.repository.message.MessageSendService;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

import kotlin.jvm.internal.Intrinsics;

public final class ResendOption extends MsgOption {
    private final int menuId;
    private final MessageSendService messageSendService;

    @Override
    public int getMenuId() {
        return this.menuId;
    }

    @Override
    public boolean isEnabled() {
        // Enablement depends on the event alone, not on the message type or on room settings.
        return getEvent().canBeResent();
    }

    @Override
    public void process() {
        this.messageSendService.resend(getEvent());
    }

    public ResendOption(@NotNull Event event, @NotNull MessageSendService messageSendService, @NotNull Message message) {
        super(event, message);
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(messageSendService, "messageSendService");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.messageSendService = messageSendService;
        this.menuId = R.id.resend_message;
    }
}
