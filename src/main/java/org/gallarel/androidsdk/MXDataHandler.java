package org.gallarel.androidsdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.gallarel.androidsdk.data.DataRetriever;
import org.gallarel.androidsdk.data.MyUser;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.listeners.IMXEventListener;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.client.AccountDataRestClient;
import org.gallarel.androidsdk.rest.client.ProfileRestClient;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.ReceiptData;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.sync.SyncResponse;
import org.gallarel.androidsdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session's data: it applies each sync answer to the store (rooms, state, timelines,
 * receipts, typing, account data) and tells the listeners what changed.
 */
public class MXDataHandler {
    /** Told of the app's service content (account data ACCOUNT_DATA_TYPE_SWAN) when it changes. */
    public interface OnAccountDataChangeListener {
        void onAccountDataChange(Map<String, Object> data);
    }

    private final IMXStore mStore;
    private final Credentials mCredentials;
    private final List<IMXEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<OnAccountDataChangeListener> mAccountDataListeners = new CopyOnWriteArrayList<>();
    private final DataRetriever mDataRetriever = new DataRetriever();
    private ProfileRestClient mProfileRestClient;
    private AccountDataRestClient mAccountDataRestClient;
    private MyUser mMyUser;
    private org.gallarel.androidsdk.db.MXMediasCache mMediasCache;
    private boolean mInitialSyncComplete;
    private Map<String, Object> mSwanContent = new HashMap<>();
    private Map<String, List<String>> mDirectChats = new HashMap<>();

    public MXDataHandler(IMXStore store, Credentials credentials) {
        mStore = store;
        mCredentials = credentials;
    }

    public IMXStore getStore() { return mStore; }
    /** The store that holds the room (one store holds them all). */
    public IMXStore getStore(String roomId) { return mStore; }
    public Credentials getCredentials() { return mCredentials; }
    public String getUserId() { return mCredentials.userId; }
    public DataRetriever getDataRetriever() { return mDataRetriever; }
    public ProfileRestClient getProfileRestClient() { return mProfileRestClient; }
    public void setProfileRestClient(ProfileRestClient client) { mProfileRestClient = client; }
    public AccountDataRestClient getAccountDataRestClient() { return mAccountDataRestClient; }
    public void setAccountDataRestClient(AccountDataRestClient client) { mAccountDataRestClient = client; }
    public boolean isInitialSyncComplete() { return mInitialSyncComplete; }
    public org.gallarel.androidsdk.db.MXMediasCache getMediasCache() { return mMediasCache; }
    public void setMediasCache(org.gallarel.androidsdk.db.MXMediasCache mediasCache) { mMediasCache = mediasCache; }

    public MyUser getMyUser() {
        if (mMyUser == null) {
            mMyUser = new MyUser(this, mCredentials.userId);
            mMyUser.displayname = mStore.getDisplayName();
            mMyUser.avatar_url = mStore.getAvatarUrl();
        }
        return mMyUser;
    }

    /** The user's own name and avatar as the homeserver has them; the listeners hear of a change. */
    public void setMyProfile(String displayname, String avatarUrl) {
        MyUser myUser = getMyUser();
        if (java.util.Objects.equals(displayname, myUser.displayname) && java.util.Objects.equals(avatarUrl, myUser.avatar_url)) {
            return;
        }
        myUser.displayname = displayname;
        myUser.avatar_url = avatarUrl;
        mStore.setDisplayName(displayname, System.currentTimeMillis());
        mStore.setAvatarURL(avatarUrl, System.currentTimeMillis());
        onAccountInfoUpdate(myUser);
    }

