/*
 * Works out display names, topic metadata and tags for chat rooms from the SDK's room state. The
 * room topic is handled as one JSON object holding several keys: the visible topic text, group
 * properties, and watermark and loading flags. Readers parse that JSON and fall back to a default
 * on any failure. Writers return a new serialized string with one key replaced and the rest kept,
 * and the caller must store it. getRoomDisplayName picks a name by precedence: the direct-chat
 * peer, customer-service dispatch rules, the stated name or alias, then a name built from members.
 * Tag helpers change account-data tags through the SDK's room and REST client, using
 * caller-supplied callbacks.
 */
package com.syvonix.finochat.repository.matrix;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.components.text.StringExtKt;
import com.syvonix.finochat.model.room.GroupProperty;
import com.syvonix.finochat.repository.SessionKt;
import com.syvonix.finochat.repository.contacts.RemarkManager;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.AppType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.PowerLevels;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.rest.model.User;

/**
 * 房间信息获取方法类，可通过Room获取房间名、群主id等
 */
public class RoomUtils {
    /**
     * Level at or above which isAdmin treats a user as the room owner. The int level from
     * PowerLevels is widened to float for the comparison.
     */
    private static final float POWER_LEVEL_ADMIN = 100L;

    /**
     * Values for the flag argument of getRoomDisplayName. FLAG_SHOW_MEMBER falls back to a name
     * built from members, FLAG_SHOW_NUMBER appends the active member count, and FLAG_SHOW_DEFAULT
     * falls back to a fixed no-name string. Any other value behaves like FLAG_SHOW_MEMBER.
     */
    public static final int FLAG_SHOW_MEMBER = 0;
    public static final int FLAG_SHOW_NUMBER = 1;
    public static final int FLAG_SHOW_DEFAULT = 2;

    /**
     * Keys inside the JSON object stored as the room topic. Each reader and writer below works on
     * one of them and leaves the others in place.
     */
    public static final String JSON_KEY_IS_WATER_MARK = "isWaterMark";
    public static final String JSON_KEY_IS_FIRST_LOAD_MESSAGE = "isFirstLoadMessage";
    private static final String JSON_KEY_IS_DIRECT = "isDirect";
    public static final String JSON_KEY_GROUP_PROPERTY = "group_property";

    private static final String JSON_KEY_IS_SEND_ENTER_ROOM = "isSendEnterRoom";
    private static final String JSON_KEY_TOPIC = "topic";

    /**
     * Builds a fallback name when the room has no name or alias. Members who have left are
     * skipped, and the other members are sorted oldest first by the server timestamp of their
     * member event. Up to six of their display names are joined with "、" and trimmed to a weight
     * of 32. If only the current user remains, the name shows whether they are merely invited; in
     * any other case it is empty.
     */
    private static String generateDefaultRoomName(
            Context context,
            MXSession session,
            RoomState roomState
    ) {
        String roomName = "";
        String meId = session.getMyUserId();
        Collection<RoomMember> members = roomState.getDisplayableMembers();
        List<RoomMember> memberNotMe = new ArrayList();
        // Despite its name, this collects every member who has not left, the current user
        // included. It only serves to detect a room where the current user is alone.
        List<RoomMember> memberInvite = new ArrayList();
        int index = 0;
        for (RoomMember member : members) {
            if (TextUtils.equals(member.membership,RoomMember.MEMBERSHIP_LEAVE)) {
                continue;
            }
            if (!TextUtils.equals(member.getUserId(), meId)) {
                memberNotMe.add(member);
            }
            memberInvite.add(member);
        }

        Collections.sort(memberNotMe, (o1, o2) -> {
            // Comparing the sign of the difference, instead of casting the long to int, keeps
            // large timestamp gaps from wrapping into the wrong order.
            long minus = o1.getOriginServerTs() - o2.getOriginServerTs();
            if (minus == 0) {
                return 0;
            } else if (minus < 0) {
                return -1;
            } else {
                return 1;
            }
        });

        if (memberNotMe.size() != 0) {
            List<String> names = new ArrayList<>();
            for (RoomMember member : memberNotMe) {
                String displayName = RemarkManager.INSTANCE.getDisplayName(member.getUserId());
                names.add(displayName);

                // index counts the names added, so at most six members are named even in a large
                // room.
                index++;
                if (index == 6) {
                    break;
                }
            }
            roomName = TextUtils.join("、", names);
            roomName = trimToSize(roomName, 32, "...");
        } else if (memberInvite.size() == 1 ) {
            if (TextUtils.equals(memberInvite.get(0).membership, RoomMember.MEMBERSHIP_INVITE)) {
                roomName = context.getString(R.string.room_invite);
            } else {
                roomName = context.getString(R.string.room_name_group);
            }
        }
        return roomName;
    }

