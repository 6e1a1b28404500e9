package com.syvonix.finochatmessage.chat.listener;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class TodoOption extends MsgOption {
    private final int menuId;

    @Override
    public int getMenuId() {
        return this.menuId;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isTypeSupport(@NotNull String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        return CollectionsKt.listOf("m.text", "m.alert").contains(type);
    }

    @Override
    public void process() {
        Postcard postcard = ARouter.getInstance().build("/finowork/todoActivity");
        postcard.withString("content", getMessage().body);
        postcard.withString("eventId", getEvent().eventId);
        Room room = getRoom();
        // The room must be non-null here. The check throws before getRoomId could be called on
        // null.
        Intrinsics.checkExpressionValueIsNotNull(room, "room");
        postcard.withString("roomId", room.getRoomId());
        // The display name is resolved from the context, session and room that MsgOption supplies.
        postcard.withString("roomName", RoomUtils.getRoomDisplayName(getContext(), getSession(), getRoom()));
        postcard.withString("sender", getEvent().sender);
        // Navigation starts only after every extra is set, and it uses the option's own context.
        postcard.navigation(getContext());
    }

    public TodoOption(@NotNull Event event, @NotNull Message message) {
        super(event, message);
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(message, "message");
        this.menuId = R.id.todo;
    }
}