    public void addListener(IMXEventListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(IMXEventListener listener) {
        mListeners.remove(listener);
    }

    public void addOnAccountDataChangeListener(OnAccountDataChangeListener listener) {
        if (listener != null && !mAccountDataListeners.contains(listener)) mAccountDataListeners.add(listener);
    }

    public void removeOnAccountDataChangeListener(OnAccountDataChangeListener listener) {
        mAccountDataListeners.remove(listener);
    }

    // ---- rooms and users

    public boolean doesRoomExist(String roomId) {
        return mStore.getRoom(roomId) != null;
    }

    /** The room, made (and stored) when it isn't known yet. */
    public Room getRoom(String roomId) {
        return getRoom(roomId, true);
    }

    public Room getRoom(String roomId, boolean create) {
        if (roomId == null) {
            return null;
        }
        Room room = mStore.getRoom(roomId);
        if (room == null && create) {
            room = new Room(this, roomId);
            mStore.storeRoom(room);
            mStore.storeSummary(new RoomSummary(roomId));
        }
        return room;
    }

    public void deleteRoom(String roomId) {
        mStore.deleteRoom(roomId);
    }

    public User getUser(String userId) {
        if (userId != null && userId.equals(getUserId())) {
            return getMyUser();
        }
        return mStore.getUser(userId);
    }

    /** The rooms of the direct chats (m.direct), by the other user. */
    public Map<String, List<String>> getDirectChats() {
        return mDirectChats;
    }

    // ---- the app's service content (one account data map)

    public String getSwanContent(String key) {
        Object value = mSwanContent.get(key);
        return value != null ? String.valueOf(value) : null;
    }

    public void setSwanContent(String key, Object value) {
        Map<String, Object> update = new HashMap<>();
        update.put(key, value);
        updateSwanContent(update);
    }

    /** Sets a value without telling the listeners. */
    public void setSwanContentSilent(String key, Object value) {
        mSwanContent.put(key, value);
        saveSwanContent();
    }

    public void updateSwanContent(Map<String, ?> values) {
        mSwanContent.putAll(values);
        saveSwanContent();
        notifySwanContent();
    }

    private void saveSwanContent() {
        if (mAccountDataRestClient != null) {
            mAccountDataRestClient.setAccountData(getUserId(), AccountDataRestClient.ACCOUNT_DATA_TYPE_SWAN,
                    new HashMap<>(mSwanContent), new SimpleApiCallback<Void>());
        }
    }

    private void notifySwanContent() {
        Map<String, Object> data = new HashMap<>(mSwanContent);
        for (OnAccountDataChangeListener listener : mAccountDataListeners) {
            listener.onAccountDataChange(data);
        }
    }

    // ---- local event changes

    public void updateEventState(Event event, Event.SentState state) {
        event.mSentState = state;
        onEventSentStateUpdated(event);
    }

    public void deleteRoomEvent(Event event) {
        mStore.deleteEvent(event);
        for (IMXEventListener l : mListeners) l.onRoomFlush(event.roomId);
    }

    /** Prunes the event a redaction names: its content is emptied and the redaction kept on it. */
    public void redactStoredEvent(Event redaction) {
        Event target = mStore.getEvent(redaction.redacts, redaction.roomId);
        if (target == null) {
            return;
        }
        target.content = new JsonObject();
        if (target.unsigned == null) target.unsigned = new Event.UnsignedData();
        target.unsigned.redactedBecause = redaction;
        RoomSummary summary = mStore.getSummary(redaction.roomId);
        if (summary != null && summary.getLatestReceivedEvent() != null
                && target.eventId.equals(summary.getLatestReceivedEvent().eventId)) {
            summary.setLatestReceivedEvent(target);
        }
    }

    // ---- what listeners are told

    public void onEventSentStateUpdated(Event event) {
        for (IMXEventListener l : mListeners) l.onEventSentStateUpdated(event);
        Room room = mStore.getRoom(event.roomId);
        if (room != null) for (IMXEventListener l : room.getEventListeners()) l.onEventSentStateUpdated(event);
    }

    public void onEventSent(Event event, String prevEventId) {
        for (IMXEventListener l : mListeners) l.onEventSent(event, prevEventId);
        Room room = mStore.getRoom(event.roomId);
        if (room != null) for (IMXEventListener l : room.getEventListeners()) l.onEventSent(event, prevEventId);
    }

    public void onAccountInfoUpdate(MyUser myUser) {
        for (IMXEventListener l : mListeners) l.onAccountInfoUpdate(myUser);
    }

    public void onJoinRoom(String roomId) {
        for (IMXEventListener l : mListeners) l.onJoinRoom(roomId);
    }

    public void onLeaveRoom(String roomId) {
        for (IMXEventListener l : mListeners) l.onLeaveRoom(roomId);
    }

    private void onLiveEvent(Room room, Event event) {
        for (IMXEventListener l : mListeners) l.onLiveEvent(event, room.getState());
        for (IMXEventListener l : room.getEventListeners()) l.onLiveEvent(event, room.getState());
    }

    // ---- sync

    /** Applies a sync answer; fromToken is the since token it answers (null: the initial sync). */
    public void onSyncResponse(SyncResponse response, String fromToken) {
        if (response.accountData != null && response.accountData.events != null) {
            for (Event event : response.accountData.events) handleAccountData(event);
        }
        if (response.toDevice != null && response.toDevice.events != null) {
            for (Event event : response.toDevice.events) {
                for (IMXEventListener l : mListeners) l.onToDeviceEvent(event);
            }
        }
        if (response.presence != null && response.presence.events != null) {
            for (Event event : response.presence.events) handlePresence(event);
        }
        if (response.rooms != null) {
            if (response.rooms.join != null) {
                for (Map.Entry<String, SyncResponse.RoomSync> entry : response.rooms.join.entrySet()) {
                    handleJoinedRoom(entry.getKey(), entry.getValue());
                }
            }
            if (response.rooms.invite != null) {
                for (Map.Entry<String, SyncResponse.RoomSync> entry : response.rooms.invite.entrySet()) {
                    handleInvitedRoom(entry.getKey(), entry.getValue());
                }
            }
            if (response.rooms.leave != null) {
                for (Map.Entry<String, SyncResponse.RoomSync> entry : response.rooms.leave.entrySet()) {
                    handleLeftRoom(entry.getKey(), entry.getValue());
                }
            }
        }
        mStore.setEventStreamToken(response.nextBatch);
        mStore.commit();
        for (IMXEventListener l : mListeners) l.onLiveEventsChunkProcessed(fromToken, response.nextBatch);
        if (!mInitialSyncComplete) {
            mInitialSyncComplete = true;
            for (IMXEventListener l : mListeners) l.onInitialSyncComplete(response.nextBatch);
        }
    }

    private void handleAccountData(Event event) {
        JsonObject content = event.getContentAsJsonObject();
        if (AccountDataRestClient.ACCOUNT_DATA_TYPE_SWAN.equals(event.type)) {
            Map<String, Object> map = JsonUtils.toMap(content.toString());
            mSwanContent = map != null ? map : new HashMap<>();
            notifySwanContent();
        } else if (AccountDataRestClient.ACCOUNT_DATA_TYPE_DIRECT_MESSAGES.equals(event.type)) {
            Map<String, List<String>> direct = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : content.entrySet()) {
                List<String> roomIds = new ArrayList<>();
                if (entry.getValue().isJsonArray()) {
                    for (JsonElement id : entry.getValue().getAsJsonArray()) roomIds.add(id.getAsString());
                }
                direct.put(entry.getKey(), roomIds);
            }
            mDirectChats = direct;
            for (IMXEventListener l : mListeners) l.onDirectMessageChatRoomsListUpdate();
        }
        for (IMXEventListener l : mListeners) l.onAccountDataUpdated();
    }

