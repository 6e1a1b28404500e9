package com.syvonix.finocustomerservice;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.netdisk.FileSpaceActivity;
import com.syvonix.finochat.netdisk.shareddisk.SharedDiskActivity;
import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.sdkcore.services.FinoLicenseServiceStandIn;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;
import com.syvonix.finochatapp.views.FishPopupWindow;
import com.syvonix.finocustomerservice.mine.MineFragment;
import com.syvonix.finocustomerservice.mine.PersonalDetailActivity;
import com.syvonix.finocustomerservice.poster.PosterActivity;
import com.syvonix.finocustomerservice.poster.SharePosterActivity;
import com.syvonix.finocustomerservice.model.FunctionItemKt;
import com.syvonix.finocustomerservice.model.OrderGroup;
import com.syvonix.finocustomerservice.orders.OrderActivity;
import com.syvonix.finocustomerservice.orders.OrderDetailActivity;
import com.syvonix.finocustomerservice.wallet.WalletActivity;
import com.syvonix.finocustomerservice.work.CommonActivity;
import com.syvonix.finocustomerservice.work.MoreActivity;
import com.syvonix.finowork.notice.NoticeActivity;
import com.syvonix.lib.applet.sdk.api.IAppletApiManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer service's STAFF app (the swan licence feature): its work tab is the work bench, with the feed in a discover tab, its own me page and the quick-publish popup. */
public class BenchJobsTest extends AppStart {

    /** The home swanHome opened. */
    private ActivityController<StaffHomeActivity> opened;

    @After
    public void licenceBack() {
        // The home closed, as when the user leaves it: its pages' calls and timers (the discover tab's worker refresh) end with it.
        if (opened != null) opened.pause().stop().destroy();
        ((FinoLicenseServiceStandIn) FinoChatSDKCoreClient.getInstance().finoLicenseService()).handFeatureForTest(null);
    }

    /** alice's home from the app's start, the swan feature handed in as a licence would. */
    private StaffHomeActivity swanHome() throws Exception {
        loggedIn("alice", "alice-pass");
        FinoLicenseServiceStandIn licence = (FinoLicenseServiceStandIn) FinoChatSDKCoreClient.getInstance().finoLicenseService();
        FinoFeature swan = licence.getFeature();
        swan.setSwan(true);
        licence.handFeatureForTest(swan);
        launch(SplashActivity.class);
        started(StaffHomeActivity.class);
        opened = Robolectric.buildActivity(StaffHomeActivity.class).setup();
        return opened.get();
    }

