// The search jobs from the app's start: the route /finosearch/searchActivity opens the global
// search, which asks the stand-in's platform/search (every kind, or one), the applet service and
// the local stores; each kind of result opens what the app opens. Screens of other parts that are
// not in the build yet are reached through their routes: the test gives those paths a probe.
package com.syvonix.finochat.finosearch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.finosearch.category.SearchViewModel;
import com.syvonix.finochat.finosearch.model.AppletSearchResult;
import com.syvonix.finochat.finosearch.model.BaseSearchResult;
import com.syvonix.finochat.finosearch.model.ChannelSearchResult;
import com.syvonix.finochat.finosearch.model.ContactSearchResult;
import com.syvonix.finochat.finosearch.model.KnowledgeResult;
import com.syvonix.finochat.finosearch.model.ShareDiskSearchResult;
import com.syvonix.finochat.finosearch.model.TagSearchResult;
import com.syvonix.finochat.finosearch.model.ConversationSearchResult;
import com.syvonix.finochat.finosearch.model.MessageSearchResult;
import com.syvonix.finochat.finosearch.model.MoreCatalog;
import com.syvonix.finochat.finosearch.model.NetdiskSearchResult;
import com.syvonix.finochat.model.db.SpaceFile;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.finosearch.ui.SearchActivity;
import com.syvonix.finochat.finosearch.ui.SearchMessagesActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finochatapp.AppStart;

