/*
 * A menu option that opens a task-creation screen through ARouter and passes the selected message
 * along. isEnabled combines a global app config switch, a message flag and the room's privacy
 * state. isTypeSupport limits the option to text, alert, file, video and image types. process
 * builds the route from either the text body or the whole media message serialized as JSON.
 */
package com.syvonix.finochatmessage.chat.listener;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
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

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TaskOption extends MsgOption {
    private final int menuId;

    @Override
    public int getMenuId() {
        return this.menuId;
    }

    @Override
    public boolean isEnabled() {
        Message message;
        ServiceFactory instance = ServiceFactory.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        AppConfig appConfig = instance.getOptions().appConfig;
        Intrinsics.checkExpressionValueIsNotNull(appConfig, "ServiceFactory.getInstance().options.appConfig");
        // Three conditions must all hold: the work task switch must be on, the message must not be
        // a MediaMessage carrying flag 2, and the room must be either not secret or open to
        // forwarding.
        return appConfig.work.task && (!((message = getMessage()) instanceof MediaMessage) || !MessageFlagKt.hasFlag(message, 2)) && (Intrinsics.areEqual(getRoom().getState().is_secret, false) || Intrinsics.areEqual(getRoom().getState().enable_forward, true));
    }

    @Override
    public boolean isTypeSupport(@NotNull String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        return CollectionsKt.listOf("m.text", "m.alert", "m.file", "m.video", "m.image").contains(type);
    }

    @Override
    public void process() {
        Postcard postcard = ARouter.getInstance().build("/finowork/taskCreateActivity");
        // A text message sends only its body under "content". A media message is serialized whole
        // to JSON under "message". Any other type navigates with no extra.
        if (MessageExtKt.isTextMessage(getMessage())) {
            postcard.withString("content", getMessage().body);
        } else if (getMessage() instanceof MediaMessage) {
            postcard.withString("message", GsonKt.toJson((Message) getMessage()));
        }
        postcard.navigation(getContext());
    }

    public TaskOption(@NotNull Event event, @NotNull Message message) {
        super(event, message);
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.menuId = R.id.task;
    }
}
