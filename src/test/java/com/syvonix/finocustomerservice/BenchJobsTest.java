package com.syvonix.finocustomerservice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.modules.common.FragmentContainerActivity;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.sdkcore.services.FinoLicenseServiceStandIn;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;
import com.syvonix.finocustomerservice.poster.PosterActivity;
import com.syvonix.finocustomerservice.poster.SharePosterActivity;
import com.syvonix.finocustomerservice.model.FunctionItemKt;
import com.syvonix.finocustomerservice.wallet.WalletActivity;
import com.syvonix.finocustomerservice.work.CommonActivity;
import com.syvonix.finocustomerservice.work.MoreActivity;
import com.syvonix.finowork.notice.NoticeActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Customer service's STAFF app (the swan licence feature): its work tab is the work bench, with the feed in a discover tab. */
public class BenchJobsTest extends AppStart {

    @After
    public void licenceBack() {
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
        return Robolectric.buildActivity(StaffHomeActivity.class).setup().get();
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
        // A customer's message waits in the order pool: the bench's grab-order card shows it.
        String bob = send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"bob\",\"password\":\"bob-pass\"}")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        send("POST", "/api/v1/swan/workorder/guestbooks", bob,
                "{\"question\":\"{\\\"msgtype\\\":\\\"m.text\\\",\\\"body\\\":\\\"my fund\\\"}\",\"retailId\":\"@bob:localhost\"}");
        StaffHomeActivity home = swanHome();
        ViewGroup tabs = home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs);
        assertEquals(5, tabs.getChildCount());
        click(tabs.getChildAt(2));
        TextView order = home.findViewById(R.id.tv_order_content);
        await("the grab-order card", () -> "my fund".contentEquals(order.getText()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_order).getVisibility());

        click(shortcut(home, R.id.fgv_office, R.string.notice));
        started(NoticeActivity.class);
        click(shortcut(home, R.id.fgv_marketing_tool, R.string.marketing_poster));
        started(PosterActivity.class);
        click(shortcut(home, R.id.fgv_office, R.string.contact));
        assertEquals("/finocontacts/contactsFragment",
                started(FragmentContainerActivity.class).getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT_ROUTER));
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
}
