/*
 * Bridges the shared chat module's IRoomManager service to this module's room screens, registered
 * with the router under a path so callers can find it without naming the class. It keeps no state,
 * so its methods can be called in any order with no setup. Most methods check their non-null
 * parameters and then hand off to an activity or factory companion: opening a room, turning a
 * convo-layout message into a Message, picking a chat to share files into, and opening the media
 * viewer.
 */
package com.syvonix.finochatmessage.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.model.share.SharedFile;
import com.syvonix.finochat.modules.room.select.chatselector.ChatSelector;
import com.syvonix.finochat.repository.upload.SharedDataItem;
import com.syvonix.finochat.router.RouterMap;
import com.syvonix.finochat.services.IRoomManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.chat.ui.ImageVideoViewerActivity;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.model.convo.ConvoLayoutFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

import kotlin.jvm.internal.Intrinsics;

/**
 * ARouter looks the service up by this path, so changing RouterMap.ROOM_ROOM_MANAGER breaks
 * callers that find it by path.
 */
@Route(path = RouterMap.ROOM_ROOM_MANAGER)
public final class RoomManager implements IRoomManager {
    /**
     * Nothing to set up: the class has no fields, so the context is ignored.
     */
    @Override
    public void init(@Nullable Context context) {
    }

    @NotNull
    @Override
    public Intent getRoomIntent(@NotNull Context context, @NotNull String roomId, @Nullable String eventId) {
        // These checks throw at once if a Java caller passes null where the interface declares
        // non-null.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        // no call to join; the room is brought to the front over the screens above it
        return RoomActivity.Companion.buildIntent(context, roomId, null, eventId, true);
    }

    @Nullable
    @Override
    public Message toMessage(@NotNull JsonObject jsonObject) {
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        // A missing msgtype key gives null here, so type stays null and the method returns null
        // below.
        JsonElement msgtype = jsonObject.get("msgtype");
        String type = msgtype != null ? msgtype.getAsString() : null;
        // areEqual is null-safe; only "fc.convo.ui" is converted, so a body with msgtype "m.text"
        // or none at all returns null.
        if (Intrinsics.areEqual(type, "fc.convo.ui")) {
            return ConvoLayoutFactory.Companion.toConvMessage(jsonObject);
        }

        return null;
    }

    @Nullable
    @Override
    public CharSequence getTextualDisplay(@NotNull Context context, @NotNull Event event, @NotNull RoomState roomState) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(roomState, "roomState");
        // After the checks it always returns null; none of the three arguments is read.
        return null;
    }

    @Override
    public void shareFilesToRoom(@NotNull Context context, @NotNull ArrayList<SharedDataItem> sharedDataItems) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(sharedDataItems, "sharedDataItems");
        // With no current session the selector gets a null userId rather than failing here.
        MXSession currentSession = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        // maxSelectableCount(1) limits the target to one chat, and the items go in a SharedFile
        // whose other fields are null or false.
        ChatSelector.Companion.from(context)
                .userId(currentSession != null ? currentSession.getMyUserId() : null)
                .title("发送设置")
                .maxSelectableCount(1)
                .allowSearch(true)
                .action(3)
                .params1(new SharedFile(sharedDataItems, null, false, null))
                .build()
                .start();
    }

    @Override
    public void startImageViewer(@NotNull Activity activity, @NotNull ArrayList<MediaViewerData> mediaViewerData,
                                 int position, @Nullable View roomFragment, @Nullable String knownAgeViewer,
                                 boolean noOrigin, boolean isTimeline) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(mediaViewerData, "mediaViewerData");
        // Every argument, including the nullable view and string, passes unchanged to the viewer's
        // launch.
        ImageVideoViewerActivity.companion.launch(activity, mediaViewerData, position,
                roomFragment, knownAgeViewer, noOrigin, isTimeline);
    }
}