    /**
     * Cuts text once its accumulated contentLength weight exceeds lenLimit, then appends suffix.
     * The limit is checked before each character, so the character that crosses the limit is kept.
     * If every character weighed 1 with a limit of 32, a 34-character name becomes its first 33
     * characters plus "...". A 33-character name comes back unchanged, because index reaches the
     * end.
     */
    private static String trimToSize(String text, int lenLimit, String suffix) {
        int len = 0;
        int index;
        for (index = 0; index < text.length() && len <= lenLimit; index++) {
            len += StringExtKt.contentLength(String.valueOf(text.charAt(index)));
        }
        // Keeps both halves of a surrogate pair together at the cut.
        if (index < text.length() && Character.isLowSurrogate(text.charAt(index))
                && Character.isHighSurrogate(text.charAt(index - 1))) {
            index++;
        }

        if (index == text.length()) {
            return text;
        } else {
            return text.substring(0, index) + suffix;
        }
    }

    /**
     * Returns the first member other than meId found in the full member list, left members
     * included. Returns null when the room is not direct or holds only the current user.
     */
    public static String getDirectChatUserId(RoomState roomState, String meId) {
        String directUserId = null;
        if (roomState.is_direct) {
            Collection<RoomMember> members = roomState.getMembers();
            for( RoomMember member : members) {
                if (!member.getUserId().equals(meId)) {
                    directUserId = member.getUserId();
                    break;
                }
            }
        }
        return directUserId;
    }

    /**
     * Uses FLAG_SHOW_MEMBER, so an unnamed room gets a name built from its members.
     */
    public static String getRoomDisplayName(Context context,
                                      MXSession session,
                                      Room room) {
        return getRoomDisplayName(context, session, room, FLAG_SHOW_MEMBER);
    }

