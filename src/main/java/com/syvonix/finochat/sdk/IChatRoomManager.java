/*
 * Declares an ARouter-provided chat room service. It looks up and creates rooms, sends messages,
 * and exposes the current session, room summaries, a message send service and a settable room
 * event handler. It also manages a list of app-supplied CustomSummary entries through set, get and
 * clear methods. A click listener goes with those entries, along with a flag for whether custom
 * conversations are shown at the top. CustomSummary is a mutable holder for one such entry.
 */
package com.syvonix.finochat.sdk;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.message.MessageSendService;

import java.util.List;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.message.Message;

public interface IChatRoomManager extends IProvider {

    Room getRoom(String roomId);

    /**
     * Returns nothing; the outcome arrives through the ApiCallback as a String value.
     */
    void createRoom(String roomName, List<String> inviteIds, ApiCallback<String> callback);

    void setCustomSummaries(List<CustomSummary> summaries, boolean isClear);

    List<CustomSummary> getCustomSummaries();

    void clearCustomSummaries();

    void setCustomSummaryListener(CustomSummaryListener listener);

    CustomSummaryListener getCustomSummaryListener();

    boolean isShowCustomConversationsAtTop();

    MXSession getCurrentSession();

    RoomSummaries getRoomSummary();

    void sendMessage(Room room, Message message);

    MessageSendService getMessageSendService(Room room);

    RoomEventHandler getRoomEventHandler();

    void setRoomEventHandler(RoomEventHandler roomEventHandler);

    void onPushNotification(String s);

    /**
     * Nested interfaces are implicitly static; onClick receives the CustomSummary that was
     * clicked.
     */
    interface CustomSummaryListener {
        void onClick(CustomSummary customSummary);
    }

    /**
     * Declared inside an interface, so it is implicitly public and static. The no-argument
     * constructor leaves the object fields null and unreadCount and timestamp at zero.
     */
    class CustomSummary {
        private String id;
        private Bitmap avatar;
        private String title;
        private String message;
        private String type;
        private Drawable markIcon;
        private int unreadCount;
        private long timestamp;

        public CustomSummary() {
        }

        /**
         * Parameter order differs from field order: avatar comes before unreadCount and type, and
         * title and message follow markIcon. Positional arguments therefore need care.
         */
        public CustomSummary(String id, Bitmap avatar, int unreadCount, String type, Drawable markIcon, String title,
                             String message, long timestamp) {
            this.id = id;
            this.avatar = avatar;
            this.unreadCount = unreadCount;
            this.type = type;
            this.markIcon = markIcon;
            this.title = title;
            this.message = message;
            this.timestamp = timestamp;
        }


        public Bitmap getAvatar() {
            return avatar;
        }

        public String getId() {
            return id;
        }

        public Drawable getMarkIcon() {
            return markIcon;
        }

        public String getMessage() {
            return message;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setAvatar(Bitmap avatar) {
            this.avatar = avatar;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMarkIcon(Drawable markIcon) {
            this.markIcon = markIcon;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }
    }
}
