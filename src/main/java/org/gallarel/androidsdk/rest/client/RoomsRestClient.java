package org.gallarel.androidsdk.rest.client;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.RestClient;
import org.gallarel.androidsdk.rest.api.RoomsApi;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.RestAdapterCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.PowerLevels;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsParams;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsResponse;
import org.gallarel.androidsdk.util.JsonUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rooms: creating, joining, membership, sending, state, history, receipts, typing and tags. */
public class RoomsRestClient extends RestClient<RoomsApi> {
    private static int sTxnCounter;

    /** One page of history (GET messages). */
    public static class TokensChunkResponse {
        public String start;
        public String end;
        public List<Event> chunk;
    }

    public RoomsRestClient(HomeServerConnectionConfig hsConfig) {
        super(hsConfig, RoomsApi.class, URI_API_PREFIX_PATH_R0, false);
    }

    private String myUserId() {
        return mHsConfig.getCredentials().userId;
    }

    private static ApiCallback<JsonObject> stringField(final String key, final ApiCallback<String> callback) {
        return new SimpleApiCallback<JsonObject>(callback) {
            @Override
            public void onSuccess(JsonObject info) {
                callback.onSuccess(JsonUtils.getString(info, key));
            }
        };
    }

    /** Creates a room; the callback gets its id. */
    public void createRoom(Map<String, Object> params, ApiCallback<String> callback) {
        mApi.createRoom(params).enqueue(new RestAdapterCallback<>("createRoom", null, stringField("room_id", callback), null));
    }

    public void joinRoom(String roomIdOrAlias, ApiCallback<String> callback) {
        mApi.join(roomIdOrAlias, new JsonObject()).enqueue(new RestAdapterCallback<>("joinRoom", null, stringField("room_id", callback), null));
    }

    public void inviteUserToRoom(String roomId, String userId, ApiCallback<Void> callback) {
        mApi.invite(roomId, Collections.singletonMap("user_id", userId)).enqueue(new RestAdapterCallback<>("invite", null, callback, null));
    }

    public void kickFromRoom(String roomId, String userId, ApiCallback<Void> callback) {
        mApi.kick(roomId, Collections.singletonMap("user_id", userId)).enqueue(new RestAdapterCallback<>("kick", null, callback, null));
    }

    public void leaveRoom(String roomId, ApiCallback<Void> callback) {
        mApi.leave(roomId, new JsonObject()).enqueue(new RestAdapterCallback<>("leave", null, callback, null));
    }

    public static synchronized String newTxnId() {
        return "m" + System.currentTimeMillis() + "." + (sTxnCounter++);
    }

    /** Sends an event under the transaction id; the callback gets the server's event id. */
    public void sendEventToRoom(String txnId, String roomId, String eventType, JsonObject content, ApiCallback<String> callback) {
        mApi.send(roomId, eventType, txnId, content)
                .enqueue(new RestAdapterCallback<>("sendEvent " + eventType, null, stringField("event_id", callback), null));
    }

    public void sendStateEvent(String roomId, String eventType, String stateKey, Object content, ApiCallback<Void> callback) {
        mApi.sendStateEvent(roomId, eventType, stateKey != null ? stateKey : "", content)
                .enqueue(new RestAdapterCallback<>("sendStateEvent " + eventType, null, new SimpleApiCallback<JsonObject>(callback) {
                    @Override
                    public void onSuccess(JsonObject info) {
                        if (callback != null) callback.onSuccess(null);
                    }
                }, null));
    }

    public void updateRoomName(String roomId, String name, ApiCallback<Void> callback) {
        sendStateEvent(roomId, Event.EVENT_TYPE_STATE_ROOM_NAME, "", Collections.singletonMap("name", name), callback);
    }

    public void updateTopic(String roomId, String topic, ApiCallback<Void> callback) {
        sendStateEvent(roomId, Event.EVENT_TYPE_STATE_ROOM_TOPIC, "", Collections.singletonMap("topic", topic), callback);
    }

    public void updateAvatarUrl(String roomId, String avatarUrl, ApiCallback<Void> callback) {
        sendStateEvent(roomId, Event.EVENT_TYPE_STATE_ROOM_AVATAR, "", Collections.singletonMap("url", avatarUrl), callback);
    }

