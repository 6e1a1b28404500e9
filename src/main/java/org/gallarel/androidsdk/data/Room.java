package org.gallarel.androidsdk.data;

import org.gallarel.androidsdk.MXDataHandler;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.listeners.IMXEventListener;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.client.RoomsRestClient;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.PowerLevels;
import org.gallarel.androidsdk.rest.model.ReceiptData;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.rest.model.message.FileInfo;
import org.gallarel.androidsdk.rest.model.message.FileMessage;
import org.gallarel.androidsdk.rest.model.message.ImageInfo;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.ThumbnailInfo;
import org.gallarel.androidsdk.rest.model.message.VideoInfo;
import org.gallarel.androidsdk.rest.model.message.VideoMessage;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A room the user knows: its live state and timeline (in the store), and what can be done in it.
 */
public class Room {
    private static final String LOG_TAG = "Room";

    private final MXDataHandler mDataHandler;
    private final String mRoomId;
    private final RoomState mState = new RoomState();
    private final RoomAccountData mAccountData = new RoomAccountData();
    private final EventTimeline mLiveTimeline;
    private final List<IMXEventListener> mEventListeners = new ArrayList<>();
    private List<String> mTypingUsers = new ArrayList<>();
    private boolean mIsReady;
    private boolean mIsLeaving;

    public Room(MXDataHandler dataHandler, String roomId) {
        mDataHandler = dataHandler;
        mRoomId = roomId;
        mState.roomId = roomId;
        mLiveTimeline = new EventTimeline(dataHandler, this);
    }

    public String getRoomId() {
        return mRoomId;
    }

    public MXDataHandler getDataHandler() {
        return mDataHandler;
    }

    public IMXStore getStore() {
        return mDataHandler.getStore();
    }

    public RoomState getState() {
        return mState;
    }

    public RoomState getLiveState() {
        return mState;
    }

    public EventTimeline getLiveTimeLine() {
        return mLiveTimeline;
    }

    public RoomAccountData getAccountData() {
        return mAccountData;
    }

    /** True once the room has had its state from a sync. */
    public boolean isReady() {
        return mIsReady;
    }

    public void setReady(boolean ready) {
        mIsReady = ready;
    }

    public boolean isLeaving() {
        return mIsLeaving;
    }

    private String myUserId() {
        return mDataHandler.getUserId();
    }

    private RoomsRestClient rest() {
        return mDataHandler.getDataRetriever().getRoomsRestClient();
    }

    private static <T> ApiCallback<T> orLog(ApiCallback<T> callback) {
        return callback != null ? callback : new SimpleApiCallback<T>();
    }

    // ---- members

    public RoomMember getMember(String userId) {
        return mState.getMember(userId);
    }

    public Collection<RoomMember> getMembers() {
        return mState.getMembers();
    }

    /** The members who joined or are invited. */
    public Collection<RoomMember> getActiveMembers() {
        return mState.getDisplayableMembers();
    }

    public Collection<RoomMember> getJoinedMembers() {
        List<RoomMember> joined = new ArrayList<>();
        for (RoomMember member : mState.getMembers()) {
            if (RoomMember.MEMBERSHIP_JOIN.equals(member.membership)) joined.add(member);
        }
        return joined;
    }

    /** In a direct chat: the other joined member. */
    public RoomMember getAnotherMember() {
        for (RoomMember member : getJoinedMembers()) {
            if (!member.getUserId().equals(myUserId())) return member;
        }
        return null;
    }

    public boolean isInvited() {
        RoomMember me = getMember(myUserId());
        return me != null && RoomMember.MEMBERSHIP_INVITE.equals(me.membership);
    }

    /** An invitation to a direct chat (the invite says is_direct). */
    public boolean isDirectChatInvitation() {
        if (!isInvited()) {
            return false;
        }
        Event invite = mState.getStateEvent(Event.EVENT_TYPE_STATE_ROOM_MEMBER, myUserId());
        return invite != null && invite.getEventContent() != null && invite.getEventContent().isDirect;
    }

    public List<String> getTypingUsers() {
        return new ArrayList<>(mTypingUsers);
    }

    public void setTypingUsers(List<String> userIds) {
        mTypingUsers = userIds != null ? userIds : new ArrayList<>();
    }

    public boolean isEncrypted() {
        return mState.algorithm != null;
    }