    private void handlePresence(Event event) {
        User user = mStore.getUser(event.getSender());
        if (user == null) {
            user = new User();
            user.user_id = event.getSender();
        }
        JsonObject content = event.getContentAsJsonObject();
        user.presence = JsonUtils.getString(content, "presence");
        if (content.has("displayname")) user.displayname = JsonUtils.getString(content, "displayname");
        if (content.has("avatar_url")) user.avatar_url = JsonUtils.getString(content, "avatar_url");
        mStore.storeUser(user);
        for (IMXEventListener l : mListeners) l.onPresenceUpdate(event, user);
    }

    private void storeMemberAsUser(Event event) {
        if (!Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(event.type) || event.stateKey == null) {
            return;
        }
        JsonObject content = event.getContentAsJsonObject();
        if (event.stateKey.equals(getUserId())) {
            // the user's own profile (a rename reaches each joined room as a member event)
            if (RoomMember.MEMBERSHIP_JOIN.equals(JsonUtils.getString(content, "membership"))) {
                setMyProfile(JsonUtils.getString(content, "displayname"), JsonUtils.getString(content, "avatar_url"));
            }
            return;
        }
        User user = mStore.getUser(event.stateKey);
        if (user == null) {
            user = new User();
            user.user_id = event.stateKey;
        }
        if (content.has("displayname")) user.displayname = JsonUtils.getString(content, "displayname");
        if (content.has("avatar_url")) user.avatar_url = JsonUtils.getString(content, "avatar_url");
        mStore.storeUser(user);
    }

