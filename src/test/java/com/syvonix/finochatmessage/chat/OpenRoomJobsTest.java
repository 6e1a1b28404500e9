package com.syvonix.finochatmessage.chat;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.convo.adapter.MessagesListAdapter;

import org.gallarel.androidsdk.adapters.MessageRow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Opening a room (RoomActivity through its route): the timeline's kinds of message, and opening at an event. */
@RunWith(RobolectricTestRunner.class)
public class OpenRoomJobsTest extends AppStart {
    private static final Gson GSON = new Gson();

    /** Each kind of message bob sends shows in a row of its own kind. */
    @Test
    public void theTimelineShowsEachKindOfMessage() throws Exception {
        String roomId = groupRoom("bob");
        Map<String, String> kinds = new LinkedHashMap<>();
        kinds.put("{\"msgtype\":\"m.text\",\"body\":\"hello\"}", "TextMessageViewHolder3");
        kinds.put("{\"msgtype\":\"m.image\",\"body\":\"a.png\",\"url\":\"mxc://localhost/a\",\"info\":{\"mimetype\":\"image/png\",\"w\":8,\"h\":8}}", "ImageViewHolder");
        kinds.put("{\"msgtype\":\"m.video\",\"body\":\"b.mp4\",\"url\":\"mxc://localhost/b\",\"info\":{\"mimetype\":\"video/mp4\",\"duration\":3000}}", "ImageViewHolder");
        kinds.put("{\"msgtype\":\"m.file\",\"body\":\"c.pdf\",\"url\":\"mxc://localhost/c\",\"info\":{\"mimetype\":\"application/pdf\",\"size\":10}}", "FileMessageViewHolder");
        kinds.put("{\"msgtype\":\"m.audio\",\"body\":\"d.amr\",\"url\":\"mxc://localhost/d\",\"info\":{\"mimetype\":\"audio/amr\",\"duration\":2000}}", "AudioMessageViewHolder");
        kinds.put("{\"msgtype\":\"m.location\",\"body\":\"Office\",\"geo_uri\":\"geo:31.2,121.5\"}", "LocationViewHolder");
        kinds.put("{\"msgtype\":\"m.businesscard\",\"body\":\"carol\",\"info\":{\"user_id\":\"@carol:localhost\",\"user_name\":\"carol\"}}", "BusinessCardViewHolder");
        Map<String, String> ids = new LinkedHashMap<>();
        int i = 0;
        for (String content : kinds.keySet()) {
            ids.put(content, matrix("bob", "PUT", "/rooms/" + roomId + "/send/m.room.message/k" + i++,
                    GSON.fromJson(content, JsonObject.class)).get("event_id").getAsString());
        }
        RoomActivity room = openRoom(roomId, null);
        MessagesListAdapter rows = room.messageListFragment().getMessageAdapter();
        RecyclerView list = find(room.messageListFragment().getView(), RecyclerView.class);
        await("every message", () -> ids.values().stream().allMatch(id -> position(rows, id) >= 0));
        for (Map.Entry<String, String> kind : kinds.entrySet()) {
            int position = position(rows, ids.get(kind.getKey()));
            list.scrollToPosition(position);
            idle(100);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            assertEquals(kind.getKey(), kind.getValue(), holder.getClass().getSimpleName());
        }
    }

    /** Opened at an old event (as search and links open it), the room fetches back to it and shows it. */
    @Test
    public void aRoomOpensAtAnOldEvent() throws Exception {
        String roomId = groupRoom("bob");
        JsonObject first = new JsonObject();
        first.addProperty("msgtype", "m.text");
        first.addProperty("body", "the very first");
        String eventId = matrix("bob", "PUT", "/rooms/" + roomId + "/send/m.room.message/first", first).get("event_id").getAsString();
        for (int n = 0; n < 45; n++) {
            JsonObject later = new JsonObject();
            later.addProperty("msgtype", "m.text");
            later.addProperty("body", "later " + n);
            matrix("bob", "PUT", "/rooms/" + roomId + "/send/m.room.message/l" + n, later);
        }
        RoomActivity room = openRoom(roomId, eventId);
        MessagesListAdapter rows = room.messageListFragment().getMessageAdapter();
        await("the old event", () -> position(rows, eventId) >= 0);
        RecyclerView list = find(room.messageListFragment().getView(), RecyclerView.class);
        int position = position(rows, eventId);
        await("scrolled to it", () -> {
            LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
            return layout.findFirstVisibleItemPosition() <= position && position <= layout.findLastVisibleItemPosition();
        });
    }

    private RoomActivity openRoom(String roomId, String eventId) throws Exception {
        loggedIn("alice", "alice-pass");
        await("alice's room", () -> ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getDataHandler().getRoom(roomId, false) != null);
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).withString("eventId", eventId).navigation(app);
        return Robolectric.buildActivity(RoomActivity.class, started(RoomActivity.class)).setup().get();
    }

    /** The row's position in the list, -1 while it has none. */
    private static int position(MessagesListAdapter rows, String eventId) {
        java.util.List<MessageRow> all = rows.getRows();
        for (int i = 0; i < all.size(); i++) if (eventId.equals(all.get(i).getEvent().eventId)) return i;
        return -1;
    }
}
