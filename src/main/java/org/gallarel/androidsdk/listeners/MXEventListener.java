package org.gallarel.androidsdk.listeners;

import org.gallarel.androidsdk.data.MyUser;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.User;

import java.util.List;

/** An IMXEventListener that ignores everything; override what you need. */
public class MXEventListener implements IMXEventListener {
    @Override public void onStoreReady() { }
    @Override public void onPresenceUpdate(Event event, User user) { }
    @Override public void onAccountInfoUpdate(MyUser myUser) { }
    @Override public void onLiveEvent(Event event, RoomState roomState) { }
    @Override public void onLiveEventsChunkProcessed(String fromToken, String toToken) { }
    @Override public void onInitialSyncComplete(String toToken) { }
    @Override public void onEventSentStateUpdated(Event event) { }
    @Override public void onEventSent(Event event, String prevEventId) { }
    @Override public void onNewRoom(String roomId) { }
    @Override public void onJoinRoom(String roomId) { }
    @Override public void onLeaveRoom(String roomId) { }
    @Override public void onRoomKick(String roomId) { }
    @Override public void onRoomFlush(String roomId) { }
    @Override public void onReceiptEvent(String roomId, List<String> senderIds) { }
    @Override public void onReadMarkerEvent(String roomId) { }
    @Override public void onRoomTagEvent(String roomId) { }
    @Override public void onAccountDataUpdated() { }
    @Override public void onToDeviceEvent(Event event) { }
    @Override public void onDirectMessageChatRoomsListUpdate() { }
    @Override public void onEventDecrypted(Event event) { }
}
