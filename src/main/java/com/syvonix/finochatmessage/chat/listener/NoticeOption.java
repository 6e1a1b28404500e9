/*
 * Menu action that opens the notice-creation screen from a chat message through ARouter. It is
 * offered only when the work notice feature is on, when the message is not a media message
 * carrying flag 2, and when the room is not a secret room that forbids forwarding. Text messages
 * are passed as their body and media messages as their JSON.
 */
package com.syvonix.finochatmessage.chat.listener;

import com.syvonix.finochat.components.utils.gson.GsonKt;
import com.syvonix.finochat.repository.matrix.MessageExtKt;
import com.syvonix.finochat.repository.matrix.MessageFlagKt;
import com.syvonix.finochat.sdk.AppConfig;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

public final class NoticeOption extends MsgOption {

    private final int noticeMenuId = R.id.notice;

    public NoticeOption(@NotNull Event event, @NotNull Message message) {
        super(event, message);
    }

    @Override
    public int getMenuId() {
        return noticeMenuId;
    }

    @Override
    public boolean isEnabled() {
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        AppConfig appConfig = serviceFactory.getOptions().appConfig;
        if (!appConfig.work.notice) return false;
        // Flag 2 only excludes media messages; other message kinds ignore it.
        if (getMessage() instanceof MediaMessage && MessageFlagKt.hasFlag(getMessage(), 2)) {
            return false;
        }
        // This mirrors the forward rule: a secret room with forwarding disabled also blocks
        // notices.
        if (getRoom().getState().is_secret && !getRoom().getState().enable_forward) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isTypeSupport(@NotNull String type) {
        // Accepted types are text, alert, file, video and image; a location message, for example,
        // is refused.
        return kotlin.collections.CollectionsKt.listOf(new String[]{
                "m.text",
                "m.alert",
                "m.file",
                "m.video",
                "m.image"
        }).contains(type);
    }

    @Override
    public void process() {
        Postcard postcard = ARouter.getInstance().build("/finowork/noticeCreateActivity");
        // Text sends its body under "content", and media sends its full JSON under "message". Any
        // other message navigates with no extra value.
        if (MessageExtKt.isTextMessage(getMessage())) {
            postcard.withString("content", getMessage().body);
        } else if (getMessage() instanceof MediaMessage) {
            String json = GsonKt.toJson(getMessage());
            postcard.withString("message", json);
        }

        postcard.navigation(getContext());
    }
}
