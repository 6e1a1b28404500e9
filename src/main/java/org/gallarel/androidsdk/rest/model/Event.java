package org.gallarel.androidsdk.rest.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.JsonUtils;

import java.util.List;
import java.util.UUID;

/**
 * A room event as the homeserver sends it, plus the local sending state of an outgoing one.
 */
public class Event {
    public enum SentState {
        UNSENT, ENCRYPTING, SENDING, WAITING_RETRY, SENT, UNDELIVERABLE, FAILED_UNKNOWN_DEVICES
    }

    public static final String EVENT_TYPE_MESSAGE = "m.room.message";
    public static final String EVENT_TYPE_MESSAGE_ENCRYPTED = "m.room.encrypted";
    public static final String EVENT_TYPE_MESSAGE_ENCRYPTION = "m.room.encryption";
    public static final String EVENT_TYPE_STATE_ROOM_ENCRYPTION = "m.room.encryption";
    public static final String EVENT_TYPE_REDACTION = "m.room.redaction";
    public static final String EVENT_TYPE_TYPING = "m.typing";
    public static final String EVENT_TYPE_RECEIPT = "m.receipt";
    public static final String EVENT_TYPE_TAGS = "m.tag";
    public static final String EVENT_TYPE_STATE_ROOM_NAME = "m.room.name";
    public static final String EVENT_TYPE_STATE_ROOM_TOPIC = "m.room.topic";
    public static final String EVENT_TYPE_STATE_ROOM_AVATAR = "m.room.avatar";
    public static final String EVENT_TYPE_STATE_ROOM_MEMBER = "m.room.member";
    public static final String EVENT_TYPE_STATE_ROOM_CREATE = "m.room.create";
    public static final String EVENT_TYPE_STATE_ROOM_JOIN_RULES = "m.room.join_rules";
    public static final String EVENT_TYPE_STATE_ROOM_POWER_LEVELS = "m.room.power_levels";
    public static final String EVENT_TYPE_STATE_ROOM_ALIASES = "m.room.aliases";
    public static final String EVENT_TYPE_STATE_HISTORY_VISIBILITY = "m.room.history_visibility";
    public static final String EVENT_TYPE_CALL_INVITE = "m.call.invite";
    public static final String EVENT_TYPE_CALL_ANSWER = "m.call.answer";
    public static final String EVENT_TYPE_CALL_HANGUP = "m.call.hangup";

    public String type;
    public JsonElement content;
    @SerializedName("prev_content")
    public JsonElement prevContentJson;
    @SerializedName("event_id")
    public String eventId;
    @SerializedName("room_id")
    public String roomId;
    public String sender;
    /** The sender as older servers name it; getSender() falls back to it. */
    @SerializedName("user_id")
    public String userId;
    @SerializedName("state_key")
    public String stateKey;
    @SerializedName("origin_server_ts")
    public long originServerTs;
    public long age;
    public String redacts;
    public UnsignedData unsigned;
    /** Search hits: the highlighted words; header: the line a search list shows above the hit. */
    public java.util.ArrayList<String> highlights;
    public String header;
    /** The sender's name as a combined forward carries it. */
    public String finSenderName;

    public transient SentState mSentState = SentState.SENT;
    public transient Exception unsentException;
    public transient MatrixError unsentMatrixError;
    /** The content before decryption, for an encrypted event. */
    public transient JsonElement wireContent;
    private transient Event mClearEvent;
    /** Why the event could not be decrypted, if so. */
    public transient org.gallarel.androidsdk.crypto.MXCryptoError cryptoError;

    public static class UnsignedData {
        public long age;
        @SerializedName("prev_content")
        public JsonElement prevContent;
        @SerializedName("transaction_id")
        public String transactionId;
        @SerializedName("redacted_because")
        public Event redactedBecause;
    }

    public Event() {
    }

    /** An outgoing event of the type and content, with a local id until the server gives one. */
    public Event(String type, JsonObject content, String userId, String roomId) {
        this.type = type;
        this.content = content;
        this.sender = userId;
        this.userId = userId;
        this.roomId = roomId;
        this.originServerTs = System.currentTimeMillis();
        this.eventId = roomId + "-" + UUID.randomUUID();
        this.mSentState = SentState.SENDING;
    }

