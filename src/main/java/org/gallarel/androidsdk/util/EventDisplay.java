package org.gallarel.androidsdk.util;

import android.content.Context;
import android.text.TextUtils;

import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

/**
 * Text shown for an event: the app's Injection.EventDisplay first, else the message body or a
 * short line for state events.
 */
public class EventDisplay {
    private final Context mContext;
    private final Event mEvent;
    private final RoomState mRoomState;

    public EventDisplay(Context context, Event event, RoomState roomState) {
        mContext = context;
        mEvent = event;
        mRoomState = roomState;
    }

    public CharSequence getTextualDisplay() {
        Injection.EventDisplay display = Injection.get(Injection.EventDisplay.class);
        if (display != null) {
            CharSequence text = display.getTextualDisplay(mContext, mEvent, mRoomState);
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        if (mEvent == null) {
            return "";
        }
        String sender = mRoomState != null ? mRoomState.getMemberName(mEvent.getSender()) : mEvent.getSender();
        switch (String.valueOf(mEvent.getType())) {
            case Event.EVENT_TYPE_MESSAGE:
                Message message = JsonUtils.toMessage(mEvent.getContent());
                return message != null && message.body != null ? message.body : "";
            case Event.EVENT_TYPE_STATE_ROOM_NAME:
                return sender + ": " + JsonUtils.getString(mEvent.getContentAsJsonObject(), "name");
            case Event.EVENT_TYPE_STATE_ROOM_TOPIC:
                return sender + ": " + JsonUtils.getString(mEvent.getContentAsJsonObject(), "topic");
            case Event.EVENT_TYPE_STATE_ROOM_MEMBER:
                String target = mRoomState != null ? mRoomState.getMemberName(mEvent.stateKey) : mEvent.stateKey;
                return target + " " + JsonUtils.getString(mEvent.getContentAsJsonObject(), "membership");
            default:
                return "";
        }
    }
}