    /**
     * Chooses the name in this order: the direct-chat peer, dispatch rules for swan builds, the
     * state name, the canonical alias, the first listed alias, then a fallback that depends on
     * flag. Each step returns as soon as it yields a name, and a step that finds nothing falls
     * through to the next.
     */
    public static String getRoomDisplayName(Context context,
                                            MXSession session,
                                            Room room,
                                            int flag) {
        if (room == null) {
            return null;
        }

        RoomState roomState = room.getState();

        if (roomState.is_direct) {
            String directChatId = RoomUtils.getDirectChatUserId(roomState, session.getMyUserId());
            // If no peer is found, the direct room is named like a group room further down.
            if (!TextUtils.isEmpty(directChatId)) {
                String displayName = RemarkManager.INSTANCE.getDisplayName(directChatId);
                // RemarkManager returning the id itself means it knows no better name. In that
                // case the SDK's own computed room name is used when it is non-empty.
                if (TextUtils.equals(displayName, directChatId)) {
                    String fivDisplayName = room.getName(session.getMyUserId());
                    if (!TextUtils.isEmpty(fivDisplayName)) {
                        displayName = fivDisplayName;
                    }
                }
                return displayName;
            }
        }

        if (SessionKt.getFinoFeature().isSwan()) {
            RoomTopic topic = new RoomTopic(roomState.topic);
            // Only dispatch-type customer-service rooms get special naming here. The topic is read
            // through RoomTopic.
            if (topic.getCustService() != null) {
                if (topic.getCustService().getType().equals("dispatch")) {
                    String applicationType = SessionKt.getFinoOptions().getAppType();
                    if (applicationType != null) {
                        // Staff users see the retail customer. The order is the remark name, then
                        // the stored user's display name, then the account part of the id:
                        // "@alice:host" gives "alice".
                        if (applicationType.equals(AppType.STAFF.getValue())) {
                            String fcid;
                            if ((fcid = topic.getCustService().getRetailId()) != null) {
                                User user = session.getDataHandler().getStore().getUser(fcid);
                                String displayName = RemarkManager.INSTANCE.getDisplayName(fcid);
                                if (!TextUtils.isEmpty(displayName)) {
                                    return displayName;
                                }

                                if (user != null && !TextUtils.isEmpty(user.displayname)) {
                                    return user.displayname;
                                }

                                return fcid.substring(fcid.indexOf("@") + 1, fcid.indexOf(":"));
                            }
                        }
                        if (applicationType.equals(AppType.RETAIL.getValue())) {
                            // Retail users see the room's stated name in mode "A". In mode "B"
                            // they see the assigned staff member's display name, or the stated
                            // name when no staff id is set. If the staff user is not in the store,
                            // naming falls through to the generic steps.
                            if ("A".equals(SessionKt.getFinoOptions().swan.dispatchMode)) {
                                return roomState.name;
                            } else if ("B".equals(SessionKt.getFinoOptions().swan.dispatchMode)) {
                                String staffId = topic.getCustService().getStaffId();
                                if (staffId != null) {
                                    User user = session.getDataHandler().getStore().getUser(staffId);
                                    if (user != null) {
                                        return user.displayname;
                                    }
                                } else {
                                    return roomState.name;
                                }
                            }
                        }
                    }
                }
            }
        }

        String roomName;

        // A blank state name falls back to the canonical alias, then to the first entry of the
        // alias list. roomName is empty when none of these exist.
        if (!TextUtils.isEmpty(roomState.name)) {
            roomName = roomState.name;
        } else {
            String canonicalAlias = roomState.alias;
            if (TextUtils.isEmpty(canonicalAlias)
                    && (roomState.getAliases().size() > 0)) {
                canonicalAlias = roomState.getAliases().get(0);
            }
            if (TextUtils.isEmpty(canonicalAlias)) {
                roomName = "";
            } else {
                roomName = canonicalAlias;
            }
        }

        if (flag == FLAG_SHOW_DEFAULT) {
            if (TextUtils.isEmpty(roomName)) {
                roomName = context.getString(R.string.room_no_name);
            }
            return roomName;
        }

        if (flag == FLAG_SHOW_NUMBER) {
            // The active member count is read at call time. For example, a room named "Team" with
            // five active members shows "Team(5)", and an unnamed room shows the group placeholder
            // with the count.
            String suffix = "(" + room.getActiveMembers().size() + ")";

            if (TextUtils.isEmpty(roomName)) {
                roomName = context.getString(R.string.room_name_group);
            }
            roomName = roomName + suffix;
            return roomName;
        }

        if (!TextUtils.isEmpty(roomName)) {
            return roomName;
        }

        // Only FLAG_SHOW_MEMBER, or an unknown flag, reaches this point with no name, and only
        // then is the member list scanned.
        return generateDefaultRoomName(context, session, roomState);
    }

    public static String getUserDisplayName(String userId, RoomState state) {
        // Falls back to the raw id when no room state is given; otherwise the state resolves the
        // member's name.
        return state != null ? state.getMemberName(userId) : userId;
    }

    /**
     * 判断用户是不是群主
     *
     * @param userId 判断的群用户
     */
    public static boolean isAdmin(String userId, Room room) {
        PowerLevels powerLevels = room.getState().getPowerLevels();
        // Without a power-levels state, the user is never treated as owner.
        if (null != powerLevels) {
            int powerLevel = powerLevels.getUserPowerLevel(userId);
            return powerLevel >= POWER_LEVEL_ADMIN;
        }
        return false;
    }

    public static boolean isDirectRoomByTopic(Room room) {
        // Reads only the state's is_direct flag; the topic is not parsed.
        return room.getState().is_direct;
    }

