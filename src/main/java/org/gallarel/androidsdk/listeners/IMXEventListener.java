package org.gallarel.androidsdk.listeners;

import org.gallarel.androidsdk.data.MyUser;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.User;

import java.util.List;

/** What the data handler tells its listeners as the sync goes. */
public interface IMXEventListener {
    /** The store is loaded. */
    void onStoreReady();

    void onPresenceUpdate(Event event, User user);

    void onAccountInfoUpdate(MyUser myUser);

    /** An event of a room's timeline, or an ephemeral one (typing, receipt), with the room state. */
    void onLiveEvent(Event event, RoomState roomState);

    /** A sync answer is processed. */
    void onLiveEventsChunkProcessed(String fromToken, String toToken);

    void onInitialSyncComplete(String toToken);

    void onEventSentStateUpdated(Event event);

    void onEventSent(Event event, String prevEventId);

    void onNewRoom(String roomId);

    void onJoinRoom(String roomId);

    void onLeaveRoom(String roomId);

    void onRoomKick(String roomId);

    void onRoomFlush(String roomId);

    void onReceiptEvent(String roomId, List<String> senderIds);

    void onReadMarkerEvent(String roomId);

    void onRoomTagEvent(String roomId);

    void onAccountDataUpdated();

    void onToDeviceEvent(Event event);

    /** The direct chats (m.direct account data) changed. */
    void onDirectMessageChatRoomsListUpdate();

    /** An encrypted event got its clear content. */
    void onEventDecrypted(Event event);
}