    /** An outgoing m.room.message event of the message. */
    public Event(Message message, String userId, String roomId) {
        this(EVENT_TYPE_MESSAGE, JsonUtils.toJson(message).getAsJsonObject(), userId, roomId);
    }

    public String getType() {
        return type;
    }

    public JsonElement getContent() {
        return content;
    }

    public JsonObject getContentAsJsonObject() {
        return content != null && content.isJsonObject() ? content.getAsJsonObject() : new JsonObject();
    }

    public JsonObject getPrevContentAsJsonObject() {
        JsonElement prev = prevContentJson != null ? prevContentJson : unsigned != null ? unsigned.prevContent : null;
        return prev != null && prev.isJsonObject() ? prev.getAsJsonObject() : null;
    }

    /** The member content before a state change (null when there was none). */
    public EventContent getPrevContent() {
        JsonObject prev = getPrevContentAsJsonObject();
        return prev != null ? JsonUtils.toEventContent(prev) : null;
    }

    /** The session of an encrypted event (its wire content's session_id), or null. */
    public String getSessionId() {
        JsonElement wire = wireContent != null ? wireContent : isEncrypted() ? content : null;
        return wire != null && wire.isJsonObject() ? JsonUtils.getString(wire.getAsJsonObject(), "session_id") : null;
    }

    public EventContent getEventContent() {
        return JsonUtils.toEventContent(getContentAsJsonObject());
    }

    public String getSender() {
        return sender != null ? sender : userId;
    }

    public String getUserId() {
        return getSender();
    }

    public long getOriginServerTs() {
        return originServerTs;
    }

    public long getAge() {
        return unsigned != null && unsigned.age != 0 ? unsigned.age : age;
    }

    public boolean hasContentFields() {
        return content != null && content.isJsonObject() && content.getAsJsonObject().size() > 0;
    }

    public void updateContent(JsonElement newContent) {
        content = newContent;
    }

    public boolean isEncrypted() {
        return EVENT_TYPE_MESSAGE_ENCRYPTED.equals(type);
    }

    public Event getClearEvent() {
        return mClearEvent;
    }

    public void setClearEvent(Event clearEvent) {
        mClearEvent = clearEvent;
    }

    public boolean isSending() {
        return mSentState == SentState.SENDING || mSentState == SentState.ENCRYPTING || mSentState == SentState.WAITING_RETRY;
    }

    public boolean isSent() {
        return mSentState == SentState.SENT;
    }

    public boolean isUndeliverable() {
        return mSentState == SentState.UNDELIVERABLE;
    }

    public boolean isUnknownDevice() {
        return mSentState == SentState.FAILED_UNKNOWN_DEVICES;
    }

    public boolean canBeResent() {
        return mSentState == SentState.UNDELIVERABLE || mSentState == SentState.FAILED_UNKNOWN_DEVICES || mSentState == SentState.UNSENT;
    }

    public boolean isRedacted() {
        return unsigned != null && unsigned.redactedBecause != null;
    }

    /** True while the media of this outgoing event is still a local file being uploaded. */
    public boolean isUploadingMedias(org.gallarel.androidsdk.db.MXMediasCache mediasCache) {
        if (!isSending() || !EVENT_TYPE_MESSAGE.equals(type)) {
            return false;
        }
        String url = JsonUtils.getString(getContentAsJsonObject(), "url");
        return url != null && url.startsWith("file:") && (mediasCache == null || mediasCache.isUploading(url));
    }

    /** True while the media of this event is being downloaded. */
    public boolean isDownloadingMedias(org.gallarel.androidsdk.db.MXMediasCache mediasCache) {
        String url = JsonUtils.getString(getContentAsJsonObject(), "url");
        return mediasCache != null && mediasCache.downloadIdFromUrl(url) != null;
    }

    public boolean isSender(String userId) {
        return userId != null && userId.equals(getSender());
    }

    /** A copy of the event by way of its JSON (local sending state included). */
    public Event deepCopy() {
        Event copy = JsonUtils.getGson().fromJson(JsonUtils.getGson().toJson(this), Event.class);
        copy.mSentState = mSentState;
        copy.unsentException = unsentException;
        copy.unsentMatrixError = unsentMatrixError;
        return copy;
    }

    @Override
    public String toString() {
        return JsonUtils.getGson().toJson(this);
    }
}