import org.gallarel.androidsdk.MXSession;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobsTest extends AppStart {
    /** Stands for a screen of another part, reached through its route. */
    public static class Probe extends Activity {
    }

    private SearchActivity search;
    private SearchViewModel model;

    /** The global search as the staff home's search entry opens it (the chat UI manager's startSearch). */
    private void openSearchFromTheHome() {
        StaffHomeActivity home = Robolectric.buildActivity(StaffHomeActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home itself started
        }
        FinoChatClient.getInstance().chatUIManager().startSearch(home);
        show(started(SearchActivity.class));
    }

    private void openSearch() {
        ARouter.getInstance().build("/finosearch/searchActivity").navigation(app);
        show(started(SearchActivity.class));
    }

    private void show(Intent intent) {
        search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        model = search.obtainViewModel();
    }

    /** Types the keyword into the search field (as a user does) and waits for the results. */
    private List<BaseSearchResult> type(String keyword) {
        List<BaseSearchResult> before = model.getController().getResultList().getValue();
        ((EditText) search.findViewById(R.id.edt_search)).setText(keyword);
        await("the search for " + keyword, () -> model.getController().getResultList().getValue() != before
                && Boolean.FALSE.equals(model.getController().isLoading().getValue()));
        return model.getController().getResultList().getValue();
    }

    private List<BaseSearchResult> results() {
        await("the search", () -> Boolean.FALSE.equals(model.getController().isLoading().getValue()));
        return model.getController().getResultList().getValue();
    }

    private static <T> List<T> of(List<BaseSearchResult> results, Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (BaseSearchResult r : results) if (cls.isInstance(r)) out.add(cls.cast(r));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static void probe(String path) throws Exception {
        Field routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes");
        routes.setAccessible(true);
        String group = path.substring(1, path.indexOf('/', 1));
        ((Map<String, RouteMeta>) routes.get(null)).put(path, RouteMeta.build(RouteType.ACTIVITY, Probe.class, path, group, -1, Integer.MIN_VALUE));
    }

    /** Clicks the row of the given result in the result list. */
    private void open(BaseSearchResult result) {
        RecyclerView list = search.findViewById(R.id.rv_search_result);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        int position = model.getController().getResultList().getValue().indexOf(result);
        click(list.findViewHolderForAdapterPosition(position).itemView);
        idle(100);
    }

    /** bob's published channel, made at the stand-in homeserver as the app's channel creation would. */
    private void bobsChannel(String name) throws Exception {
        String login = send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"bob\",\"password\":\"bob-pass\"}");
        String token = login.replaceAll("(?s).*\"access_token\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        send("POST", "/_matrix/client/r0/createRoom", token, "{\"name\":\"" + name + "\",\"visibility\":\"public\",\"preset\":\"public_chat\","
                + "\"creation_content\":{\"isChannel\":true}}");
    }

    @Test
    public void searchesEverythingAtTheServerAndTheLocalStores() throws Exception {
        loggedIn("alice", "alice-pass");
        openSearchFromTheHome();

        List<BaseSearchResult> results = type("alice");

        // platform/search type 0: the contact and the message of the direct chat that name alice
        assertEquals("@alice:localhost", of(results, ContactSearchResult.class).get(0).getUserId());
        MessageSearchResult message = of(results, MessageSearchResult.class).get(0);
        assertEquals("Hi Alice, lunch today?", message.getDescription());
        assertEquals("onSearchAll", model.getController().getPageState().getValue());

        // the local group chats come first
        results = type("general");
        assertEquals("General", of(results, ConversationSearchResult.class).get(0).getSummary().getRoomName());
    }

    @Test
    public void searchesEachCategory() throws Exception {
        bobsChannel("Market news");
        loggedIn("alice", "alice-pass");
        openSearch();
        type("market");

        search.onSearchSpecificMultiTypes("channel");
        ChannelSearchResult channel = of(results(), ChannelSearchResult.class).get(0);
        assertEquals("Market news", channel.getName());
        assertFalse(channel.getJoined());

        type("bob");
        search.onSearchSpecificMultiTypes("contact");
        assertEquals("@bob:localhost", of(results(), ContactSearchResult.class).get(0).getUserId());
        search.onSearchSpecificMultiTypes("message");
        assertTrue(of(results(), MessageSearchResult.class).isEmpty());
        // nothing of the kind: the empty hint names the keyword
        for (String kind : new String[]{"knowledge_base", "shareDisk", "netdisk", "applet", "chat"}) {
            search.onSearchSpecificMultiTypes(kind);
            assertTrue(kind, results().isEmpty());
            assertTrue(kind, ((TextView) search.findViewById(R.id.tv_empty)).getText().toString().contains("bob"));
        }
    }

    @Test
    public void showsThreeOfAKindAtFirstAndTheirMoreEntryOpensTheWholeKind() throws Exception {
        for (int i = 1; i <= 4; i++) bobsChannel("Market " + i);
        loggedIn("alice", "alice-pass");
        openSearch();

        List<BaseSearchResult> all = type("market");
        assertEquals(3, of(all, ChannelSearchResult.class).size());
        MoreCatalog more = of(all, MoreCatalog.class).get(0);
        assertEquals("channel", more.getFilterType());

        open(more);
        assertEquals(4, of(results(), ChannelSearchResult.class).size());
        assertTrue(of(model.getController().getResultList().getValue(), MoreCatalog.class).isEmpty());
        assertEquals("channel", model.getScope());
    }

    @Test
    public void refusesEmptyInput() throws Exception {
        loggedIn("alice", "alice-pass");
        openSearch();
        type("alice");

        // cleared: the typed stream drops it; chosen as a category, the search shows nothing and no hint
        ((EditText) search.findViewById(R.id.edt_search)).setText("");
        search.onSearchSpecificMultiTypes("contact");
        assertTrue(results().isEmpty());
        assertEquals(Boolean.FALSE, model.getController().isEmpty().getValue());

        // only spaces, then a kind tab: platform/search gets them and finds nothing
        ((EditText) search.findViewById(R.id.edt_search)).setText("   ");
        for (String kind : new String[]{"message", "none"}) {
            search.onSearchSpecificMultiTypes(kind);
            assertTrue(kind, results().isEmpty());
        }
    }

    @Test
    public void opensEachKindOfResult() throws Exception {
        bobsChannel("Market news");
        loggedIn("alice", "alice-pass");
        openSearch();
        probe("/finoroom/roomActivity");
        probe("/finoroom/channelIntroductionActivity");

        ConversationSearchResult chat = of(type("general"), ConversationSearchResult.class).get(0);
        open(chat);
        Intent room = started(Probe.class);
        assertEquals(chat.getSummary().getRoomId(), room.getStringExtra("roomId"));

        // one matching message: the room at that message
        MessageSearchResult message = of(type("lunch"), MessageSearchResult.class).get(0);
        open(message);
        Intent atEvent = started(Probe.class);
        assertEquals(message.getRoomId(), atEvent.getStringExtra("roomId"));
        assertEquals(message.getEventId(), atEvent.getStringExtra("eventId"));

        type("market");
        search.onSearchSpecificMultiTypes("channel");
        ChannelSearchResult channel = of(results(), ChannelSearchResult.class).get(0);
        open(channel);
        assertEquals(channel.getRoomId(), started(Probe.class).getStringExtra("roomId"));

        // a file of alice's net disk, as the net disk keeps it in the local store: its detail
        probe("/finonetdisk/spacedetail");
        DbService.getDaoSession().getSpaceFileDao().insert(new SpaceFile("nd1", 1, "@alice:localhost", "m.file",
                "{\"msgtype\":\"m.file\",\"body\":\"budget.pdf\",\"info\":{\"size\":2048}}", "@alice:localhost",
                "@alice:localhost", false, true, 1000L, "private", "@alice:localhost", null, "budget.pdf", "budget.pdf", "b",
                new ArrayList<>(), null));
        type("budget");
        search.onSearchSpecificMultiTypes("netdisk");
        open(of(results(), NetdiskSearchResult.class).get(0));
        com.syvonix.finochat.model.space.SpaceFile file = started(Probe.class).getParcelableExtra("EXTRA_DATA_OBJ");
        assertEquals("nd1", file.getNetdiskID());

    }

    /** A net disk result showing a picture, its holder then bound to an entry with none, shows none. */
    @Test
    public void aNetdiskRowWithoutAPictureDropsThePictureItsRecycledHolderShowed() throws Exception {
        loggedIn("alice", "alice-pass");
        openSearch();
        DbService.getDaoSession().getSpaceFileDao().insert(new SpaceFile("nd1", 1, "@alice:localhost", "m.file",
                "{\"msgtype\":\"m.file\",\"body\":\"budget.pdf\",\"info\":{\"size\":2048}}", "@alice:localhost",
                "@alice:localhost", false, true, 1000L, "private", "@alice:localhost", null, "budget.pdf", "budget.pdf", "b",
                new ArrayList<>(), null));
        DbService.getDaoSession().getSpaceFileDao().insert(new SpaceFile("nd2", 2, "@alice:localhost", "m.businesscard",
                "{\"msgtype\":\"m.businesscard\",\"body\":\"Bob\"}", "@alice:localhost",
                "@alice:localhost", false, true, 2000L, "private", "@alice:localhost", null, "budget card", "budget card", "bc",
                new ArrayList<>(), null));
        type("budget");
        search.onSearchSpecificMultiTypes("netdisk");
        List<BaseSearchResult> all = results();
        List<NetdiskSearchResult> files = of(all, NetdiskSearchResult.class);
        int first = "m.file".equals(files.get(0).getSpaceFile().getType()) ? 0 : 1;
        int file = all.indexOf(files.get(first));
        int card = all.indexOf(files.get(1 - first));
        RecyclerView list = search.findViewById(R.id.rv_search_result);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(file);
        ImageView image = holder.itemView.findViewById(R.id.ivImage);
        await("the file's icon", () -> image.getDrawable() != null);
        // The list scrolls and hands the file row's holder to the card row.
        list.getAdapter().bindViewHolder(holder, card);
        assertNull(image.getDrawable());
    }

    /** An applet of the store found by name opens in the applet runtime (behind its licence: the test holds it). */
    @Test
    public void anAppletFoundOpensInTheAppletRuntime() throws Exception {
        loggedIn("alice", "alice-pass");
        Field licensed = com.syvonix.lib.applet.client.FinAppClient.class.getDeclaredField("isLicensed");
        licensed.setAccessible(true);
        licensed.set(null, true);
        try {
            Field daoSession = com.syvonix.lib.applet.db.DbManager.class.getDeclaredField("daoSession");
            daoSession.setAccessible(true);
            daoSession.set(null, null);
            com.syvonix.lib.applet.ipc.FinAppAIDLService aidl = Robolectric.setupService(com.syvonix.lib.applet.ipc.FinAppAIDLService.class);
            String pkg = app.getPackageName();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setPackage(pkg).setAction(pkg + ".action.APP_AIDL_SERVER"),
                    new android.content.ComponentName(app, com.syvonix.lib.applet.ipc.FinAppAIDLService.class), aidl.onBind(null));
            ARouter.getInstance().navigation(com.syvonix.finoapplet.finoappletapi.AppletService.class).initFinApplet(app, false, false);
            await("the runtime", () -> com.syvonix.lib.applet.client.FinAppClient.INSTANCE.getInitSuccess$finapplet_release()
                    && com.syvonix.lib.applet.utils.StorageUtil.isFrameworkInstalled(app));
            openSearch();
            type("notes");
            search.onSearchSpecificMultiTypes("applet");
            AppletSearchResult notes = of(results(), AppletSearchResult.class).get(0);
            assertEquals("app-notes", notes.getId());
            while (shadowOf(app).getNextStartedActivity() != null) {
                // what the search itself started
            }
            open(notes);
            await("the applet's splash", () -> shadowOf(app).peekNextStartedActivity() != null);
            Intent splash = shadowOf(app).getNextStartedActivity();
            assertEquals(com.syvonix.lib.applet.main.FinAppSplashActivity.AppSplash0.class.getName(), splash.getComponent().getClassName());
        } finally {
            licensed.set(null, false);
        }
    }

    /** The seed's knowledge page and shared-disk file found by their words open the page and the file's detail. */
    @Test
    public void aKnowledgePageAndASharedDiskFileFoundOpen() throws Exception {
        loggedIn("alice", "alice-pass");
        com.syvonix.finochat.sdk.AppConfig.Search config = ServiceFactory.getInstance().getOptions().appConfig.search;
        config.searchShareNetdisk = true;
        try {
            openSearch();
            type("account");
            search.onSearchSpecificMultiTypes("knowledge_base");
            KnowledgeResult page = of(results(), KnowledgeResult.class).get(0);
            assertEquals("Opening an account", page.getTitle());
            open(page);
            assertEquals("/knowledge/opening-an-account.html",
                    started(com.syvonix.finochat.modules.common.WebViewActivity.class).getStringExtra("EXTRA_URL"));

            type("report");
            search.onSearchSpecificMultiTypes("shareDisk");
            ShareDiskSearchResult file = of(results(), ShareDiskSearchResult.class).get(0);
            open(file);
            assertEquals("sd1", started(com.syvonix.finochat.netdisk.shareddisk.SharedDetailActivity.class).getStringExtra("EXTRA_NETDISK_ID"));
        } finally {
            config.searchShareNetdisk = false;
        }
    }

    /** A stranger that the caller's own tag names is invited from the result (fed/friendship/invite); the new chat opens once they join. */
    @Test
    public void aStrangerFoundByTagIsInvitedAndTheirChatOpens() throws Exception {
        loggedIn("alice", "alice-pass");
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        send("POST", "/api/v1/tags", session.getCredentials().accessToken,
                "{\"fcid\":\"@alice:localhost\",\"tag\":\"Prospects\",\"toFcid\":[\"@carol:localhost\"]}");
        openSearch();
        probe("/finoroom/roomActivity");
        TagSearchResult carol = of(type("prospect"), TagSearchResult.class).get(0);
        assertEquals("@carol:localhost", carol.getUserId());
        open(carol);
        // the friend's chat is direct: it opens once carol has taken the invitation
        String[] invited = new String[1];
        await("carol's invitation", () -> {
            for (org.gallarel.androidsdk.data.Room room : session.getDataHandler().getStore().getRooms()) {
                org.gallarel.androidsdk.rest.model.RoomMember member = room.getState().getMember("@carol:localhost");
                if (member != null && "invite".equals(member.membership)) invited[0] = room.getRoomId();
            }
            return invited[0] != null;
        });
        String roomId = invited[0];
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        matrix("carol", "POST", "/rooms/" + roomId + "/join", new com.google.gson.JsonObject());
        await("the new chat", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(roomId, started(Probe.class).getStringExtra("roomId"));
    }

    @Test
    public void searchesTheMessagesOfOneRoomPaged() throws Exception {
        loggedIn("alice", "alice-pass");
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        String roomId = null;
        for (org.gallarel.androidsdk.data.Room r : session.getDataHandler().getStore().getRooms()) {
            if ("General".equals(r.getState().name)) roomId = r.getRoomId();
        }
        for (int i = 0; i < 25; i++) {
            send("PUT", "/_matrix/client/r0/rooms/" + roomId + "/send/m.room.message/t" + i, session.getCredentials().accessToken,
                    "{\"msgtype\":\"m.text\",\"body\":\"report " + i + "\"}");
        }
        openSearch();
        // several matching messages in one room: the search inside that room
        MessageSearchResult message = of(type("report"), MessageSearchResult.class).get(0);
        assertEquals(25, message.getCount());
        open(message);
        SearchMessagesActivity screen = Robolectric.buildActivity(SearchMessagesActivity.class, started(SearchMessagesActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        await("the first page", () -> list.getAdapter().getItemCount() > 0);
        int first = list.getAdapter().getItemCount();
        assertEquals(20, first);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        list.scrollBy(0, 100);
        await("the next page", () -> list.getAdapter().getItemCount() > first);
    }
}
