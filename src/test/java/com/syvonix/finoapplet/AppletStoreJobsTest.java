package com.syvonix.finoapplet;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finoapplet.finoappletapi.Applet;
import com.syvonix.finoapplet.finoappletapi.AppletService;
import com.syvonix.finoapplet.ui.AppletHelper;
import com.syvonix.finoapplet.view.AppletsSearchActivity;
import com.syvonix.finoapplet.view.MyAppletsActivity;
import com.syvonix.finoapplet.view.WebAppsActivity;
import com.syvonix.finoapplet.view.WebAppsSearchActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.router.FinoRouter;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.db.DbManager;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.ipc.FinAppAIDLService;
import com.syvonix.lib.applet.ipc.FinAppAidlRouter;
import com.syvonix.lib.applet.main.FinAppSplashActivity;
import com.syvonix.lib.applet.utils.StorageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Completable;
import io.reactivex.Single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The applet store's jobs as the app joins them: its AppletService from the app's start, the drawer panel, links. */
public class AppletStoreJobsTest extends AppStart {

    private static AppletService service() {
        return ARouter.getInstance().navigation(AppletService.class);
    }

    /** The value the Single gives, the main looper running meanwhile (some answers land there). */
    private static <T> T result(Single<T> single) {
        AtomicReference<Object> got = new AtomicReference<>();
        single.subscribe(got::set, got::set);
        await("the answer", () -> got.get() != null);
        if (got.get() instanceof Throwable) throw new AssertionError((Throwable) got.get());
        @SuppressWarnings("unchecked") T t = (T) got.get();
        return t;
    }

    private static void done(Completable completable) {
        assertEquals(Boolean.TRUE, result(completable.toSingleDefault(Boolean.TRUE)));
    }

    private static List<String> ids(List<Applet> applets) {
        List<String> ids = new ArrayList<>();
        for (Applet a : applets) ids.add(a.getAppId());
        return ids;
    }

    @Test
    public void appletsAreBrowsedFavouritedSearchedAndLogoutClearsThem() throws Exception {
        loggedIn("alice", "alice-pass");
        AppletService service = service();
        assertEquals(List.of("app-demo", "app-notes"), ids(result(service.getAllApplets())));
        assertTrue(result(service.getMyApplets()).isEmpty());

        done(service.addToMyApplets("app-notes"));
        assertEquals(List.of("app-notes"), ids(result(service.getMyApplets())));
        assertTrue(result(service.isMyApplet("app-notes")));
        assertEquals(List.of("app-notes"), ids(result(service.searchApplet("note"))));

        done(service.cancelAddToMyApplet("app-notes"));
        assertFalse(result(service.isMyApplet("app-notes")));
        assertTrue(result(service.getMyApplets()).isEmpty());

        done(service.addToMyApplets("app-demo"));
        await("the favourites cached", () -> AppletHelper.getApplets().size() == 1);
        FinoChatClient.getInstance().accountManager().logout();
        await("the applets cleared", () -> AppletHelper.getApplets().isEmpty());
    }

    private View drawer(boolean appletFeature) {
        licensed(f -> f.setApplet(appletFeature));
        try {
            DrawerLayout layout = new DrawerLayout(app);
            FrameLayout container = new FrameLayout(app);
            FinoChatClient.getInstance().chatUIManager().inflateAppsDrawerView(layout, container);
            return container.getChildAt(0);
        } finally {
            licence().handFeatureForTest(null);
        }
    }

