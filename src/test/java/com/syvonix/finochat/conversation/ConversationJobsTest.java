package com.syvonix.finochat.conversation;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.syvonix.finochat.conversation.adapter.ConversationAdapter;
import com.syvonix.finochat.conversation.model.BaseModel;
import com.syvonix.finochat.conversation.model.SummaryModel;
import com.syvonix.finochat.router.RouterMap;
import com.syvonix.finochat.repository.AppConfigManager;
import com.syvonix.finochat.services.ServiceFactory;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.conversation.view.ChannelListActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochatmessage.create.ui.ChannelIntroductionActivity;
import org.robolectric.RuntimeEnvironment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvonix.finochat.conversation.view.ConversationFragment;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.IChatRoomManager;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Arrays;
import java.util.HashSet;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat list, the home screen's first tab, against the stand-in homeserver. */
public class ConversationJobsTest extends AppStart {
    private static final Gson GSON = new Gson();
    private StaffHomeActivity home;

    String createRoom(String user, String name, String... invite) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        for (String i : invite) ids.add("@" + i + ":localhost");
        body.add("invite", ids);
        return matrix(user, "POST", "/createRoom", body).get("room_id").getAsString();
    }

    void say(String user, String roomId, String text) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("msgtype", "m.text");
        body.addProperty("body", text);
        matrix(user, "PUT", "/rooms/" + roomId + "/send/m.room.message/t" + System.nanoTime(), body);
    }

    @After
    public void forgetHostConfig() {
        AppConfigManager.INSTANCE.setConfig(null);
    }

    /** The home's first tab, with alice logged in. */
    RecyclerView chatList() throws Exception {
        home = Robolectric.buildActivity(StaffHomeActivity.class).setup().get();
        Fragment first = home.getSupportFragmentManager().getFragments().get(0);
        assertTrue(first instanceof ConversationFragment);
        RecyclerView list = first.requireView().findViewById(R.id.rvConversation);
        await("the chat list", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** The rows' names and unread counts ("name" or "name (n)"), top to bottom. */
    static List<String> rows(RecyclerView list) {
        return rows(list, true);
    }

    static List<String> rows(RecyclerView list, boolean read) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        if (!read) return rows;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView unread = row.findViewById(R.id.tvUnread);
            String name = ((TextView) row.findViewById(R.id.tvName)).getText().toString();
            rows.add(unread != null && unread.getVisibility() == View.VISIBLE ? name + " (" + unread.getText() + ")" : name);
        }
        return rows;
    }

    /** A list with an invitation (shown in the list as the host's config allows), a favourite, an archived room and a custom row. */
    RecyclerView seededList() throws Exception {
        createRoom("bob", "Bob's invitation", "alice");
        String favourite = createRoom("alice", "Favourite");
        matrix("alice", "PUT", "/user/@alice:localhost/rooms/" + favourite + "/tags/m.favourite", new JsonObject());
        String archived = createRoom("alice", "Archived");
        JsonObject archive = new JsonObject();
        archive.addProperty("archive", true);
        matrix("alice", "PUT", "/rooms/" + archived + "/state/m.room.archive/", archive);
        createRoom("alice", "Quiet");
        loggedIn("alice", "alice-pass");
        // As a host sets it: on the config in force now and on the one the server's answer puts in
        // its place. That answer may come at any time after the start, also after the list's first
        // load read the config on another thread, which then left the invitation out for good.
        FinoChatClient.getInstance().config(config -> {
            config.contact.newChat = false;
            config.conversation.hideInviteRoom = false;
            return kotlin.Unit.INSTANCE;
        });
        IChatRoomManager.CustomSummary custom = new IChatRoomManager.CustomSummary();
        custom.setTitle("Host row");
        FinoChatClient.getInstance().chatRoomManager().setCustomSummaries(new ArrayList<>(Collections.singletonList(custom)), true);
        RecyclerView list = chatList();
        await("the invitation", () -> rows(list).contains("Bob's invitation"));
        return list;
    }

    @Test
    public void listsInvitationsFavouritesTheRestAndCustomRowsAndANewMessageMovesItsRoomUp() throws Exception {
        RecyclerView list = seededList();
        // The seed's two rooms have their last messages at the same time: either may come first.
        assertEquals(Arrays.asList("Host row", "Bob's invitation", "Favourite", "Quiet"), rows(list).subList(0, 4));
        assertEquals(new HashSet<>(Arrays.asList("Bob (1)", "General (1)")), new HashSet<>(rows(list).subList(4, 6)));

        say("bob", generalId(), "News for everyone");
        await("General moved up", () -> rows(list).indexOf("General (2)") == 3);
        assertEquals(Arrays.asList("Host row", "Bob's invitation", "Favourite", "General (2)", "Quiet", "Bob (1)"), rows(list));

        // A tap opens the room's route with its id.
        String quiet = summaryAt(list, 4).getRoomId();
        routeToPlainActivity(RouterMap.ROOM_ROOM_ACTIVITY);
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        await("the room screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(quiet, room.getStringExtra(RouterMap.ROOM_ROOM_ACTIVITY_ROOM_ID));
    }

    @Test
    public void thePopupMenuFavouritesUnfavouritesAndDeletesAChat() throws Exception {
        RecyclerView list = seededList();
        menu(list, "Quiet", R.id.rl_favourite_chat);
        await("Quiet a favourite", () -> ((SummaryModel) model(list, rows(list).indexOf("Quiet"))).isFavourite());
        assertEquals(Arrays.asList("Host row", "Bob's invitation", "Quiet", "Favourite"), rows(list).subList(0, 4));
        menu(list, "Quiet", R.id.rl_favourite_chat);
        await("Quiet back among the rest", () -> !((SummaryModel) model(list, rows(list).indexOf("Quiet"))).isFavourite());
        assertEquals(Arrays.asList("Host row", "Bob's invitation", "Favourite", "Quiet"), rows(list).subList(0, 4));
        int before = list.getAdapter().getItemCount();
        menu(list, "Quiet", R.id.rl_delete_chat);
        await("Quiet deleted", () -> !rows(list).contains("Quiet"));
        assertEquals(before - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void pendingInvitationsAreAcceptedOrRejected() throws Exception {
        String bobs = createRoom("bob", "Bob's invitation", "alice");
        String carols = createRoom("carol", "Carol's invitation", "alice");
        loggedIn("alice", "alice-pass");
        routeToPlainActivity(RouterMap.ROOM_ROOM_ACTIVITY);
        // As the contacts screen's "new chats" row opens it.
        FragmentContainerActivity.Companion.startRoute(app, RouterMap.CONVERSATION_INVITED_CONVERSATIONS_FRAGMENT, "新的会话", null);
        Activity screen = Robolectric.buildActivity(FragmentContainerActivity.class, started(FragmentContainerActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv);
        await("the invitations", () -> invites(list).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("Bob", "Carol")), new HashSet<>(invites(list)));
        // Both fresh: under the last three days' heading.
        assertEquals(app.getString(R.string.fino_conversation_last_three_days),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvCategory)).getText().toString());

        click(inviteRow(list, "Bob").findViewById(R.id.btnAccept));
        await("the room screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(bobs, shadowOf(app).getNextStartedActivity().getStringExtra(RouterMap.ROOM_ROOM_ACTIVITY_ROOM_ID));
        assertFalse(room(bobs).isInvited());
        await("the accepted invitation gone", () -> invites(list).equals(Collections.singletonList("Carol")));

        click(inviteRow(list, "Carol").findViewById(R.id.btnReject));
        await("no invitation left", () -> invites(list).isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvEmpty).getVisibility());
        assertTrue(room(carols) == null || !room(carols).isInvited());
    }

    @Test
    public void channelsListTheJoinedAndThePublicOnesNotYetJoinedWhichOpenAtTheirIntroduction() throws Exception {
        String joined = channel("alice", "Alice's channel", false);
        String open = channel("carol", "Carol's channel", true);
        JsonObject room = new JsonObject();
        room.addProperty("visibility", "public");
        room.addProperty("name", "Bob's public room");
        matrix("bob", "POST", "/createRoom", room);
        loggedIn("alice", "alice-pass");

        ARouter.getInstance().build(RouterMap.CONVERSATION_CHANNEL_LIST_ACTIVITY).navigation(app);
        Activity screen = Robolectric.buildActivity(ChannelListActivity.class, started(ChannelListActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvChannelList);
        await("the channels", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(joined, open), Arrays.asList(summaryAt(list, 0).getRoomId(), summaryAt(list, 1).getRoomId()));
        assertEquals(Arrays.asList("Alice's channel", "Carol's channel"), rows(list));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        await("the channel's introduction", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(open, started(ChannelIntroductionActivity.class).getStringExtra(RouterMap.ROOM_CHANNEL_INTRODUCTION_ACTIVITY_ROOM_ID));
    }

    /** A room made as a channel (its state says isChannel from the start), published in the directory or not. */
    private String channel(String user, String name, boolean published) throws Exception {
        JsonObject room = new JsonObject();
        room.addProperty("name", name);
        if (published) room.addProperty("visibility", "public");
        room.add("initial_state", GSON.toJsonTree(Collections.singletonList(Map.of("type", "m.room.channel", "state_key", "",
                "content", Collections.singletonMap("isChannel", true)))));
        return matrix(user, "POST", "/createRoom", room).get("room_id").getAsString();
    }

    /** The names on the invitation rows (the inviter, for a group), top to bottom. */
    private static List<String> invites(RecyclerView list) {
        rows(list, false);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (row.findViewById(R.id.btnAccept) != null) names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    private static View inviteRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (row.findViewById(R.id.btnAccept) != null && name.equals(((TextView) row.findViewById(R.id.tvName)).getText().toString())) return row;
        }
        throw new AssertionError("no invitation from " + name);
    }

    private static Room room(String id) {
        return ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore().getRoom(id);
    }

    /** Long-presses the row and taps the popup menu's item. */
    private void menu(RecyclerView list, String row, int item) {
        int i = rows(list).indexOf(row);
        list.findViewHolderForAdapterPosition(i).itemView.performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(item));
        assertFalse(popup.isShowing());
    }

    private static BaseModel model(RecyclerView list, int i) {
        try {
            Field items = ConversationAdapter.class.getDeclaredField("items");
            items.setAccessible(true);
            return ((List<BaseModel>) items.get(list.getAdapter())).get(i);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static RoomSummary summaryAt(RecyclerView list, int i) {
        return ((SummaryModel) model(list, i)).getSummary();
    }

    private String generalId() {
        for (RoomSummary s : ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore().getSummaries()) {
            if ("General".equals(ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler().getRoom(s.getRoomId()).getState().name)) return s.getRoomId();
        }
        throw new AssertionError("no General");
    }

    /**
     * The room screen is another part's: its route leads to a plain activity here, so the test
     * sees the intent the app starts.
     */
    @SuppressWarnings("unchecked")
    static void routeToPlainActivity(String path) throws Exception {
        Field routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes");
        routes.setAccessible(true);
        ((Map<String, RouteMeta>) routes.get(null)).put(path, RouteMeta.build(RouteType.ACTIVITY, Activity.class, path,
                path.split("/")[1], -1, Integer.MIN_VALUE));
    }
}
