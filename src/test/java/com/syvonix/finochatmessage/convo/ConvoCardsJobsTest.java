package com.syvonix.finochatmessage.convo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.MessageListFragment;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import org.gallarel.androidsdk.adapters.MessageRow;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Interactive cards ("fc.convo.ui" messages) in the room: they render as buttons, and each button's action acts. */
public class ConvoCardsJobsTest extends AppStart {

    @Test
    public void aCardsButtonsSendTextReplyFillACommandAndOpenAUrl() throws Exception {
        String roomId = groupRoom("bob");
        JsonObject card = JsonParser.parseString("{\"msgtype\":\"fc.convo.ui\",\"body\":\"card\",\"msgid\":\"m1\",\"version\":\"1\","
                + "\"receivers\":[],\"layout\":{\"type\":\"table\",\"display\":{\"type\":\"inplace\"},\"params\":{\"text\":\"Pick one\","
                + "\"widgets\":[[{\"type\":\"button\",\"title\":\"Yes\",\"params\":{\"action\":\"reply\",\"value\":\"y\",\"hide\":false}},"
                + "{\"type\":\"button\",\"title\":\"Say hi\",\"params\":{\"action\":\"sendtext\",\"value\":\"hi there\"}}],"
                + "[{\"type\":\"button\",\"title\":\"Help\",\"params\":{\"action\":\"command\",\"value\":\"help\",\"payload\":[\"a\"]}},"
                + "{\"type\":\"button\",\"title\":\"Site\",\"params\":{\"action\":\"openurl\",\"value\":\"https://example.org/\"}}]]}}}")
                .getAsJsonObject();
        RoomActivity room = roomWithCard(roomId, card);
        MessageListFragment list = room.messageListFragment();
        View[] row = new View[1];
        await("the card's row", () -> (row[0] = cardRow(list)) != null);

        click(button(row[0], "Say hi"));
        await("the text at the server", () -> lastOf(roomId, "m.text") != null);
        assertEquals("hi there", lastOf(roomId, "m.text").get("body").getAsString());

        click(button(row[0], "Yes"));
        await("the reply at the server", () -> lastOf(roomId, "fc.convo.reply") != null);
        JsonObject reply = lastOf(roomId, "fc.convo.reply");
        assertEquals("m1", reply.get("msgid").getAsString());
        assertEquals("Yes", reply.get("body").getAsString());
        assertEquals("y", reply.getAsJsonObject("reply").get("body").getAsString());
        assertEquals("Pick one", reply.getAsJsonObject("reply").get("node_id").getAsString());

        click(button(row[0], "Help"));
        EditText input = room.findViewById(R.id.et_chat);
        assertEquals("/help a", input.getText().toString());

        click(button(row[0], "Site"));
        android.content.Intent web = shadowOf(app).getNextStartedActivity();
        assertNotNull(web);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/", web.getStringExtra("EXTRA_URL"));
    }

