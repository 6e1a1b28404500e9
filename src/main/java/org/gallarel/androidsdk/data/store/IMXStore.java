package org.gallarel.androidsdk.data.store;

import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.rest.client.RoomsRestClient;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.ReceiptData;
import org.gallarel.androidsdk.rest.model.User;

import java.util.Collection;
import java.util.List;

/** Where a session keeps its rooms, their events, summaries and receipts, users and sync token. */
public interface IMXStore {
    boolean isReady();

    void commit();

    String getEventStreamToken();

    void setEventStreamToken(String token);

    Collection<Room> getRooms();

    Room getRoom(String roomId);

    void storeRoom(Room room);

    void deleteRoom(String roomId);

    Collection<RoomSummary> getSummaries();

    RoomSummary getSummary(String roomId);

    void storeSummary(RoomSummary summary);

    /** Adds an event at the newest end of its room, or replaces the stored one with its id. */
    void storeLiveRoomEvent(Event event);

    /** Adds an older event at the start of its room. */
    void storeEventAtStart(Event event);

    /** Replaces the stored event of the old id (a local echo) by the event. */
    void replaceEvent(Event event, String oldEventId);

    boolean doesEventExist(String eventId, String roomId);

    Event getEvent(String eventId, String roomId);

    /** The room's events, oldest first. */
    Collection<Event> getRoomMessages(String roomId);

    Event getLatestEvent(String roomId);

    /** The newest events before the token (all when it is unknown), newest first. */
    RoomsRestClient.TokensChunkResponse getEarlierMessages(String roomId, String fromToken, int limit);

    void deleteEvent(Event event);

    /** Deletes the room's events older than the timestamp; returns how many. */
    int deleteRoomMessagesBefore(String roomId, long timestamp);

    void flushRoomEvents(String roomId);

    List<Event> getUndeliverableEvents(String roomId);

    List<Event> getUnknownDeviceEvents(String roomId);

    /** Stores the receipt if it is newer than the user's one; returns whether it was stored. */
    boolean storeReceipt(ReceiptData receipt, String roomId);

    ReceiptData getReceipt(String roomId, String userId);

    /** The receipts of users who have read the event (their receipt is at it or later). */
    List<ReceiptData> getEventReceipts(String roomId, String eventId, boolean excludeSelf, boolean sort);

    /** Whether the user's read receipt is at the event or later. */
    boolean isEventRead(String roomId, String userId, String eventId);

    void flushSummary(RoomSummary summary);

    User getUser(String userId);

    void storeUser(User user);

    String getDisplayName();

    void setDisplayName(String displayName, long ts);

    String getAvatarUrl();

    void setAvatarURL(String avatarUrl, long ts);
}