    /** The shortcut of the given name in a group of the bench, once the switches have shown it. */
    private static View shortcut(StaffHomeActivity home, int group, int name) {
        RecyclerView grid = home.findViewById(group).findViewById(R.id.rv_group);
        String title = home.getString(name);
        View[] found = new View[1];
        await(title, () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView label = grid.getChildAt(i).findViewById(R.id.tv_function);
                if (title.contentEquals(label.getText())) found[0] = grid.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theWorkTabIsTheBenchWhoseShortcutsOpenTheirScreens() throws Exception {
        // A customer's leave-message order (its question plain text, as the app sends it) waits in
        // the pool: it is no consult order for the grab-order card, and the shortcuts show.
        String bob = send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"bob\",\"password\":\"bob-pass\"}")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        send("POST", "/api/v1/swan/workorder/guestbooks", bob, "{\"question\":\"my fund\",\"retailId\":\"@bob:localhost\"}");
        StaffHomeActivity home = swanHome();
        ViewGroup tabs = home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs);
        assertEquals(5, tabs.getChildCount());
        click(tabs.getChildAt(2));

        click(shortcut(home, R.id.fgv_office, R.string.notice));
        started(NoticeActivity.class);
        click(shortcut(home, R.id.fgv_marketing_tool, R.string.marketing_poster));
        started(PosterActivity.class);
        click(shortcut(home, R.id.fgv_office, R.string.contact));
        assertEquals("/finocontacts/contactsFragment",
                started(FragmentContainerActivity.class).getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT_ROUTER));
    }

    /** The bench's badges: a waiting customer's message counts on the orders, bob's notice on the notices. */
    @Test
    public void theBenchBadgesCountWaitingOrdersAndUnreadNotices() throws Exception {
        String bob = send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"bob\",\"password\":\"bob-pass\"}")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        send("POST", "/api/v1/swan/workorder/guestbooks", bob,
                "{\"question\":\"{\\\"msgtype\\\":\\\"m.text\\\",\\\"body\\\":\\\"my fund\\\"}\",\"retailId\":\"@bob:localhost\"}");
        send("POST", "/api/v1/swan/fan/publish", bob, "{\"content\":{\"message\":\"meeting at nine\"},\"notifyAll\":true}");
        StaffHomeActivity home = swanHome();
        click(((ViewGroup) home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs)).getChildAt(2));
        TextView orders = shortcut(home, R.id.fgv_office, R.string.workder).findViewById(R.id.badge_function);
        TextView notices = shortcut(home, R.id.fgv_office, R.string.notice).findViewById(R.id.badge_function);
        await("the badges", () -> orders.getVisibility() == View.VISIBLE && notices.getVisibility() == View.VISIBLE);
        assertEquals("1", orders.getText().toString());
        assertEquals("1", notices.getText().toString());
        assertEquals(View.GONE, shortcut(home, R.id.fgv_office, R.string.file_disk).findViewById(R.id.badge_function).getVisibility());
    }

    /** With nobody online bob's consult request waits: alice, online again, finds it as her bench's order card, which opens it. */
    @Test
    public void aConsultWaitingForStaffShowsOnTheBenchOfOneComingOnline() throws Exception {
        String alice = login("alice");
        send("PUT", "/api/v1/swan/manager/online/@alice:localhost", alice, "{\"online\":false}");
        send("PUT", "/api/v1/swan/manager/online/@carol:localhost", login("carol"), "{\"online\":false}");
        send("POST", "/api/v1/swan/bot/dispatch/queue", login("bob"), "{\"staffId\":\"@alice:localhost\",\"roomId\":\"!r1:localhost\","
                + "\"question\":\"{\\\"msgtype\\\":\\\"m.text\\\",\\\"body\\\":\\\"my fund\\\"}\"}");
        send("PUT", "/api/v1/swan/manager/online/@alice:localhost", alice, "{\"online\":true}");
        StaffHomeActivity home = swanHome();
        click(((ViewGroup) home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs)).getChildAt(2));
        View card = home.findViewById(R.id.rl_order);
        await("the order card", () -> card.getVisibility() == View.VISIBLE);
        assertEquals("my fund", ((TextView) home.findViewById(R.id.tv_order_content)).getText().toString());
        click(card);
        Robolectric.buildActivity(OrderDetailActivity.class, started(OrderDetailActivity.class)).setup();
    }

    private String login(String user) throws Exception {
        return send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    /** The shortcuts that open an applet page, the order pool, my disk, the shared disk and the beginners' guide. */
    @Test
    public void theBenchShortcutsOpenAppletsDisksAndTheGuide() throws Exception {
        StaffHomeActivity home = swanHome();
        // My disk is behind the licence's net disk feature too.
        FinoChatSDKCoreClient.getInstance().finoLicenseService().getFeature().setNetDisk(true);
        click(((ViewGroup) home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs)).getChildAt(2));

        click(cell(home.findViewById(R.id.fgv_marketing_tool).findViewById(R.id.rv_group), "在线增员"));
        Intent applet = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, applet.getAction());
        assertTrue(applet.getData().toString(), applet.getData().toString()
                .startsWith("finochatapp://applet/appid/adviser_zone?path=/pages/kunlun/addmember/addmember&query=staffId=@alice:localhost&scene=1001"));
        click(shortcut(home, R.id.fgv_office, R.string.workder));
        assertEquals(OrderGroup.GRAB.getValue(), started(OrderActivity.class).getIntExtra("orderGroup", -1));
        click(shortcut(home, R.id.fgv_office, R.string.file_disk));
        started(FileSpaceActivity.class);
        click(shortcut(home, R.id.fgv_office, R.string.swan_public_netdisk));
        // alice's role may share on the disk.
        assertTrue(started(SharedDiskActivity.class).getBooleanExtra("sharedDiskPermission", false));
        click(shortcut(home, R.id.fgv_office, R.string.swan_newbie_guide));
        assertEquals(serverUrl() + "/statics/swan-beginners-guide/index.html",
                started(WebViewActivity.class).getStringExtra("EXTRA_URL"));
    }

    /** The exclusive poster: its QR code's sense id comes from the server, then the poster opens, not editable. */
    @Test
    public void theExclusivePosterCarriesTheServersSenseId() throws Exception {
        StaffHomeActivity home = swanHome();
        click(((ViewGroup) home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs)).getChildAt(2));
        click(shortcut(home, R.id.fgv_marketing_management, R.string.vip_poster));
        android.content.Intent[] poster = new android.content.Intent[1];
        await("the poster", () -> (poster[0] = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SharePosterActivity.class.getName(), poster[0].getComponent().getClassName());
        assertTrue(poster[0].getStringExtra("EXTRA_URL").contains("senseId=sense1"));
        assertFalse(poster[0].getBooleanExtra("EXTRA_IS_EDITABLE", true));
    }

    @Test
    public void theDiscoverTabListsArticlesAndForwardsOne() throws Exception {
        StaffHomeActivity home = swanHome();
        click(((ViewGroup) home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs)).getChildAt(3));
        RecyclerView feed = home.findViewById(R.id.rv_feed);
        await("the three articles", () -> feed.getChildCount() == 3);
        // Newest first.
        assertEquals("基金定投的三个误区", ((TextView) feed.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        click(feed.getChildAt(0).findViewById(R.id.tv_attract));
        // The forward reaches the server: alice's point shows in her wallet.
        WalletActivity wallet = launch(WalletActivity.class);
        await("the forward's point", () -> "1".equals(((TextView) wallet.findViewById(R.id.tv_perf_rank)).getText().toString()));
        assertEquals("1.00", ((TextView) wallet.findViewById(R.id.tv_integral)).getText().toString());
    }

    /** The discover tab's clues: bob's risen intention shows in the notice and the clue list, whose row opens his visitor page. */
    @Test
    public void theDiscoverTabsCluesOpenTheCustomersPage() throws Exception {
        String bob = send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"bob\",\"password\":\"bob-pass\"}")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        send("POST", "/api/v1/adviserZone/intention/staffId/@alice:localhost", bob, "{\"intention\":3,\"info\":\"read the fund article\"}");
        StaffHomeActivity home = swanHome();
        click(((ViewGroup) home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs)).getChildAt(3));
        RecyclerView clues = home.findViewById(R.id.rv_marketing_clue);
        await("bob's clue", () -> clues.getChildCount() == 1);
        assertEquals("客户Bob的意向值从0提升至3！", ((TextView) clues.getChildAt(0).findViewById(R.id.tv_clue_index)).getText().toString());
        assertTrue(((TextView) clues.getChildAt(0).findViewById(R.id.tv_clue)).getText().toString().endsWith(" read the fund article"));
        await("the intention notice", () -> home.findViewById(R.id.rl_notice).getVisibility() == View.VISIBLE);

        click(clues.getChildAt(0));
        Intent applet = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, applet.getAction());
        assertTrue(applet.getData().toString(), applet.getData().toString()
                .startsWith("finochatapp://applet/appid/adviser_zone?path=/pages/visitor/visitor-detail&query=fcid%3D%40bob%3Alocalhost%26name%3DBob%26avatar%3D"));
    }

    /** A cell of a function grid by its name, once shown (the grids rebind on each change). */
    private static View cell(RecyclerView grid, String name) {
        View[] found = new View[1];
        await(name, () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView label = grid.getChildAt(i).findViewById(R.id.tv_function);
                if (label != null && name.contentEquals(label.getText())) found[0] = grid.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The discover tab's shortcuts: "more" leads to the whole bench and its editor, where at most four favourites are kept and saved back to the tab. */
    @Test
    public void atMostFourFavouriteShortcutsAreKept() throws Exception {
        StaffHomeActivity home = swanHome();
        ViewGroup tabs = home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs);
        click(tabs.getChildAt(2));
        shortcut(home, R.id.fgv_office, R.string.notice);
        click(tabs.getChildAt(3));
        RecyclerView common = home.findViewById(R.id.rv_common);
        // The beginners' guide and the orders stand by default, then "more".
        await("the default shortcuts", () -> common.getChildCount() == 3);
        click(common.getChildAt(2));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, started(MoreActivity.class)).setup().get();
        click(more.findViewById(R.id.bt_edit));
        CommonActivity edit = Robolectric.buildActivity(CommonActivity.class, started(CommonActivity.class)).setup().get();
        RecyclerView office = edit.findViewById(R.id.rv_office);
        click(cell(office, FunctionItemKt.getBackLogItem().getName()));
        click(cell(office, FunctionItemKt.getNoticeItem().getName()));
        click(cell(office, FunctionItemKt.getContactItem().getName()));
        await("a fifth refused", () -> "最多添加四个".equals(ShadowToast.getTextOfLatestToast()));
        ((androidx.appcompat.widget.Toolbar) edit.findViewById(R.id.tb_common)).getMenu().performIdentifierAction(R.id.save, 0);
        assertTrue(edit.isFinishing());
        await("the four shortcuts and more", () -> common.getChildCount() == 5);
        assertEquals(FunctionItemKt.getNoticeItem().getName(), ((TextView) common.getChildAt(3).findViewById(R.id.tv_function)).getText().toString());
    }

    /** The me tab is customer service's own page: its card's edit opens the card editor. */
    @Test
    public void theMeTabIsTheStaffPageWhoseCardOpensTheEditor() throws Exception {
        StaffHomeActivity home = swanHome();
        ViewGroup tabs = home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs);
        click(tabs.getChildAt(tabs.getChildCount() - 1));
        View me = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) me = f.getView();
        }
        TextView name = me.findViewById(R.id.tv_name);
        await("alice's card", () -> "Alice".contentEquals(name.getText()));
        click(me.findViewById(R.id.tv_edit_card));
        started(PersonalDetailActivity.class);
    }

    /** The quick-publish button, once the me tab has cached alice's record: its popup's shortcut starts the adviser zone applet at its page, its flash closes it. */
    @Test
    public void theQuickPublishPopupStartsTheAdviserZoneAtItsPage() throws Exception {
        StaffHomeActivity home = swanHome();
        // The applet runtime's side of the app's applet manager: the starts it is asked for, recorded on their way.
        List<Object[]> starts = new ArrayList<>();
        Object manager = FinoChatClient.getInstance().getAppletManager();
        Field runtime = manager.getClass().getDeclaredField("appletApiManager");
        runtime.setAccessible(true);
        Object real = runtime.get(manager);
        runtime.set(manager, Proxy.newProxyInstance(IAppletApiManager.class.getClassLoader(), new Class<?>[]{IAppletApiManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("startApplet")) starts.add(args);
                    return method.invoke(real, args);
                }));
        await("alice's record", () -> !Preferences.INSTANCE.getEmployee().isEmpty());

        click(home.findViewById(com.syvonix.finochatapp.R.id.iv_fish));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof FishPopupWindow && popup.isShowing());
        click(popup.getContentView().findViewById(com.syvonix.finochatapp.R.id.iv_transmit));
        assertEquals(1, starts.size());
        assertEquals("adviser_zone", starts.get(0)[1]);
        assertEquals(Map.of("path", "/pages/forward/forward", "query", "fcid=@alice:localhost"), starts.get(0)[2]);
        click(popup.getContentView().findViewById(com.syvonix.finochatapp.R.id.iv_flash));
        idle(700);
        assertFalse(popup.isShowing());
    }
}
