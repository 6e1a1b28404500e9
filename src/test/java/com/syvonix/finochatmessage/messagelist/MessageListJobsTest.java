package com.syvonix.finochatmessage.messagelist;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.MessageListFragment;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.convo.adapter.MessagesListAdapter;

import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The room's message list (MessageListFragment): the timeline and the long-press actions. */
@RunWith(RobolectricTestRunner.class)
public class MessageListJobsTest extends AppStart {
    private static final Gson GSON = new Gson();

    /** Messages of the room are rows; one bob sends while the room is open comes in as a new row. */
    @Test
    public void theTimelineShowsStoredAndLiveMessages() throws Exception {
        String roomId = groupRoom("bob");
        say("bob", roomId, "before you came");
        RoomActivity room = openRoom(roomId);
        MessagesListAdapter rows = room.messageListFragment().getMessageAdapter();
        await("the stored message", () -> rowWithBody(rows, "before you came") != null);

        say("bob", roomId, "and now");
        await("the live message", () -> rowWithBody(rows, "and now") != null);
        assertTrue(rows.indexOfRow(rowWithBody(rows, "and now")) > rows.indexOfRow(rowWithBody(rows, "before you came")));
    }

    /** A list message with no groups but a url shows its footer row. */
    @Test
    public void aListWithNoGroupsShowsItsFooter() throws Exception {
        String roomId = groupRoom("bob");
        matrix("bob", "PUT", "/rooms/" + roomId + "/send/m.room.message/l" + System.nanoTime(), GSON.fromJson(
                "{\"msgtype\":\"m.list\",\"body\":\"list\",\"info\":{\"list\":[],\"url\":\"https://example.org/\"}}", JsonObject.class));
        MessageListFragment list = openRoom(roomId).messageListFragment();
        await("the list message", () -> rowWithBody(list.getMessageAdapter(), "list") != null);
        RecyclerView groups = shown(list, rowWithBody(list.getMessageAdapter(), "list")).findViewById(R.id.rvList);
        assertEquals(1, groups.getChildCount());
    }