    private void handleJoinedRoom(String roomId, SyncResponse.RoomSync sync) {
        boolean isNew = !doesRoomExist(roomId);
        Room room = getRoom(roomId);
        RoomMember me = room.getMember(getUserId());
        boolean wasJoined = me != null && RoomMember.MEMBERSHIP_JOIN.equals(me.membership);
        RoomSummary summary = mStore.getSummary(roomId);
        if (sync.state != null && sync.state.events != null) {
            for (Event event : sync.state.events) {
                event.roomId = roomId;
                room.getState().applyState(event);
                storeMemberAsUser(event);
            }
        }
        if (sync.timeline != null) {
            if (room.getState().token == null || sync.timeline.limited) {
                room.getState().token = sync.timeline.prevBatch;
            }
            if (sync.timeline.events != null) {
                for (Event event : sync.timeline.events) handleTimelineEvent(room, summary, event);
            }
        }
        room.setReady(true);
        if (sync.ephemeral != null && sync.ephemeral.events != null) {
            for (Event event : sync.ephemeral.events) handleEphemeral(room, event);
        }
        if (sync.unreadNotifications != null && sync.unreadNotifications.has("notification_count")) {
            summary.setNotificationCount(sync.unreadNotifications.get("notification_count").getAsInt());
        }
        if (sync.accountData != null && sync.accountData.events != null) {
            for (Event event : sync.accountData.events) {
                event.roomId = roomId;
                room.getAccountData().handleEvent(event);
                if (Event.EVENT_TYPE_TAGS.equals(event.type)) {
                    for (IMXEventListener l : mListeners) l.onRoomTagEvent(roomId);
                } else if ("m.fully_read".equals(event.type)) {
                    summary.setReadMarkerEventId(JsonUtils.getString(event.getContentAsJsonObject(), "event_id"));
                    for (IMXEventListener l : mListeners) l.onReadMarkerEvent(roomId);
                }
            }
        }
        if (isNew) {
            for (IMXEventListener l : mListeners) l.onNewRoom(roomId);
        }
        if (!wasJoined) {
            for (IMXEventListener l : mListeners) l.onJoinRoom(roomId);
        }
    }

    private void handleTimelineEvent(Room room, RoomSummary summary, Event event) {
        event.roomId = room.getRoomId();
        String txnId = event.unsigned != null ? event.unsigned.transactionId : null;
        Event echo = txnId != null ? findEcho(room.getRoomId(), txnId) : null;
        if (echo != null) {
            // our own event coming back: the echo becomes the server's event
            String echoId = echo.eventId;
            event.mSentState = Event.SentState.SENT;
            mStore.replaceEvent(event, echoId);
        } else if (mStore.doesEventExist(event.eventId, event.roomId)) {
            // our own event, already in place since its send was answered: the room list still
            // learns it is the newest
            Event stored = mStore.getEvent(event.eventId, event.roomId);
            if (RoomSummary.isSupportedEvent(stored)) {
                summary.setLatestReceivedEvent(stored);
                summary.setLatestRoomState(room.getState().deepCopy());
            }
            return;
        } else {
            mStore.storeLiveRoomEvent(event);
        }
        if (event.stateKey != null) {
            room.getState().applyState(event);
            storeMemberAsUser(event);
        }
        if (Event.EVENT_TYPE_REDACTION.equals(event.type)) {
            redactStoredEvent(event);
        }
        if (RoomSummary.isSupportedEvent(event)) {
            summary.setLatestReceivedEvent(event);
            summary.setLatestRoomState(room.getState().deepCopy());
            if (!getUserId().equals(event.getSender()) && Event.EVENT_TYPE_MESSAGE.equals(event.type)) {
                summary.setUnreadEventsCount(summary.getUnreadEventsCount() + 1);
            }
        }
        onLiveEvent(room, event);
    }

