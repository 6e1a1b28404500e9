package org.gallarel.androidsdk.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.PowerLevels;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A room's state: name, topic, avatar, members, power levels and the app's room switches, built by
 * applying the room's state events in order.
 */
public class RoomState {
    public static final String HISTORY_VISIBILITY_SHARED = "shared";
    public static final String HISTORY_VISIBILITY_INVITED = "invited";
    public static final String HISTORY_VISIBILITY_JOINED = "joined";
    public static final String HISTORY_VISIBILITY_WORLD_READABLE = "world_readable";

    @SerializedName("room_id")
    public String roomId;
    public String name;
    public String topic;
    public String url;
    /** The canonical alias. */
    public String alias;
    public String join_rule;
    public String historyVisibility;
    /** The back-pagination token of the room's live timeline. */
    public String token;
    // The app's room switches, read from the state contents that carry them (m.room.create first).
    public boolean is_direct;
    public boolean is_secret;
    public boolean isChannel;
    public boolean federate = true;
    public boolean archive;
    public boolean is_dispatch_room;
    public boolean enable_favorite = true;
    public boolean enable_forward = true;
    public boolean enable_snapshot = true;
    public boolean enable_watermark;
    public String algorithm;

    private PowerLevels mPowerLevels;
    private final Map<String, RoomMember> mMembers = new LinkedHashMap<>();
    private final Map<String, Map<String, Event>> mStateEvents = new HashMap<>();
    private List<String> mAliases = new ArrayList<>();

    public String getRoomId() {
        return roomId;
    }

    /** Applies one state event; returns false when it isn't a state event. */
    public boolean applyState(Event event) {
        if (event == null || event.stateKey == null) {
            return false;
        }
        Map<String, Event> byKey = mStateEvents.get(event.type);
        if (byKey == null) {
            byKey = new HashMap<>();
            mStateEvents.put(event.type, byKey);
        }
        byKey.put(event.stateKey, event);
        JsonObject content = event.getContentAsJsonObject();
        switch (event.type) {
            case Event.EVENT_TYPE_STATE_ROOM_NAME:
                name = JsonUtils.getString(content, "name");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_TOPIC:
                topic = JsonUtils.getString(content, "topic");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_AVATAR:
                url = JsonUtils.getString(content, "url");
                break;
            case "m.room.canonical_alias":
                alias = JsonUtils.getString(content, "alias");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_ALIASES:
                List<String> aliases = new ArrayList<>();
                if (content.has("aliases") && content.get("aliases").isJsonArray()) {
                    for (JsonElement a : content.getAsJsonArray("aliases")) aliases.add(a.getAsString());
                }
                mAliases = aliases;
                break;
            case Event.EVENT_TYPE_STATE_ROOM_JOIN_RULES:
                join_rule = JsonUtils.getString(content, "join_rule");
                break;
            case Event.EVENT_TYPE_STATE_HISTORY_VISIBILITY:
                historyVisibility = JsonUtils.getString(content, "history_visibility");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_POWER_LEVELS:
                mPowerLevels = JsonUtils.toClass(content, PowerLevels.class);
                break;
            case Event.EVENT_TYPE_STATE_ROOM_ENCRYPTION:
                algorithm = JsonUtils.getString(content, "algorithm");
                break;
            case Event.EVENT_TYPE_STATE_ROOM_MEMBER:
                RoomMember member = JsonUtils.toClass(content, RoomMember.class);
                if (member != null) {
                    member.userId = event.stateKey;
                    member.mSender = event.getSender();
                    member.mOriginServerTs = event.originServerTs;
                    mMembers.put(event.stateKey, member);
                }
                break;
            case Event.EVENT_TYPE_STATE_ROOM_CREATE:
                federate = !content.has("m.federate") || content.get("m.federate").getAsBoolean();
                break;
            default:
                break;
        }
        applySwitches(content);
        return true;
    }

    private void applySwitches(JsonObject content) {
        is_direct = flag(content, "is_direct", is_direct);
        is_secret = flag(content, "is_secret", is_secret);
        isChannel = flag(content, "isChannel", isChannel);
        archive = flag(content, "archive", archive);
        is_dispatch_room = flag(content, "is_dispatch_room", is_dispatch_room);
        enable_favorite = flag(content, "enable_favorite", enable_favorite);
        enable_forward = flag(content, "enable_forward", enable_forward);
        enable_snapshot = flag(content, "enable_snapshot", enable_snapshot);
        enable_watermark = flag(content, "enable_watermark", enable_watermark);
    }

    private static boolean flag(JsonObject content, String key, boolean current) {
        JsonElement value = content.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : current;
    }

    public boolean isPublic() {
        return "public".equals(join_rule);
    }

    public boolean isJoined(String userId) {
        RoomMember member = getMember(userId);
        return member != null && RoomMember.MEMBERSHIP_JOIN.equals(member.membership);
    }

    public PowerLevels getPowerLevels() {
        return mPowerLevels;
    }

    public void setPowerLevels(PowerLevels powerLevels) {
        mPowerLevels = powerLevels;
    }

    public Collection<RoomMember> getMembers() {
        return new ArrayList<>(mMembers.values());
    }

    /** The members who joined or are invited. */
    public Collection<RoomMember> getDisplayableMembers() {
        List<RoomMember> members = new ArrayList<>();
        for (RoomMember member : mMembers.values()) {
            if (RoomMember.MEMBERSHIP_JOIN.equals(member.membership) || RoomMember.MEMBERSHIP_INVITE.equals(member.membership)) {
                members.add(member);
            }
        }
        return members;
    }

    public RoomMember getMember(String userId) {
        return userId != null ? mMembers.get(userId) : null;
    }

    /** The member's display name in the room, else the user id. */
    public String getMemberName(String userId) {
        RoomMember member = getMember(userId);
        return member != null ? member.getName() : userId;
    }

    public List<String> getAliases() {
        return mAliases;
    }

    public String getAvatarUrl() {
        return url;
    }

    public String getHistoryVisibility() {
        return historyVisibility;
    }

    /** The current state events of the types. */
    public List<Event> getStateEvents(Set<String> types) {
        List<Event> events = new ArrayList<>();
        for (Map.Entry<String, Map<String, Event>> entry : mStateEvents.entrySet()) {
            if (types == null || types.contains(entry.getKey())) {
                events.addAll(entry.getValue().values());
            }
        }
        return events;
    }

    public Event getStateEvent(String type, String stateKey) {
        Map<String, Event> byKey = mStateEvents.get(type);
        return byKey != null ? byKey.get(stateKey != null ? stateKey : "") : null;
    }

    public RoomState deepCopy() {
        RoomState copy = new RoomState();
        copy.roomId = roomId;
        copy.token = token;
        for (Event event : getStateEvents(null)) {
            copy.applyState(event);
        }
        // replaying loses the order of members' changes but not their last value
        for (Map.Entry<String, RoomMember> entry : mMembers.entrySet()) {
            copy.mMembers.put(entry.getKey(), entry.getValue().deepCopy());
        }
        copy.mPowerLevels = mPowerLevels != null ? mPowerLevels.deepCopy() : null;
        return copy;
    }
}