    /** A long press offers the message's actions; quote puts the sender and text into the input. */
    @Test
    public void longPressQuoteFillsTheInput() throws Exception {
        String roomId = groupRoom("bob");
        say("bob", roomId, "lunch at noon?");
        RoomActivity room = openRoom(roomId);
        MessageListFragment list = room.messageListFragment();
        await("the message", () -> rowWithBody(list.getMessageAdapter(), "lunch at noon?") != null);
        longPress(list, rowWithBody(list.getMessageAdapter(), "lunch at noon?"));

        ShadowPopupMenu menu = org.robolectric.Shadows.shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.quote).isVisible());
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.quote));
        String input = ((EditText) room.findViewById(R.id.et_chat)).getText().toString();
        assertTrue(input, input.contains("lunch at noon?"));
    }

    /** Recalling one's own message: it is redacted at the server and its row leaves the list. */
    @Test
    public void recallRedactsOwnMessage() throws Exception {
        String roomId = groupRoom("bob");
        RoomActivity room = openRoom(roomId);
        MessageListFragment list = room.messageListFragment();
        list.getMessageSendService().sendTextMessage("oops", null, null, null, null);
        await("the sent message", () -> {
            MessageRow row = rowWithBody(list.getMessageAdapter(), "oops");
            return row != null && row.getEvent().isSent();
        });
        String sentId = rowWithBody(list.getMessageAdapter(), "oops").getEvent().eventId;
        longPress(list, rowWithBody(list.getMessageAdapter(), "oops"));
        android.view.MenuItem redact = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.redact_message);
        assertTrue(redact.isVisible());
        org.robolectric.Shadows.shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(redact);
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        click(confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        await("the row gone", () -> list.getMessageAdapter().getRows().stream().noneMatch(row -> sentId.equals(row.getEvent().eventId)));
        await("the redaction at the server", () -> {
            try {
                return matrix("bob", "GET", "/rooms/" + roomId + "/messages?dir=b&limit=5", null).toString().contains("m.room.redaction");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Scrolled up to the top, the list fetches the older messages the sync left out and shows them above. */
    @Test
    public void scrollingToTheTopFetchesOlderMessages() throws Exception {
        String roomId = groupRoom("bob");
        for (int i = 1; i <= 45; i++) say("bob", roomId, "m" + i);
        RoomActivity room = openRoom(roomId);
        MessageListFragment list = room.messageListFragment();
        MessagesListAdapter rows = list.getMessageAdapter();
        await("the newest message", () -> rowWithBody(rows, "m45") != null);
        assertNull(rowWithBody(rows, "m1"));
        for (int page = 0; page < 3 && rowWithBody(rows, "m1") == null; page++) {
            int before = rows.getItemCount();
            list.getMessageListView().scrollToPosition(1);
            idle(100);
            list.getMessageListView().scrollBy(0, -10000);
            await("an older page", () -> rows.getItemCount() > before);
        }
        assertNotNull(rowWithBody(rows, "m1"));
        assertTrue(rows.indexOfRow(rowWithBody(rows, "m1")) < rows.indexOfRow(rowWithBody(rows, "m2")));
        assertTrue(rows.indexOfRow(rowWithBody(rows, "m44")) < rows.indexOfRow(rowWithBody(rows, "m45")));
    }

    /** From a message's long-press menu: the task and the notice screens open with the message's text (the to-do entry is off in the code). */
    @Test
    public void aTaskAndANoticeAreMadeFromAMessage() throws Exception {
        String roomId = groupRoom("bob");
        say("bob", roomId, "call the supplier");
        RoomActivity room = openRoom(roomId);
        MessageListFragment list = room.messageListFragment();
        await("the message", () -> rowWithBody(list.getMessageAdapter(), "call the supplier") != null);
        int[] items = {R.id.task, R.id.notice};
        Class<?>[] screens = {com.syvonix.finowork.task.TaskCreateActivity.class, com.syvonix.finowork.notice.NoticeCreateActivity.class};
        for (int i = 0; i < items.length; i++) {
            longPress(list, rowWithBody(list.getMessageAdapter(), "call the supplier"));
            android.view.MenuItem item = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(items[i]);
            assertTrue(item.isVisible());
            org.robolectric.Shadows.shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(item);
            android.content.Intent screen = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
            assertNotNull(screen);
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            assertEquals("call the supplier", screen.getStringExtra("content"));
        }
    }

    private static void longPress(MessageListFragment list, MessageRow row) {
        View content = shown(list, row).findViewById(R.id.msg_body);
        assertTrue(content.performLongClick());
        idle(100);
    }

    /** The row's view, scrolled to and laid out. */
    private static View shown(MessageListFragment list, MessageRow row) {
        int position = list.getMessageAdapter().indexOfRow(row);
        list.getMessageListView().scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder holder = list.getMessageListView().findViewHolderForAdapterPosition(position);
        assertNotNull("no row view", holder);
        return holder.itemView;
    }

    private static MessageRow rowWithBody(MessagesListAdapter adapter, String body) {
        for (MessageRow row : adapter.getRows()) {
            JsonObject content = row.getEvent().getContentAsJsonObject();
            if (Event.EVENT_TYPE_MESSAGE.equals(row.getEvent().type) && content != null && content.has("body")
                    && body.equals(content.get("body").getAsString())) return row;
        }
        return null;
    }

    private RoomActivity openRoom(String roomId) throws Exception {
        if (app == null) loggedIn("alice", "alice-pass");
        await("alice's room", () -> ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getDataHandler().getRoom(roomId, false) != null);
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(app);
        return Robolectric.buildActivity(RoomActivity.class, started(RoomActivity.class)).setup().get();
    }

    private void say(String user, String roomId, String text) throws Exception {
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "m.text");
        content.addProperty("body", text);
        matrix(user, "PUT", "/rooms/" + roomId + "/send/m.room.message/t" + System.nanoTime(), content);
    }

}