    /** The name to show: the room name, the alias, or the other members' names. */
    public String getName(String myUserId) {
        if (mState.name != null && !mState.name.isEmpty()) {
            return mState.name;
        }
        if (mState.alias != null) {
            return mState.alias;
        }
        StringBuilder names = new StringBuilder();
        for (RoomMember member : getActiveMembers()) {
            if (!member.getUserId().equals(myUserId)) {
                if (names.length() > 0) names.append(", ");
                names.append(member.getName());
            }
        }
        return names.length() > 0 ? names.toString() : mRoomId;
    }

    public String getTopic() {
        return mState.topic;
    }

    public String getAvatarUrl() {
        return mState.url;
    }

    /** How the room is named to users: a channel (频道) or a group (群). */
    public String getChannelRoomType() {
        return mState.isChannel ? "频道" : "群";
    }

    // ---- listeners

    public void addEventListener(IMXEventListener listener) {
        synchronized (mEventListeners) {
            if (listener != null && !mEventListeners.contains(listener)) mEventListeners.add(listener);
        }
    }

    public void removeEventListener(IMXEventListener listener) {
        synchronized (mEventListeners) {
            mEventListeners.remove(listener);
        }
    }

    public List<IMXEventListener> getEventListeners() {
        synchronized (mEventListeners) {
            return new ArrayList<>(mEventListeners);
        }
    }

    // ---- membership

    public void join(final ApiCallback<Void> callback) {
        rest().joinRoom(mRoomId, new SimpleApiCallback<String>(callback) {
            @Override
            public void onSuccess(String roomId) {
                mDataHandler.onJoinRoom(mRoomId);
                if (callback != null) callback.onSuccess(null);
            }
        });
    }

    public void invite(String userId, ApiCallback<Void> callback) {
        rest().inviteUserToRoom(mRoomId, userId, orLog(callback));
    }

    /** Invites the users one after the other; stops at the first failure. */
    public void invite(final Collection<String> userIds, final ApiCallback<Void> callback) {
        final Iterator<String> it = new ArrayList<>(userIds).iterator();
        new Object() {
            void next() {
                if (!it.hasNext()) {
                    if (callback != null) callback.onSuccess(null);
                    return;
                }
                rest().inviteUserToRoom(mRoomId, it.next(), new SimpleApiCallback<Void>(callback) {
                    @Override
                    public void onSuccess(Void info) {
                        next();
                    }
                });
            }
        }.next();
    }

    public void kick(String userId, ApiCallback<Void> callback) {
        rest().kickFromRoom(mRoomId, userId, orLog(callback));
    }

