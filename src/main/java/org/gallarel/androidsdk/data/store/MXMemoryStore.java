package org.gallarel.androidsdk.data.store;

import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.rest.client.RoomsRestClient;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.ReceiptData;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.rest.model.login.Credentials;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An IMXStore in memory: it lasts as long as the session. */
public class MXMemoryStore implements IMXStore {
    private final Credentials mCredentials;
    private final Map<String, Room> mRooms = new ConcurrentHashMap<>();
    private final Map<String, RoomSummary> mSummaries = new ConcurrentHashMap<>();
    /** roomId -> events by id, oldest first. */
    private final Map<String, LinkedHashMap<String, Event>> mRoomEvents = new HashMap<>();
    private final Map<String, Map<String, ReceiptData>> mReceipts = new HashMap<>();
    private final Map<String, User> mUsers = new ConcurrentHashMap<>();
    private String mEventStreamToken;
    private String mDisplayName;
    private String mAvatarUrl;

    public MXMemoryStore(Credentials credentials) {
        mCredentials = credentials;
    }

    @Override public boolean isReady() { return true; }
    @Override public void commit() { }
    @Override public String getEventStreamToken() { return mEventStreamToken; }
    @Override public void setEventStreamToken(String token) { mEventStreamToken = token; }
    @Override public Collection<Room> getRooms() { return new ArrayList<>(mRooms.values()); }
    @Override public Room getRoom(String roomId) { return roomId != null ? mRooms.get(roomId) : null; }
    @Override public void storeRoom(Room room) { mRooms.put(room.getRoomId(), room); }
    @Override public Collection<RoomSummary> getSummaries() { return new ArrayList<>(mSummaries.values()); }
    @Override public RoomSummary getSummary(String roomId) { return roomId != null ? mSummaries.get(roomId) : null; }
    @Override public void storeSummary(RoomSummary summary) { mSummaries.put(summary.getRoomId(), summary); }
    @Override public void flushRoomEvents(String roomId) { }

    @Override
    public synchronized void deleteRoom(String roomId) {
        mRooms.remove(roomId);
        mSummaries.remove(roomId);
        mRoomEvents.remove(roomId);
        mReceipts.remove(roomId);
    }

    private LinkedHashMap<String, Event> events(String roomId) {
        LinkedHashMap<String, Event> events = mRoomEvents.get(roomId);
        if (events == null) {
            events = new LinkedHashMap<>();
            mRoomEvents.put(roomId, events);
        }
        return events;
    }

    @Override
    public synchronized void storeLiveRoomEvent(Event event) {
        if (event.eventId != null && event.roomId != null) {
            events(event.roomId).put(event.eventId, event);
        }
    }

    @Override
    public synchronized void storeEventAtStart(Event event) {
        if (event.eventId == null || event.roomId == null) {
            return;
        }
        LinkedHashMap<String, Event> old = events(event.roomId);
        if (old.containsKey(event.eventId)) {
            return;
        }
        LinkedHashMap<String, Event> events = new LinkedHashMap<>();
        events.put(event.eventId, event);
        events.putAll(old);
        mRoomEvents.put(event.roomId, events);
    }

    @Override
    public synchronized void replaceEvent(Event event, String oldEventId) {
        LinkedHashMap<String, Event> old = events(event.roomId);
        if (!old.containsKey(oldEventId)) {
            storeLiveRoomEvent(event);
            return;
        }
        LinkedHashMap<String, Event> events = new LinkedHashMap<>();
        for (Map.Entry<String, Event> entry : old.entrySet()) {
            if (entry.getKey().equals(oldEventId)) {
                events.put(event.eventId, event);
            } else if (!entry.getKey().equals(event.eventId)) {
                events.put(entry.getKey(), entry.getValue());
            }
        }
        mRoomEvents.put(event.roomId, events);
    }

    @Override
    public synchronized boolean doesEventExist(String eventId, String roomId) {
        return getEvent(eventId, roomId) != null;
    }

    @Override
    public synchronized Event getEvent(String eventId, String roomId) {
        LinkedHashMap<String, Event> events = roomId != null ? mRoomEvents.get(roomId) : null;
        return events != null && eventId != null ? events.get(eventId) : null;
    }

    @Override
    public synchronized Collection<Event> getRoomMessages(String roomId) {
        LinkedHashMap<String, Event> events = mRoomEvents.get(roomId);
        return events != null ? new ArrayList<>(events.values()) : null;
    }

    @Override
    public synchronized Event getLatestEvent(String roomId) {
        Event latest = null;
        LinkedHashMap<String, Event> events = mRoomEvents.get(roomId);
        if (events != null) {
            for (Event event : events.values()) latest = event;
        }
        return latest;
    }

