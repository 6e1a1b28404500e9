package org.gallarel.androidsdk.data;

import org.gallarel.androidsdk.rest.model.Event;

/**
 * What a room list shows of a room: its latest displayable event with the state at that event,
 * the read marker and receipt, the unread count and who invited the user.
 */
public class RoomSummary {
    private String mRoomId;
    private Event mLatestReceivedEvent;
    private RoomState mLatestRoomState;
    private String mReadMarkerEventId;
    private String mReadReceiptEventId;
    private int mUnreadEventsCount;
    private int mNotificationCount;
    private String mInviterUserId;

    public RoomSummary() {
    }

    public RoomSummary(String roomId) {
        mRoomId = roomId;
    }

    /** Events a room list shows: messages, and name, topic and member changes. */
    public static boolean isSupportedEvent(Event event) {
        if (event == null || event.type == null) {
            return false;
        }
        switch (event.type) {
            case Event.EVENT_TYPE_MESSAGE:
            case Event.EVENT_TYPE_MESSAGE_ENCRYPTED:
            case Event.EVENT_TYPE_STATE_ROOM_NAME:
            case Event.EVENT_TYPE_STATE_ROOM_TOPIC:
            case Event.EVENT_TYPE_STATE_ROOM_MEMBER:
                return event.hasContentFields();
            default:
                return false;
        }
    }

    /** The room's id; a summary made of a room state alone (a public room) has its state's. */
    public String getRoomId() {
        return mRoomId != null || mLatestRoomState == null ? mRoomId : mLatestRoomState.roomId;
    }

    public void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    public Event getLatestReceivedEvent() {
        return mLatestReceivedEvent;
    }

    public void setLatestReceivedEvent(Event event) {
        mLatestReceivedEvent = event;
    }

    public RoomState getLatestRoomState() {
        return mLatestRoomState;
    }

    public void setLatestRoomState(RoomState roomState) {
        mLatestRoomState = roomState;
    }

    /** The room's topic at its latest event (may be null). */
    public String getRoomTopic() {
        return mLatestRoomState != null ? mLatestRoomState.topic : null;
    }

    /** The origin time of the latest received event, 0 when there is none. */
    public long getTimestamp() {
        return mLatestReceivedEvent != null ? mLatestReceivedEvent.getOriginServerTs() : 0;
    }

    /** The room's name at its latest event (may be null). */
    public String getRoomName() {
        return mLatestRoomState != null ? mLatestRoomState.name : null;
    }

    public String getReadMarkerEventId() {
        return mReadMarkerEventId;
    }

    public void setReadMarkerEventId(String eventId) {
        mReadMarkerEventId = eventId;
    }

    public String getReadReceiptEventId() {
        return mReadReceiptEventId;
    }

    public void setReadReceiptEventId(String eventId) {
        mReadReceiptEventId = eventId;
    }

    public int getUnreadEventsCount() {
        return mUnreadEventsCount;
    }

    public void setUnreadEventsCount(int count) {
        mUnreadEventsCount = count;
    }

    /** The server's count of notifying events not read yet. */
    public int getNotificationCount() {
        return mNotificationCount;
    }

    public void setNotificationCount(int count) {
        mNotificationCount = count;
    }

    public String getInviterUserId() {
        return mInviterUserId;
    }

    public void setInviterUserId(String userId) {
        mInviterUserId = userId;
    }
}