    public void updateHistoryVisibility(String roomId, String visibility, ApiCallback<Void> callback) {
        sendStateEvent(roomId, Event.EVENT_TYPE_STATE_HISTORY_VISIBILITY, "", Collections.singletonMap("history_visibility", visibility), callback);
    }

    public void updatePowerLevels(String roomId, PowerLevels powerLevels, ApiCallback<Void> callback) {
        sendStateEvent(roomId, Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS, "", JsonUtils.toJson(powerLevels), callback);
    }

    /** Redacts an event; the callback gets the redaction event (its id and what it redacts). */
    public void redactEvent(final String roomId, final String eventId, final ApiCallback<Event> callback) {
        mApi.redact(roomId, eventId, newTxnId(), new JsonObject())
                .enqueue(new RestAdapterCallback<>("redactEvent", null, new SimpleApiCallback<JsonObject>(callback) {
                    @Override
                    public void onSuccess(JsonObject info) {
                        Event redaction = new Event();
                        redaction.type = Event.EVENT_TYPE_REDACTION;
                        redaction.eventId = JsonUtils.getString(info, "event_id");
                        redaction.redacts = eventId;
                        redaction.roomId = roomId;
                        redaction.sender = myUserId();
                        redaction.originServerTs = System.currentTimeMillis();
                        callback.onSuccess(redaction);
                    }
                }, null));
    }

    /** A page of history from the token, going backwards ("b") or forwards ("f"). */
    public void getRoomMessagesFrom(String roomId, String fromToken, String direction, int limit,
                                    final ApiCallback<TokensChunkResponse> callback) {
        mApi.messages(roomId, fromToken, direction, limit)
                .enqueue(new RestAdapterCallback<>("getRoomMessagesFrom", null, new SimpleApiCallback<JsonObject>(callback) {
                    @Override
                    public void onSuccess(JsonObject info) {
                        callback.onSuccess(JsonUtils.toClass(info, TokensChunkResponse.class));
                    }
                }, null));
    }

    public void sendReadReceipt(String roomId, String eventId, ApiCallback<Void> callback) {
        mApi.sendReadReceipt(roomId, eventId, new JsonObject()).enqueue(new RestAdapterCallback<>("sendReadReceipt", null, callback, null));
    }

    /** Moves the read marker (m.fully_read) and, when given, the read receipt (m.read). */
    public void sendReadMarker(String roomId, String readMarkerEventId, String readReceiptEventId, ApiCallback<Void> callback) {
        Map<String, String> markers = new HashMap<>();
        if (readMarkerEventId != null) markers.put("m.fully_read", readMarkerEventId);
        if (readReceiptEventId != null) markers.put("m.read", readReceiptEventId);
        mApi.sendReadMarker(roomId, markers).enqueue(new RestAdapterCallback<>("sendReadMarker", null, callback, null));
    }

    public void sendTypingNotification(String roomId, String userId, boolean isTyping, int timeout, ApiCallback<Void> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("typing", isTyping);
        if (isTyping && timeout > 0) body.put("timeout", timeout);
        mApi.typing(roomId, userId, body).enqueue(new RestAdapterCallback<>("sendTypingNotification", null, callback, null));
    }

    public void addTag(String roomId, String tag, Double order, ApiCallback<Void> callback) {
        Map<String, Object> content = new HashMap<>();
        if (order != null) content.put("order", order);
        mApi.addTag(myUserId(), roomId, tag, content).enqueue(new RestAdapterCallback<>("addTag", null, callback, null));
    }

    public void removeTag(String roomId, String tag, ApiCallback<Void> callback) {
        mApi.removeTag(myUserId(), roomId, tag).enqueue(new RestAdapterCallback<>("removeTag", null, callback, null));
    }

    public void updateRoomAccountData(String roomId, String type, Map<String, Object> content, ApiCallback<Void> callback) {
        mApi.updateRoomAccountData(myUserId(), roomId, type, content).enqueue(new RestAdapterCallback<>("updateRoomAccountData", null, callback, null));
    }

    public void getPublicRooms(PublicRoomsParams params, ApiCallback<PublicRoomsResponse> callback) {
        mApi.publicRooms(params).enqueue(new RestAdapterCallback<>("getPublicRooms", null, callback, null));
    }
}