    /**
     * A room counts as deleted when its account-data tag keys include "delete". A null room or a
     * null key set counts as not deleted.
     */
    public static boolean isRoomDeleted(Room room) {
        if (room == null) {
            return false;
        } else {
            Set<String> tags = room.getAccountData().getKeys();
            if (tags != null) {
                Iterator<String> tagIterator = tags.iterator();

                while (tagIterator.hasNext()) {
                    String tagValue = tagIterator.next();
                    if (tagValue != null && "delete".equals(tagValue)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Returns the "topic" field of the JSON stored as the room topic. An empty topic, a value that
     * is not a JSON object, a missing key, or any parse or conversion error gives an empty string.
     * A plain-text topic therefore also yields "".
     */
    public static String getRoomTopic(Room room) {
        String topic = room.getState().topic;
        if (TextUtils.isEmpty(topic)) {
            return "";
        }

        try {
            JsonElement jsonElement = new JsonParser().parse(topic);

            if (jsonElement.isJsonObject()) {

                JsonObject jsonObject = jsonElement.getAsJsonObject();

                if (jsonObject.has(JSON_KEY_TOPIC)) {
                    return jsonObject.get(JSON_KEY_TOPIC).getAsString();
                } else {
                    return "";
                }

            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Produces the JSON text to store as the new topic, with "topic" set to topicToSet and every
     * other key kept. For example, a current topic {"isWaterMark":true} with "Hi" gives
     * {"isWaterMark":true,"topic":"Hi"}. A current value that parses to a non-object is replaced
     * by a fresh object. A parse failure leaves jsonObjectSet null, so the result is empty.
     * Nothing is sent to the server here.
     */
    public static String getRoomTopicToSet(Room room, String topicToSet) {
        String result = "";
        String topic = room.getState().topic;

        JsonObject jsonObjectSet = null;

        if (TextUtils.isEmpty(topic)) {
            jsonObjectSet = new JsonObject();
            jsonObjectSet.addProperty(JSON_KEY_TOPIC, topicToSet);
        } else {
            try {
                JsonElement jsonElement = new JsonParser().parse(topic);

                if (jsonElement.isJsonObject()) {
                    // The object comes from a fresh parse of the string, so editing it does not
                    // change the room state.
                    jsonObjectSet = jsonElement.getAsJsonObject();

                    if (jsonObjectSet.has(JSON_KEY_TOPIC)) {
                        jsonObjectSet.remove(JSON_KEY_TOPIC);
                    }
                } else {
                    jsonObjectSet = new JsonObject();
                }
                jsonObjectSet.addProperty(JSON_KEY_TOPIC, topicToSet);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (jsonObjectSet != null) {
            result = new GsonBuilder().create().toJson(jsonObjectSet);
        }

        return result;
    }

    /**
     * Same merge as getRoomTopicToSet, but stores the Gson serialization of groupProperty as a
     * nested object under "group_property". The property is serialized to a string and parsed back
     * so it can be added as a JsonElement. An unparsable current topic gives an empty result.
     */
    public static String updateGroupPropertyInTopic(Room room, GroupProperty groupProperty) {
        Gson gson =  new GsonBuilder().create();
        String property = gson.toJson(groupProperty);
        JsonElement groupPropertyJson = new JsonParser().parse(property);

        String topic = room.getState().topic;

        JsonObject jsonObjectSet = null;

        if (TextUtils.isEmpty(topic)) {
            jsonObjectSet = new JsonObject();
            jsonObjectSet.add(JSON_KEY_GROUP_PROPERTY, groupPropertyJson);
        } else {
            try {
                JsonElement jsonElement = new JsonParser().parse(topic);

                if (jsonElement.isJsonObject()) {
                    jsonObjectSet = jsonElement.getAsJsonObject();

                    if (jsonObjectSet.has(JSON_KEY_GROUP_PROPERTY)) {
                        jsonObjectSet.remove(JSON_KEY_GROUP_PROPERTY);
                    }
                } else {
                    jsonObjectSet = new JsonObject();
                }
                jsonObjectSet.add(JSON_KEY_GROUP_PROPERTY, groupPropertyJson);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (jsonObjectSet != null) {
            return gson.toJson(jsonObjectSet);
        } else {
            return "";
        }
    }

    /**
     * Same merge for the "isWaterMark" boolean. The caller must still store the returned string as
     * the topic, and isWatermark reads the value back.
     */
    public static String setTopicWaterMark(Room room, Boolean useWaterMark) {
        String result = "";
        String topic = room.getState().topic;

        JsonObject jsonObjectSet = null;

        if (TextUtils.isEmpty(topic)) {
            jsonObjectSet = new JsonObject();
            jsonObjectSet.addProperty(JSON_KEY_IS_WATER_MARK, useWaterMark);
        } else {
            try {
                JsonElement jsonElement = new JsonParser().parse(topic);

                if (jsonElement.isJsonObject()) {
                    jsonObjectSet = jsonElement.getAsJsonObject();

                    if (jsonObjectSet.has(JSON_KEY_IS_WATER_MARK)) {
                        jsonObjectSet.remove(JSON_KEY_IS_WATER_MARK);
                    }
                } else {
                    jsonObjectSet = new JsonObject();
                }
                jsonObjectSet.addProperty(JSON_KEY_IS_WATER_MARK, useWaterMark);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (jsonObjectSet != null) {
            result = new GsonBuilder().create().toJson(jsonObjectSet);
        }

        return result;
    }

    /**
     * Gathers the room's topic state events, orders them with EventTimeStampComparator and returns
     * the first one. Sorting is skipped for a single event, and null is returned when there are
     * none.
     */
    public static Event getLatestTopicEvent(Room room) {
        Set<String> topicEventSet = new HashSet<>();
        topicEventSet.add(Event.EVENT_TYPE_STATE_ROOM_TOPIC);

        List<Event> events = room.getState().getStateEvents(topicEventSet);

        if (events != null && events.size() != 0) {
            if (events.size() > 1) {
                Collections.sort(events, new EventTimeStampComparator());
            }
            return events.get(0);
        }

        return null;
    }

    /**
     * Replaces an existing tag with tagToSet. When setting "delete" the existing tag searched for
     * is "delete"; for any other tag it is "m.favourite". originalTag stays null when that tag is
     * absent. A null session or room returns without calling apiCallback.
     */
    public static void updateRoomTag(MXSession session, Room room, final String tagToSet, final ApiCallback<Void> apiCallback) {
        if (session == null || room == null) {
            return;
        }

        String originalTag = null;

        Set<String> tags = room.getAccountData().getKeys();
        if (tags != null) {
            String tagFavourite;
            if ("delete".equals(tagToSet)) {
                tagFavourite = "delete";
            } else {
                tagFavourite = "m.favourite";
            }

            Iterator<String> tagIterator = tags.iterator();

            while (tagIterator.hasNext()) {
                String tagValue = tagIterator.next();
                if (tagValue != null && TextUtils.equals(tagValue, tagFavourite)) {
                    originalTag = tagValue;
                    break;
                }
            }
        }
        Double order = 0d;
        // A non-null tag gets an order that places the room at index 0 among rooms with that tag.
        // A null tag passes an order of 0.
        room.replaceTag(originalTag, tagToSet, (tagToSet != null) ? session.tagOrderToBeAtIndex(0, Integer.MAX_VALUE, tagToSet) : order, apiCallback);
    }

    public static void removeRoomTag(Room room, final String tagToRemove) {
        // Supplies a default SimpleApiCallback, so the caller does not handle the result.
        removeRoomTag(room, tagToRemove, new SimpleApiCallback<>());
    }

    public static void removeRoomTag(Room room, final String tagToRemove, final ApiCallback<Void> apiCallback) {
        // A null room or tag returns without sending a request and without calling apiCallback.
        // Otherwise the removal goes straight through the rooms REST client.
        if ((null == room) || (null == tagToRemove)) {
            return;
        }

        room.getDataHandler().getDataRetriever().getRoomsRestClient().removeTag(room.getRoomId(), tagToRemove, apiCallback);
    }

    public static boolean isWatermark(Room room) {
        // True only when the topic JSON holds "isWaterMark" with a true value.
        return isTopicContainKey(room, JSON_KEY_IS_WATER_MARK);
    }

    public static boolean isSendEnterRoom(Room room) {
        return isTopicContainKey(room, JSON_KEY_IS_SEND_ENTER_ROOM);
    }

    /**
     * Unlike isTopicContainKey, every fallback path here returns true. A room is treated as
     * loading for the first time until its topic explicitly says otherwise.
     */
    public static boolean isFirstLoadMessage(Room room) {
        String topic = room.getState().topic;
        if (TextUtils.isEmpty(topic)) {
            return true;
        }
        try {
            JsonElement jsonElement = new JsonParser().parse(topic);
            if (jsonElement.isJsonObject()) {

                JsonObject jsonObject = jsonElement.getAsJsonObject();

                if (jsonObject.has(JSON_KEY_IS_FIRST_LOAD_MESSAGE)) {
                    return jsonObject.get(JSON_KEY_IS_FIRST_LOAD_MESSAGE).getAsBoolean();
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Returns the boolean value of key in the topic JSON, not just whether the key is present:
     * {"isWaterMark":false} gives false. An empty topic, a non-object, a missing key or a value
     * that cannot be read as a boolean all give false, without logging.
     */
    private static boolean isTopicContainKey(Room room, String key) {
        String topic = room.getState().topic;
        if (TextUtils.isEmpty(topic)) {
            return false;
        }

        try {
            JsonElement jsonElement = new JsonParser().parse(topic);

            if (jsonElement.isJsonObject()) {

                JsonObject jsonObject = jsonElement.getAsJsonObject();

                if (jsonObject.has(key)) {
                    return jsonObject.get(key).getAsBoolean();
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