    private Event findEcho(String roomId, String txnId) {
        java.util.Collection<Event> events = mStore.getRoomMessages(roomId);
        if (events != null) {
            for (Event event : events) {
                if (event.unsigned != null && txnId.equals(event.unsigned.transactionId) && !event.eventId.startsWith("$")) {
                    return event;
                }
            }
        }
        return null;
    }

    private void handleEphemeral(Room room, Event event) {
        event.roomId = room.getRoomId();
        JsonObject content = event.getContentAsJsonObject();
        if (Event.EVENT_TYPE_TYPING.equals(event.type)) {
            List<String> userIds = new ArrayList<>();
            if (content.has("user_ids") && content.get("user_ids").isJsonArray()) {
                for (JsonElement id : content.getAsJsonArray("user_ids")) userIds.add(id.getAsString());
            }
            room.setTypingUsers(userIds);
            onLiveEvent(room, event);
        } else if (Event.EVENT_TYPE_RECEIPT.equals(event.type)) {
            // {"$event": {"m.read": {"@user": {"ts": 123}}}}
            List<String> senders = new ArrayList<>();
            for (Map.Entry<String, JsonElement> byEvent : content.entrySet()) {
                JsonElement read = byEvent.getValue().isJsonObject() ? byEvent.getValue().getAsJsonObject().get("m.read") : null;
                if (read == null || !read.isJsonObject()) continue;
                for (Map.Entry<String, JsonElement> byUser : read.getAsJsonObject().entrySet()) {
                    JsonElement ts = byUser.getValue().isJsonObject() ? byUser.getValue().getAsJsonObject().get("ts") : null;
                    ReceiptData receipt = new ReceiptData(byUser.getKey(), byEvent.getKey(), ts != null ? ts.getAsLong() : 0);
                    if (mStore.storeReceipt(receipt, room.getRoomId())) {
                        senders.add(byUser.getKey());
                        if (getUserId().equals(byUser.getKey())) {
                            mStore.getSummary(room.getRoomId()).setReadReceiptEventId(byEvent.getKey());
                        }
                    }
                }
            }
            if (!senders.isEmpty()) {
                for (IMXEventListener l : mListeners) l.onReceiptEvent(room.getRoomId(), senders);
                for (IMXEventListener l : room.getEventListeners()) l.onReceiptEvent(room.getRoomId(), senders);
            }
        }
    }

    private void handleInvitedRoom(String roomId, SyncResponse.RoomSync sync) {
        boolean isNew = !doesRoomExist(roomId);
        Room room = getRoom(roomId);
        RoomSummary summary = mStore.getSummary(roomId);
        if (sync.inviteState != null && sync.inviteState.events != null) {
            for (Event event : sync.inviteState.events) {
                event.roomId = roomId;
                room.getState().applyState(event);
                if (Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(event.type) && getUserId().equals(event.stateKey)) {
                    summary.setInviterUserId(event.getSender());
                    summary.setLatestReceivedEvent(event);
                }
            }
        }
        summary.setLatestRoomState(room.getState().deepCopy());
        room.setReady(true);
        if (isNew) {
            for (IMXEventListener l : mListeners) l.onNewRoom(roomId);
        }
    }

    /** The user left the room, or was kicked (someone else set their membership to leave). */
    private void handleLeftRoom(String roomId, SyncResponse.RoomSync sync) {
        if (!doesRoomExist(roomId)) {
            return;
        }
        boolean kicked = false;
        if (sync != null && sync.timeline != null && sync.timeline.events != null) {
            Room room = getRoom(roomId);
            for (Event event : sync.timeline.events) {
                // The room's last events reach its listeners before the room goes.
                handleTimelineEvent(room, mStore.getSummary(roomId), event);
                kicked |= Event.EVENT_TYPE_STATE_ROOM_MEMBER.equals(event.type) && getUserId().equals(event.stateKey)
                        && !getUserId().equals(event.getSender())
                        && RoomMember.MEMBERSHIP_LEAVE.equals(JsonUtils.getString(event.getContentAsJsonObject(), "membership"));
            }
        }
        deleteRoom(roomId);
        for (IMXEventListener l : mListeners) {
            if (kicked) {
                l.onRoomKick(roomId);
            } else {
                l.onLeaveRoom(roomId);
            }
        }
    }
}