    public void leave(final ApiCallback<Void> callback) {
        mIsLeaving = true;
        rest().leaveRoom(mRoomId, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                mIsLeaving = false;
                mDataHandler.deleteRoom(mRoomId);
                mDataHandler.onLeaveRoom(mRoomId);
                if (callback != null) callback.onSuccess(null);
            }

            @Override
            public void onNetworkError(Exception e) {
                mIsLeaving = false;
                orLog(callback).onNetworkError(e);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                mIsLeaving = false;
                orLog(callback).onMatrixError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                mIsLeaving = false;
                orLog(callback).onUnexpectedError(e);
            }
        });
    }

    // ---- state

    public void updateName(String name, ApiCallback<Void> callback) {
        rest().updateRoomName(mRoomId, name, orLog(callback));
    }

    public void updateTopic(String topic, ApiCallback<Void> callback) {
        rest().updateTopic(mRoomId, topic, orLog(callback));
    }

    public void updateAvatarUrl(String avatarUrl, ApiCallback<Void> callback) {
        rest().updateAvatarUrl(mRoomId, avatarUrl, orLog(callback));
    }

    public void updateHistoryVisibility(String visibility, ApiCallback<Void> callback) {
        rest().updateHistoryVisibility(mRoomId, visibility, orLog(callback));
    }

    /** Sends the room's power levels with the user's level set (a null user sends them as they are). */
    public void updateUserPowerLevels(String userId, int powerLevel, ApiCallback<Void> callback) {
        PowerLevels powerLevels = mState.getPowerLevels() != null ? mState.getPowerLevels().deepCopy() : new PowerLevels();
        if (userId != null) {
            powerLevels.setUserPowerLevel(userId, powerLevel);
        }
        rest().updatePowerLevels(mRoomId, powerLevels, orLog(callback));
    }

    public void enableEncryptionWithAlgorithm(String algorithm, ApiCallback<Void> callback) {
        JsonObject content = new JsonObject();
        content.addProperty("algorithm", algorithm);
        rest().sendStateEvent(mRoomId, Event.EVENT_TYPE_STATE_ROOM_ENCRYPTION, "", content, orLog(callback));
    }

    /** Removes the old tag (if any) then sets the new one (if any) at the order. */
    public void replaceTag(final String oldTag, final String newTag, final Double newTagOrder, final ApiCallback<Void> callback) {
        final ApiCallback<Void> addNew = new SimpleApiCallback<Void>(callback) {
            @Override
            public void onSuccess(Void info) {
                if (newTag != null) {
                    rest().addTag(mRoomId, newTag, newTagOrder, orLog(callback));
                } else if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        };
        if (oldTag != null && !oldTag.equals(newTag)) {
            rest().removeTag(mRoomId, oldTag, addNew);
        } else {
            addNew.onSuccess(null);
        }
    }

    // ---- sending

    /** Keeps an outgoing event in the store, at the newest end, while it is sent. */
    public void storeOutgoingEvent(Event event) {
        event.roomId = mRoomId;
        getStore().storeLiveRoomEvent(event);
    }

    /**
     * Sends the event (stored as a local echo). When the server accepts it, it takes the server's
     * event id and is SENT; otherwise it is UNDELIVERABLE with the error kept on it.
     */
    public void sendEvent(final Event event, final ApiCallback<Void> callback) {
        final String txnId = RoomsRestClient.newTxnId();
        if (event.unsigned == null) {
            event.unsigned = new Event.UnsignedData();
        }
        event.unsigned.transactionId = txnId;
        event.mSentState = Event.SentState.SENDING;
        if (!getStore().doesEventExist(event.eventId, mRoomId)) {
            storeOutgoingEvent(event);
        }
        mDataHandler.onEventSentStateUpdated(event);
        rest().sendEventToRoom(txnId, mRoomId, event.type, event.getContentAsJsonObject(), new ApiCallback<String>() {
            @Override
            public void onSuccess(String eventId) {
                String prevEventId = event.eventId;
                if (eventId != null && !eventId.equals(prevEventId)) {
                    event.eventId = eventId;
                    if (getStore().doesEventExist(eventId, mRoomId)) {
                        // the sync brought it first: drop the echo
                        getStore().deleteEvent(copyWithId(event, prevEventId));
                    } else {
                        getStore().replaceEvent(event, prevEventId);
                    }
                }
                event.mSentState = Event.SentState.SENT;
                mDataHandler.onEventSent(event, prevEventId);
                if (callback != null) callback.onSuccess(null);
            }

            private void failed(Exception e, MatrixError matrixError) {
                event.mSentState = Event.SentState.UNDELIVERABLE;
                event.unsentException = e;
                event.unsentMatrixError = matrixError;
                mDataHandler.onEventSentStateUpdated(event);
            }

            @Override
            public void onNetworkError(Exception e) {
                failed(e, null);
                orLog(callback).onNetworkError(e);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                failed(null, e);
                orLog(callback).onMatrixError(e);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                failed(e, null);
                orLog(callback).onUnexpectedError(e);
            }
        });
    }

    /**
     * Stops sending an outgoing event whose medium is still uploading (the upload is named by the
     * local file URL); the event becomes UNDELIVERABLE.
     */
    public void cancelEventSending(Event event) {
        if (event == null || !event.isSending()) {
            return;
        }
        String url = JsonUtils.getString(event.getContentAsJsonObject(), "url");
        if (url != null && mDataHandler.getMediasCache() != null) {
            mDataHandler.getMediasCache().cancelUpload(url);
        }
        event.mSentState = Event.SentState.UNDELIVERABLE;
        mDataHandler.onEventSentStateUpdated(event);
    }

    private static Event copyWithId(Event event, String eventId) {
        Event copy = new Event();
        copy.eventId = eventId;
        copy.roomId = event.roomId;
        return copy;
    }

    /** Tells the room the user entered it (a custom event, kept out of the timeline). */
    public void sendEnterRoom(Event event) {
        rest().sendEventToRoom(RoomsRestClient.newTxnId(), mRoomId, event.type, event.getContentAsJsonObject(), new SimpleApiCallback<String>());
    }

    public void sendEnterRoom() {
        sendEnterRoom(new Event("m.room._ext.enter", new JsonObject(), myUserId(), mRoomId));
    }

    /** Redacts the event; once the server accepts, the stored copy is pruned. */
    public void redact(final String eventId, final ApiCallback<Event> callback) {
        rest().redactEvent(mRoomId, eventId, new SimpleApiCallback<Event>(callback) {
            @Override
            public void onSuccess(Event redaction) {
                mDataHandler.redactStoredEvent(redaction);
                if (callback != null) callback.onSuccess(redaction);
            }
        });
    }

    // ---- typing

    public void sendTypingNotification(boolean isTyping, int timeout, ApiCallback<Void> callback) {
        rest().sendTypingNotification(mRoomId, myUserId(), isTyping, timeout, orLog(callback));
    }

    public void notifyTypingEnter() {
        sendTypingNotification(true, 30 * 1000, null);
    }

    public void notifyTypingLeave() {
        sendTypingNotification(false, -1, null);
    }

    // ---- receipts and read marker

    /** Sends a read receipt for the newest event; false when there is nothing newer to mark. */
    public boolean sendReadReceipt() {
        return sendReadReceipt(getStore().getLatestEvent(mRoomId), null);
    }

    /** Sends a read receipt for the event; false when it is not newer than the current one. */
    public boolean sendReadReceipt(Event event, ApiCallback<Void> callback) {
        if (event == null || event.eventId == null || !event.eventId.startsWith("$")) {
            return false;
        }
        ReceiptData receipt = new ReceiptData(myUserId(), event.eventId, System.currentTimeMillis());
        if (!getStore().storeReceipt(receipt, mRoomId)) {
            return false;
        }
        RoomSummary summary = getStore().getSummary(mRoomId);
        if (summary != null) {
            summary.setReadReceiptEventId(event.eventId);
            summary.setUnreadEventsCount(0);
        }
        rest().sendReadReceipt(mRoomId, event.eventId, orLog(callback));
        return true;
    }

    /** Moves the read marker and the receipt to the newest event. */
    public void markAllAsRead(ApiCallback<Void> callback) {
        Event latest = getStore().getLatestEvent(mRoomId);
        if (latest == null || latest.eventId == null || !latest.eventId.startsWith("$")) {
            if (callback != null) callback.onSuccess(null);
            return;
        }
        getStore().storeReceipt(new ReceiptData(myUserId(), latest.eventId, System.currentTimeMillis()), mRoomId);
        RoomSummary summary = getStore().getSummary(mRoomId);
        if (summary != null) {
            summary.setReadMarkerEventId(latest.eventId);
            summary.setReadReceiptEventId(latest.eventId);
            summary.setUnreadEventsCount(0);
        }
        rest().sendReadMarker(mRoomId, latest.eventId, latest.eventId, orLog(callback));
    }

    public void markAllAsRead() {
        markAllAsRead(null);
    }

    // ---- filling media infos before an upload

    private static long sizeOf(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            long size = 0;
            byte[] buffer = new byte[8192];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) size += read;
            return size;
        } catch (Exception e) {
            Log.e(LOG_TAG, "sizeOf failed: " + uri, e);
            return 0;
        }
    }

    private static int[] boundsOf(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Log.e(LOG_TAG, "boundsOf failed: " + uri, e);
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    public static void fillFileInfo(Context context, FileMessage message, Uri uri, String mimeType) {
        if (message.info == null) message.info = new FileInfo();
        message.info.mimetype = mimeType;
        message.info.size = sizeOf(context, uri);
    }

    public static void fillImageInfo(Context context, ImageMessage message, Uri uri, String mimeType) {
        if (message.info == null) message.info = new ImageInfo();
        int[] bounds = boundsOf(context, uri);
        message.info.mimetype = mimeType;
        message.info.w = bounds[0];
        message.info.h = bounds[1];
        message.info.size = sizeOf(context, uri);
    }

    public static void fillVideoInfo(Context context, VideoMessage message, Uri uri, String mimeType, Uri thumbnailUri,
                                     String thumbnailMimeType, long duration) {
        if (message.info == null) message.info = new VideoInfo();
        message.info.mimetype = mimeType;
        message.info.size = sizeOf(context, uri);
        if (duration >= 0) message.info.duration = duration;
        if (thumbnailUri != null) {
            int[] bounds = boundsOf(context, thumbnailUri);
            message.info.w = bounds[0];
            message.info.h = bounds[1];
            message.info.thumbnail_url = thumbnailUri.toString();
            message.info.thumbnail_info = new ThumbnailInfo();
            message.info.thumbnail_info.w = bounds[0];
            message.info.thumbnail_info.h = bounds[1];
            message.info.thumbnail_info.mimetype = thumbnailMimeType;
            message.info.thumbnail_info.size = sizeOf(context, thumbnailUri);
        }
    }
}