    @Override
    public synchronized RoomsRestClient.TokensChunkResponse getEarlierMessages(String roomId, String fromToken, int limit) {
        List<Event> all = new ArrayList<>(events(roomId).values());
        int end = all.size();
        for (int i = 0; i < all.size(); i++) {
            if (fromToken != null && fromToken.equals(all.get(i).eventId)) {
                end = i;
            }
        }
        List<Event> chunk = new ArrayList<>(all.subList(Math.max(0, end - limit), end));
        Collections.reverse(chunk);
        RoomsRestClient.TokensChunkResponse response = new RoomsRestClient.TokensChunkResponse();
        response.chunk = chunk;
        response.start = fromToken;
        response.end = chunk.isEmpty() ? null : chunk.get(chunk.size() - 1).eventId;
        return response;
    }

    @Override
    public synchronized void deleteEvent(Event event) {
        LinkedHashMap<String, Event> events = mRoomEvents.get(event.roomId);
        if (events != null) {
            events.remove(event.eventId);
        }
    }

    @Override
    public synchronized int deleteRoomMessagesBefore(String roomId, long timestamp) {
        LinkedHashMap<String, Event> events = mRoomEvents.get(roomId);
        int count = 0;
        if (events != null) {
            for (Event event : new ArrayList<>(events.values())) {
                if (event.originServerTs < timestamp) {
                    events.remove(event.eventId);
                    count++;
                }
            }
        }
        return count;
    }

    private synchronized List<Event> eventsInState(String roomId, Event.SentState state) {
        List<Event> list = new ArrayList<>();
        LinkedHashMap<String, Event> events = mRoomEvents.get(roomId);
        if (events != null) {
            for (Event event : events.values()) {
                if (event.mSentState == state) list.add(event);
            }
        }
        return list;
    }

    @Override public List<Event> getUndeliverableEvents(String roomId) { return eventsInState(roomId, Event.SentState.UNDELIVERABLE); }
    @Override public List<Event> getUnknownDeviceEvents(String roomId) { return eventsInState(roomId, Event.SentState.FAILED_UNKNOWN_DEVICES); }

    /** The position of the event in its room, -1 when unknown. */
    private int indexOf(String roomId, String eventId) {
        int i = 0;
        for (String id : events(roomId).keySet()) {
            if (id.equals(eventId)) return i;
            i++;
        }
        return -1;
    }

    @Override
    public synchronized boolean storeReceipt(ReceiptData receipt, String roomId) {
        Map<String, ReceiptData> receipts = mReceipts.get(roomId);
        if (receipts == null) {
            receipts = new HashMap<>();
            mReceipts.put(roomId, receipts);
        }
        ReceiptData current = receipts.get(receipt.userId);
        if (current != null && (current.eventId.equals(receipt.eventId)
                || indexOf(roomId, receipt.eventId) < indexOf(roomId, current.eventId))) {
            return false;
        }
        receipts.put(receipt.userId, receipt);
        return true;
    }

    @Override
    public synchronized ReceiptData getReceipt(String roomId, String userId) {
        Map<String, ReceiptData> receipts = mReceipts.get(roomId);
        return receipts != null ? receipts.get(userId) : null;
    }

    @Override
    public synchronized List<ReceiptData> getEventReceipts(String roomId, String eventId, boolean excludeSelf, boolean sort) {
        List<ReceiptData> list = new ArrayList<>();
        Map<String, ReceiptData> receipts = mReceipts.get(roomId);
        int index = indexOf(roomId, eventId);
        if (receipts != null) {
            for (ReceiptData receipt : receipts.values()) {
                if (excludeSelf && mCredentials != null && receipt.userId.equals(mCredentials.userId)) {
                    continue;
                }
                if (receipt.eventId.equals(eventId) || (index >= 0 && indexOf(roomId, receipt.eventId) >= index)) {
                    list.add(receipt);
                }
            }
        }
        if (sort) {
            Collections.sort(list, (a, b) -> Long.compare(b.originServerTs, a.originServerTs));
        }
        return list;
    }

    @Override
    public synchronized boolean isEventRead(String roomId, String userId, String eventId) {
        ReceiptData receipt = getReceipt(roomId, userId);
        if (receipt == null) {
            return false;
        }
        int index = indexOf(roomId, eventId);
        return receipt.eventId.equals(eventId) || (index >= 0 && indexOf(roomId, receipt.eventId) >= index);
    }

    @Override public void flushSummary(RoomSummary summary) { storeSummary(summary); }

    @Override public User getUser(String userId) { return userId != null ? mUsers.get(userId) : null; }

    @Override
    public void storeUser(User user) {
        if (user != null && user.user_id != null) {
            mUsers.put(user.user_id, user);
        }
    }

    @Override public String getDisplayName() { return mDisplayName; }
    @Override public void setDisplayName(String displayName, long ts) { mDisplayName = displayName; }
    @Override public String getAvatarUrl() { return mAvatarUrl; }
    @Override public void setAvatarURL(String avatarUrl, long ts) { mAvatarUrl = avatarUrl; }
}
