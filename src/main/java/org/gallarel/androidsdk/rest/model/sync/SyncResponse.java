package org.gallarel.androidsdk.rest.model.sync;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.gallarel.androidsdk.rest.model.Event;

import java.util.List;
import java.util.Map;

/** The answer of GET sync. */
public class SyncResponse {
    @SerializedName("next_batch")
    public String nextBatch;
    @SerializedName("account_data")
    public Events accountData;
    public Events presence;
    @SerializedName("to_device")
    public Events toDevice;
    public Rooms rooms;

    public static class Events {
        public List<Event> events;
    }

    public static class Rooms {
        public Map<String, RoomSync> join;
        public Map<String, RoomSync> invite;
        public Map<String, RoomSync> leave;
    }

    public static class Timeline {
        public List<Event> events;
        public boolean limited;
        @SerializedName("prev_batch")
        public String prevBatch;
    }

    public static class RoomSync {
        public Events state;
        public Timeline timeline;
        public Events ephemeral;
        @SerializedName("account_data")
        public Events accountData;
        @SerializedName("invite_state")
        public Events inviteState;
        @SerializedName("unread_notifications")
        public JsonObject unreadNotifications;
    }
}
