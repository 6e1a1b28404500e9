package com.syvonix.finochat.repository.matrix;

import android.content.Context;

import io.reactivex.Observable;

import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.util.EventDisplay;

import com.syvonix.finochat.components.text.DateFormatKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers over the rooms and their summaries: which rooms are direct chats and whose faces a
 * room's avatar shows.
 */
public final class RoomSummaryUtils {

    private RoomSummaryUtils() {
    }

    /**
     * A room is direct when the account's direct chats (m.direct) list it. No data handler means
     * no session, so no room is direct.
     */
    public static boolean isDirectRoom(MXDataHandler dataHandler, String roomId) {
        if (dataHandler == null || roomId == null || dataHandler.getDirectChats() == null) {
            return false;
        }
        for (List<String> roomIds : dataHandler.getDirectChats().values()) {
            if (roomIds != null && roomIds.contains(roomId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * As above for a room, which is also direct while it is still an invitation to a direct
     * chat. Without the room, the summary names it.
     */
    public static boolean isDirectRoom(Room room, RoomSummary summary) {
        if (room == null) {
            return false;
        }
        String roomId = room.getRoomId() != null ? room.getRoomId() : (summary != null ? summary.getRoomId() : null);
        return isDirectRoom(room.getDataHandler(), roomId) || room.isDirectChatInvitation();
    }

    /**
     * The user on the other side of a direct room: the first member, joined or invited, who is
     * not myUserId; null when there is none.
     */
    public static String getOppositeFriendUserId(Room room, String myUserId) {
        if (room == null) {
            return null;
        }
        for (RoomMember member : room.getActiveMembers()) {
            if (member.getUserId() != null && !member.getUserId().equals(myUserId)) {
                return member.getUserId();
            }
        }
        return null;
    }

    /**
     * The joined members a group avatar is built from, at most maxCount of them, in the room
     * state's order.
     */
    public static List<RoomMember> getRoomMembersForBuildAvatar(Room room, int maxCount) {
        List<RoomMember> members = new ArrayList<>();
        if (room == null) {
            return members;
        }
        for (RoomMember member : room.getJoinedMembers()) {
            if (members.size() >= maxCount) {
                break;
            }
            members.add(member);
        }
        return members;
    }

    /**
     * The number of rooms the user is invited to, counted when subscribed.
     */
    public static Observable<Integer> getAllInvitations(MXSession session) {
        return Observable.fromCallable(() -> {
            int count = 0;
            for (Room room : session.getDataHandler().getStore().getRooms()) {
                if (room.isInvited()) {
                    count++;
                }
            }
            return count;
        });
    }

    /**
     * The event that invited the user to the room: the user's own member event in its state,
     * else the summary's latest event.
     */
    public static Event getInvitedRoomInviteEvent(MXSession session, Room room, RoomSummary summary) {
        Event invite = room != null
                ? room.getState().getStateEvent(Event.EVENT_TYPE_STATE_ROOM_MEMBER, session.getMyUserId())
                : null;
        return invite != null ? invite : summary.getLatestReceivedEvent();
    }

    /**
     * Marks the summary as read: no unread event and no notification left. The caller stores it.
     */
    /** The event's time in the form the chat shows message times. */
    public static String getFormattedTimestamp(Context context, Event event) {
        return DateFormatKt.chatTs2String(context, event.originServerTs);
    }

    public static void resetUnreadCount(Context context, RoomSummary summary) {
        summary.setUnreadEventsCount(0);
        summary.setNotificationCount(0);
    }

    /**
     * The session's room summaries in three lists: invitations, favourites (tag m.favourite) and
     * the rest, each newest first. Archived rooms are kept; callers filter them where they must.
     */
    public static RoomSummaries loadRoomSummaries(MXSession session) {
        List<RoomSummary> invites = new ArrayList<>();
        List<RoomSummary> favourites = new ArrayList<>();
        List<RoomSummary> common = new ArrayList<>();
        for (RoomSummary summary : session.getDataHandler().getStore().getSummaries()) {
            Room room = session.getDataHandler().getStore().getRoom(summary.getRoomId());
            if (room == null) {
                continue;
            }
            if (room.isInvited()) {
                invites.add(summary);
            } else if (room.getAccountData() != null && room.getAccountData().getKeys() != null
                    && room.getAccountData().getKeys().contains("m.favourite")) {
                favourites.add(summary);
            } else {
                common.add(summary);
            }
        }
        RoomSummaryComparator comparator = new RoomSummaryComparator();
        Collections.sort(invites, comparator);
        Collections.sort(favourites, comparator);
        Collections.sort(common, comparator);
        return new RoomSummaries(invites, favourites, common);
    }

    /**
     * The notifications waiting in the session's rooms, counted when subscribed; invitations are
     * left out unless countInvited, as callers count them apart.
     */
    public static Observable<Integer> getAllUnReadNotificationsCountSingle(MXSession session, boolean countInvited) {
        return Observable.fromCallable(() -> {
            int count = 0;
            for (RoomSummary summary : session.getDataHandler().getStore().getSummaries()) {
                Room room = session.getDataHandler().getStore().getRoom(summary.getRoomId());
                if (room != null && (countInvited || !room.isInvited())) {
                    count += summary.getNotificationCount();
                }
            }
            return count;
        });
    }
    /** Receives the parts of a room's latest message as a room row shows them. */
    public interface DisplayLatestMessageCallback {
        void displayMessage(CharSequence message);

        void displaySendStatus(boolean isInProgress, int sendStatus);

        void displayTime(String timeAgo);
    }

    /**
     * Hands the callback the text and time of the summary's latest event, and its send state
     * (the SentState ordinal) when showSendStatus; a missing summary or event shows nothing.
     */
    public static void displayLatestMessage(Context context, MXSession session, Room room, RoomSummary summary,
                                            boolean showSendStatus, DisplayLatestMessageCallback callback) {
        Event event = summary != null ? summary.getLatestReceivedEvent() : null;
        if (event == null) {
            callback.displayMessage("");
            return;
        }
        callback.displayMessage(new EventDisplay(context, event, room != null ? room.getState() : null).getTextualDisplay());
        if (showSendStatus) {
            callback.displaySendStatus(event.isSending(), event.mSentState.ordinal());
        }
        callback.displayTime(DateFormatKt.summaryTsToString(context, event.getOriginServerTs()));
    }
}