    /** A "request" button calls its url with its data; a reply that asks for a person queues the customer for customer service. */
    @Test
    public void aCardsRequestButtonCallsItsUrlAndASwitchReplyQueuesForCustomerService() throws Exception {
        com.sun.net.httpserver.HttpServer hook = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        java.util.concurrent.BlockingQueue<String> calls = new java.util.concurrent.LinkedBlockingQueue<>();
        hook.createContext("/hook", x -> {
            calls.add(x.getRequestMethod() + " " + new String(x.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        hook.start();
        try {
            String roomId = groupRoom("bob");
            JsonObject card = JsonParser.parseString("{\"msgtype\":\"fc.convo.ui\",\"body\":\"card\",\"msgid\":\"m2\",\"version\":\"1\","
                    + "\"receivers\":[],\"layout\":{\"type\":\"table\",\"display\":{\"type\":\"inplace\"},\"params\":{\"text\":\"Need help?\","
                    + "\"widgets\":[[{\"type\":\"button\",\"title\":\"Ping\",\"params\":{\"action\":\"request\",\"method\":\"POST\","
                    + "\"url\":\"http://127.0.0.1:" + hook.getAddress().getPort() + "/hook\",\"data\":{\"k\":\"v\"}}},"
                    + "{\"type\":\"button\",\"title\":\"A person\",\"params\":{\"action\":\"reply\",\"value\":\"switchCustomerService\","
                    + "\"payload\":{\"question\":\"my fund\",\"questionType\":\"fund\"}}}]]}}}").getAsJsonObject();
            RoomActivity room = roomWithCard(roomId, card);
            View[] row = new View[1];
            await("the card's row", () -> (row[0] = cardRow(room.messageListFragment())) != null);

            click(button(row[0], "Ping"));
            assertEquals("POST {\"k\":\"v\"}", calls.poll(30, java.util.concurrent.TimeUnit.SECONDS));

            click(button(row[0], "A person"));
            String token = JsonParser.parseString(send("POST", "/_matrix/client/r0/login", null,
                    "{\"type\":\"m.login.password\",\"user\":\"alice\",\"password\":\"alice-pass\"}")).getAsJsonObject().get("access_token").getAsString();
            await("alice's open order for the room", () -> {
                try {
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(serverUrl()
                            + "/api/v1/swan/bot/dispatch/x/@alice:localhost/room?access_token=" + token).openConnection();
                    return c.getResponseCode() == 200 && new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains(roomId);
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            hook.stop(0);
        }
    }

    /** A "request" button that calls another server sends it none of the session's tokens. */
    @Test
    public void aCardsRequestToAnotherServerCarriesNoSessionToken() throws Exception {
        com.sun.net.httpserver.HttpServer hook = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        java.util.concurrent.BlockingQueue<String> calls = new java.util.concurrent.LinkedBlockingQueue<>();
        hook.createContext("/hook", x -> {
            calls.add(String.valueOf(x.getRequestURI().getRawQuery()));
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        hook.start();
        try {
            String roomId = groupRoom("bob");
            JsonObject card = JsonParser.parseString("{\"msgtype\":\"fc.convo.ui\",\"body\":\"card\",\"msgid\":\"m5\",\"version\":\"1\","
                    + "\"receivers\":[],\"layout\":{\"type\":\"table\",\"display\":{\"type\":\"inplace\"},\"params\":{\"text\":\"Vote\","
                    + "\"widgets\":[[{\"type\":\"button\",\"title\":\"Up\",\"params\":{\"action\":\"request\",\"method\":\"GET\","
                    + "\"url\":\"http://127.0.0.1:" + hook.getAddress().getPort() + "/hook?vote=up\"}}]]}}}").getAsJsonObject();
            RoomActivity room = roomWithCard(roomId, card);
            View[] row = new View[1];
            await("the card's row", () -> (row[0] = cardRow(room.messageListFragment())) != null);
            click(button(row[0], "Up"));
            assertEquals("vote=up", calls.poll(30, java.util.concurrent.TimeUnit.SECONDS));
        } finally {
            hook.stop(0);
        }
    }

    /** An item that links to another site opens that site's page as given, without the session's token. */
    @Test
    public void aCardsLinkToAnotherSiteOpensWithoutTheSessionToken() throws Exception {
        String roomId = groupRoom("bob");
        JsonObject card = JsonParser.parseString("{\"msgtype\":\"fc.convo.ui\",\"body\":\"card\",\"msgid\":\"m4\",\"version\":\"1\","
                + "\"receivers\":[],\"layout\":{\"type\":\"table\",\"display\":{\"type\":\"inplace\"},\"params\":{\"text\":\"Read\","
                + "\"widgets\":[[{\"type\":\"item\",\"title\":\"Guide\",\"params\":{\"action\":\"href\",\"href\":\"https://example.org/guide?id=7\"}}]]}}}")
                .getAsJsonObject();
        RoomActivity room = roomWithCard(roomId, card);
        View[] row = new View[1];
        await("the card's row", () -> (row[0] = cardRow(room.messageListFragment())) != null);
        click(find(row[0], "Guide"));
        android.content.Intent web = shadowOf(app).getNextStartedActivity();
        assertNotNull(web);
        assertEquals("https://example.org/guide?id=7", web.getStringExtra("EXTRA_URL"));
    }

    /** An item and a footer that have a title and no params show their titles. */
    @Test
    public void aCardsItemAndFooterWithOnlyATitleShow() throws Exception {
        String roomId = groupRoom("bob");
        JsonObject card = JsonParser.parseString("{\"msgtype\":\"fc.convo.ui\",\"body\":\"card\",\"msgid\":\"m3\",\"version\":\"1\","
                + "\"receivers\":[],\"layout\":{\"type\":\"table\",\"display\":{\"type\":\"inplace\"},\"params\":{\"text\":\"News\","
                + "\"widgets\":[[{\"type\":\"item\",\"title\":\"Pick\"}],[{\"type\":\"footer\",\"title\":\"More\"}]]}}}").getAsJsonObject();
        RoomActivity room = roomWithCard(roomId, card);
        View[] row = new View[1];
        await("the card's row", () -> (row[0] = cardRow(room.messageListFragment())) != null);
        assertNotNull(find(row[0], "Pick"));
        assertNotNull(find(row[0], "More"));
    }

    /** Bob sends the card; alice, logged in, opens the room. */
    private RoomActivity roomWithCard(String roomId, JsonObject card) throws Exception {
        matrix("bob", "PUT", "/rooms/" + roomId + "/send/m.room.message/t" + System.nanoTime(), card);
        loggedIn("alice", "alice-pass");
        await("alice's room", () -> ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getDataHandler().getRoom(roomId, false) != null);
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(app);
        return Robolectric.buildActivity(RoomActivity.class, started(RoomActivity.class)).setup().get();
    }

    /** The shown row of the card, laid out. */
    private static View cardRow(MessageListFragment list) {
        for (MessageRow r : list.getMessageAdapter().getRows()) {
            JsonObject content = r.getEvent().getContentAsJsonObject();
            if (content == null || !content.has("msgtype") || !"fc.convo.ui".equals(content.get("msgtype").getAsString())) continue;
            int position = list.getMessageAdapter().indexOfRow(r);
            list.getMessageListView().scrollToPosition(position);
            idle(100);
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.getMessageListView().findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }
        return null;
    }

    private static Button button(View row, String title) {
        TextView b = find(row, title);
        assertTrue("no button " + title, b instanceof Button);
        return (Button) b;
    }

    /** The first text view under v showing the title, or null. */
    private static TextView find(View v, String title) {
        if (v instanceof TextView && title.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView b = find(((ViewGroup) v).getChildAt(i), title);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** The room's newest message of the msgtype, as bob reads it, if any. */
    private JsonObject lastOf(String roomId, String msgtype) {
        try {
            for (JsonElement e : matrix("bob", "GET", "/rooms/" + roomId + "/messages?dir=b&limit=20", null).getAsJsonArray("chunk")) {
                JsonObject content = e.getAsJsonObject().getAsJsonObject("content");
                if (content != null && content.has("msgtype") && msgtype.equals(content.get("msgtype").getAsString())) return content;
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