    private static String firstName(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void theDrawerPanelListsTheInstalledStoreAppsWhereTheLicenceAllows() throws Exception {
        loggedIn("alice", "alice-pass");
        AppletService service = service();
        done(service.installApp("web-wiki"));
        done(service.installApp("bot-helper"));
        done(service.addToMyApplets("app-demo"));

        View panel = drawer(true);
        RecyclerView applets = panel.findViewById(R.id.rvApplets);
        RecyclerView webApps = panel.findViewById(R.id.rvWebApps);
        RecyclerView bots = panel.findViewById(R.id.rvBots);
        await("the three lists", () -> applets.getAdapter().getItemCount() == 1
                && webApps.getAdapter().getItemCount() == 1 && bots.getAdapter().getItemCount() == 1);
        assertEquals("Demo applet", firstName(applets));
        assertEquals("Team wiki", firstName(webApps));
        assertEquals("Helper bot", firstName(bots));

        // Uninstalled, the web app's list shows the "add" entry alone.
        done(service.uninstallApp("web-wiki"));
        View again = drawer(true);
        RecyclerView webAgain = again.findViewById(R.id.rvWebApps);
        await("the web apps", () -> webAgain.getAdapter().getItemCount() == 1);
        webAgain.measure(0, 0);
        webAgain.layout(0, 0, 1000, 1000);
        assertEquals(View.GONE, webAgain.getChildAt(0).findViewById(R.id.tv_name).getVisibility());

        assertEquals(View.GONE, drawer(false).findViewById(R.id.rlApplets).getVisibility());
    }

    @Test
    public void theDrawersAddEntryOpensTheAppletsWithTheFavouritesAndAll() throws Exception {
        loggedIn("alice", "alice-pass");
        RecyclerView applets = drawer(true).findViewById(R.id.rvApplets);
        await("the applets", () -> applets.getAdapter().getItemCount() == 1);
        done(service().addToMyApplets("app-notes"));
        applets.measure(0, 0);
        applets.layout(0, 0, 1000, 1000);
        click(applets.getChildAt(0));
        com.syvonix.finoapplet.view.AppletsActivity screen = Robolectric.buildActivity(
                com.syvonix.finoapplet.view.AppletsActivity.class, started(com.syvonix.finoapplet.view.AppletsActivity.class)).setup().get();
        RecyclerView mine = screen.findViewById(R.id.rvMyApplets);
        RecyclerView all = screen.findViewById(R.id.rvAllApplets);
        await("the sections", () -> all.getAdapter().getItemCount() == 2);
        assertEquals(1, mine.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.rvUsedApplets).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dividerMyApplets).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dividerAllApplets).getVisibility());
        assertEquals("Notes", firstName(mine));
    }

    @Test
    public void myAppletsListsTheFavourites() throws Exception {
        loggedIn("alice", "alice-pass");
        done(service().addToMyApplets("app-demo"));
        ARouter.getInstance().build("/finoapplet/myAppletsActivity").navigation(app);
        MyAppletsActivity screen = Robolectric.buildActivity(MyAppletsActivity.class, started(MyAppletsActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvApplets);
        await("the favourites", () -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Demo applet", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.rlEmpty).getVisibility());
    }

    @Test
    public void webAppsAreListedAndOneMadeForAComputerAsksFirst() throws Exception {
        loggedIn("alice", "alice-pass");
        done(service().installApp("web-wiki"));
        ARouter.getInstance().build("/finoapplet/webAppsActivity").navigation(app);
        WebAppsActivity screen = Robolectric.buildActivity(WebAppsActivity.class, started(WebAppsActivity.class)).setup().get();
        RecyclerView mine = screen.findViewById(R.id.rvMyWebApps);
        RecyclerView all = screen.findViewById(R.id.rvAllWebApps);
        await("the web apps", () -> all.getAdapter().getItemCount() == 2 && mine.getAdapter().getItemCount() == 1);
        assertEquals("Team wiki", firstName(mine));

        click(all.getChildAt(1));
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.fino_applet_remind_to_start_web_app_with_pc), shadowOf(ask).getMessage().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());
        click(ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals("/reports/index.html", started(WebViewActivity.class).getStringExtra("EXTRA_URL"));

        click(mine.getChildAt(0));
        assertEquals("/wiki/index.html", started(WebViewActivity.class).getStringExtra("EXTRA_URL"));
        assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The runtime behind its licence gate: the test holds the licence (no key passes it), the device binds the runtime's service. */
    private void licensedRuntime() throws Exception {
        Field licensed = FinAppClient.class.getDeclaredField("isLicensed");
        licensed.setAccessible(true);
        licensed.set(null, true);
        Field daoSession = DbManager.class.getDeclaredField("daoSession");
        daoSession.setAccessible(true);
        daoSession.set(null, null);
        FinAppAIDLService aidl = Robolectric.setupService(FinAppAIDLService.class);
        String pkg = app.getPackageName();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setPackage(pkg).setAction(pkg + ".action.APP_AIDL_SERVER"),
                new ComponentName(app, FinAppAIDLService.class), aidl.onBind(null));
        service().initFinApplet(app, false, false);
        await("the runtime", () -> FinAppClient.INSTANCE.getInitSuccess$finapplet_release() && StorageUtil.isFrameworkInstalled(app));
    }

    @Test
    public void aLinkOpensTheAppletAtItsPathWithItsQuery() throws Exception {
        loggedIn("alice", "alice-pass");
        licensedRuntime();
        FinoRouter.INSTANCE.navigate(app, "finapplet://applet/appid/app-notes?path=pages/list.html&query=tab%3D2", null);
        await("the applet's splash", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FinAppSplashActivity.AppSplash0.class.getName(), intent.getComponent().getClassName());
        FinAppSplashActivity splash = Robolectric.buildActivity(FinAppSplashActivity.AppSplash0.class, intent).setup().get();
        await("the applet's home", () -> splash.isFinishing());
        String info = shadowOf(app).getNextStartedActivity().getStringExtra("finAppInfo");
        assertTrue(info, info.contains("\"appId\":\"app-notes\"") && info.contains("\"pageURL\":\"pages/list.html\"")
                && info.contains("\"launchParams\":\"tab"));
    }

    @Test
    public void theAppletSearchShowsTheUsedAppletsFirstAndKeepsItsHistory() throws Exception {
        loggedIn("alice", "alice-pass");
        licensedRuntime();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        FinoRouter.INSTANCE.navigate(app, "finapplet://applet/appid/app-notes?path=index.html", null);
        await("the applet's splash", () -> shadowOf(app).peekNextStartedActivity() != null);
        FinAppSplashActivity splash = Robolectric.buildActivity(FinAppSplashActivity.AppSplash0.class, started(FinAppSplashActivity.AppSplash0.class)).setup().get();
        await("the applet's home", splash::isFinishing);
        Robolectric.buildActivity(com.syvonix.lib.applet.main.FinAppHomeActivity.AppHome0.class, shadowOf(app).getNextStartedActivity()).setup();
        await("the applet used", () -> !service().getUsedApplets().isEmpty());
        while (shadowOf(app).getNextStartedActivity() != null) ;

        ARouter.getInstance().build("/finoapplet/appletsSearchActivity").navigation(app);
        AppletsSearchActivity screen = Robolectric.buildActivity(AppletsSearchActivity.class, started(AppletsSearchActivity.class)).setup().get();
        android.widget.EditText box = screen.findViewById(R.id.edt_search);
        RecyclerView used = screen.findViewById(R.id.rv_used_applets_temp_search_result);
        RecyclerView store = screen.findViewById(R.id.rv_all_applets_temp_search_result);
        box.setText("note");
        // The used applets are searched on the device at once, the store's behind them.
        assertEquals(1, used.getAdapter().getItemCount());
        await("the store's matches", () -> store.getAdapter().getItemCount() == 1);
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView all = screen.findViewById(R.id.rv_all_applets_final_search_result);
        await("the search's results", () -> all.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_final_search_result).getVisibility());
        all.measure(0, 0);
        all.layout(0, 0, 1000, 1000);
        assertEquals("Notes", ((TextView) all.getChildAt(0).findViewById(R.id.search_result_applet_name)).getText().toString());

        // The next search screen offers the search again.
        AppletsSearchActivity again = Robolectric.buildActivity(AppletsSearchActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.rv_history);
        history.measure(0, 0);
        history.layout(0, 0, 1000, 1000);
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals("note", ((TextView) history.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void theWebAppSearchFindsTheInstalledAndAllWebAppsAndOpensOne() throws Exception {
        loggedIn("alice", "alice-pass");
        done(service().installApp("web-wiki"));
        ARouter.getInstance().build("/finoapplet/webAppsSearchActivity").navigation(app);
        WebAppsSearchActivity screen = Robolectric.buildActivity(WebAppsSearchActivity.class, started(WebAppsSearchActivity.class)).setup().get();
        android.widget.EditText box = screen.findViewById(R.id.edt_search);
        box.setText("wiki");
        RecyclerView mine = screen.findViewById(R.id.rv_my_web_apps_temp_search_result);
        RecyclerView all = screen.findViewById(R.id.rv_all_web_apps_temp_search_result);
        await("the matches", () -> mine.getAdapter().getItemCount() == 1 && all.getAdapter().getItemCount() == 1);
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = screen.findViewById(R.id.rv_my_web_apps_final_search_result);
        await("the search's results", () -> found.getAdapter().getItemCount() == 1);
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        assertEquals("Team wiki", ((TextView) found.getChildAt(0).findViewById(R.id.search_result_applet_name)).getText().toString());
        click(found.getChildAt(0));
        assertEquals("/wiki/index.html", started(WebViewActivity.class).getStringExtra("EXTRA_URL"));
    }

    @Test
    public void anAppletsCardIsForwardedIntoAChat() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        licensedRuntime();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        List<String> answered = new ArrayList<>();
        // The runtime hands the applet's share (the more menu's forward) to the host's handler.
        FinAppClient.appletHandler.shareAppMessage("{\"appId\":\"app-notes\",\"appTitle\":\"Notes\",\"params\":"
                + "{\"title\":\"My notes\",\"imageUrl\":\"https://thumb.invalid/n.png\",\"path\":\"index.html\"}}", null,
                new com.syvonix.lib.applet.sdk.api.IAppletHandler.IAppletCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        answered.add("ok");
                    }

                    @Override
                    public void onCancel() {
                        answered.add("cancel");
                    }

                    @Override
                    public void onFailure() {
                        answered.add("fail");
                    }
                });
        org.robolectric.android.controller.ActivityController<com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity> screen
                = Robolectric.buildActivity(com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity.class,
                started(com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity.class)).setup();
        com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity forward = screen.get();
        org.gallarel.androidsdk.MXSession session = FinoChatClient.getInstance().getSessionManager().getCurrentSession();
        await("the room", () -> session.getDataHandler().getStore().getRoom(roomId) != null);
        RecyclerView rooms = forward.findViewById(R.id.roomList);
        View[] found = new View[1];
        await("the group among the recent chats", () -> {
            rooms.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rooms.layout(0, 0, 480, 2000);
            // the group's name as the list shows it, once its members are known
            String name = com.syvonix.finochat.repository.matrix.RoomUtils.getRoomDisplayName(app, session, session.getDataHandler().getStore().getRoom(roomId));
            for (int i = 0; i < rooms.getChildCount(); i++) {
                if (name.equals(((TextView) rooms.getChildAt(i).findViewById(R.id.contacts_name)).getText().toString())) found[0] = rooms.getChildAt(i);
            }
            return found[0] != null;
        });
        View row = found[0];
        click(row);
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment)
                forward.getSupportFragmentManager().findFragmentByTag("ForwardConfirmFragment");
        click(confirm.requireView().findViewById(R.id.btnConfirm));
        await("the card at the server", () -> {
            try {
                String messages = matrix("bob", "GET", "/rooms/" + roomId + "/messages?dir=b&limit=20", null).toString();
                return messages.contains("\"msgtype\":\"fc.applet\"") && messages.contains("\"appTitle\":\"My notes\"")
                        && messages.contains("\"appId\":\"app-notes\"") && messages.contains("\"pageURL\":\"/index.html\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The forward screen, closed, tells the applet.
        assertTrue(forward.isFinishing());
        screen.pause().stop().destroy();
        assertEquals(List.of("ok"), answered);
    }

    /** The answers an extension API gave the applet. */
    static final class Answers implements ICallback {
        final List<String> got = new ArrayList<>();
        final List<JSONObject> results = new ArrayList<>();

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
        }

        @Override
        public void onFail() {
            got.add("fail");
        }

        @Override
        public void onFail(JSONObject result) {
            got.add("fail");
        }

        @Override
        public void onSuccess(JSONObject result) {
            got.add("ok");
            results.add(result);
        }

        @Override
        public void onCancel() {
            got.add("cancel");
        }

        @Override
        public void onCancel(JSONObject result) {
            got.add("cancel");
        }
    }

    /** The applet's openRoom hears back once the room's screen opens. */
    @Test
    public void appletOpenRoomAnswersOnceTheRoomOpens() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        Answers answers = new Answers();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        FinAppClient.INSTANCE.getExtensionApiManager().getRegisteredApis().get("openRoom")
                .invoke("openRoom", new JSONObject().put("roomId", roomId), answers);
        await("the room's screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        idle(10);
        assertEquals(List.of("ok"), answers.got);
    }

    @Test
    public void appletsCallTheHostsExtensionApis() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        java.util.Map<String, IApi> apis = FinAppClient.INSTANCE.getExtensionApiManager().getRegisteredApis();
        Answers answers = new Answers();
        apis.get("getFinChatSession").invoke("getFinChatSession", new JSONObject(), answers);
        assertEquals("@alice:localhost", answers.results.get(0).getJSONObject("session").getString("userId"));
        apis.get("getAppConfig").invoke("getAppConfig", new JSONObject(), answers);
        assertTrue(answers.results.get(1).getJSONObject("theme").getString("NAV_bg").startsWith("#"));

        await("the room", () -> FinoChatClient.getInstance().getSessionManager().getCurrentSession().getDataHandler().getStore().getRoom(roomId) != null);
        apis.get("sendMessage").invoke("sendMessage", new JSONObject().put("roomId", roomId)
                .put("content", "{\"msgtype\":\"m.text\",\"body\":\"from the applet\"}"), answers);
        apis.get("sendMessage").invoke("sendMessage", new JSONObject(), answers);
        assertEquals(List.of("ok", "ok", "ok", "fail"), answers.got);
        await("the message at the server", () -> {
            try {
                return matrix("bob", "GET", "/rooms/" + roomId + "/messages?dir=b&limit=20", null).toString().contains("from the applet");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNull(apis.get("nfcRead"));

        // shareToWechat: the page goes to the WeChat SDK, which tells the user where WeChat isn't installed.
        apis.get("shareToWechat").invoke("shareToWechat", new JSONObject().put("scene", "SESSION").put("title", "Notes")
                .put("mediaType", "WEBPAGE").put("mediaObject", new JSONObject().put("webpageUrl", "https://notes.invalid/")), answers);
        assertEquals(app.getString(R.string.fino_share_wechat_not_installed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // openRoom: the room's screen once the room can be entered.
        while (shadowOf(app).getNextStartedActivity() != null) ;
        apis.get("openRoom").invoke("openRoom", new JSONObject().put("roomId", roomId), answers);
        await("the room's screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent room = shadowOf(app).getNextStartedActivity();
        assertTrue(room.getComponent().getClassName(), room.getComponent().getClassName().endsWith(".RoomActivity"));
        assertEquals(roomId, room.getStringExtra("roomId"));
    }
}
