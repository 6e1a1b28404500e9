package com.syvonix.finocustomerservice;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finocustomerservice.poster.PosterActivity;
import com.syvonix.finocustomerservice.service.impl.CustomerServiceImpl;
import com.syvonix.finocustomerservice.wallet.RankActivity;
import com.syvonix.finocustomerservice.wallet.WalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The market jobs of a staff member: the discover feed and its forwards, posters, the points wallet and ranking. */
public class MarketJobsTest extends AppStart {

    private String tokenOf(String user) throws Exception {
        String login = send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}");
        return login.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
    }

    @Test
    public void theDiscoverFeedListsArticlesAndForwardsOne() throws Exception {
        loggedIn("alice", "alice-pass");
        Fragment discover = new CustomerServiceImpl().discoveryFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, discover).commitNow();
        RecyclerView feed = discover.getView().findViewById(R.id.rv_feed);
        await("the three articles", () -> feed.getChildCount() == 3);
        // Newest first.
        assertEquals("基金定投的三个误区", ((TextView) feed.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        click(feed.getChildAt(0).findViewById(R.id.tv_attract));
        // The forward reaches the server: alice's point shows in her wallet.
        WalletActivity wallet = launch(WalletActivity.class);
        await("the forward's point", () -> "1".equals(((TextView) wallet.findViewById(R.id.tv_perf_rank)).getText().toString()));
        assertEquals("1.00", ((TextView) wallet.findViewById(R.id.tv_integral)).getText().toString());
    }

    @Test
    public void theWalletRanksStaffByTheirForwards() throws Exception {
        String bob = tokenOf("bob");
        send("POST", "/api/v1/adviserZone/forward/articles/article1/trans", bob, "{}");
        send("POST", "/api/v1/adviserZone/forward/articles/article2/trans", bob, "{}");
        send("POST", "/api/v1/adviserZone/forward/articles/article1/trans", tokenOf("alice"), "{}");
        loggedIn("alice", "alice-pass");

        WalletActivity wallet = launch(WalletActivity.class);
        TextView rank = wallet.findViewById(R.id.tv_perf_rank);
        await("alice's rank", () -> "2".equals(rank.getText().toString()));
        click(wallet.findViewById(R.id.fl_rank));
        Intent ranking = started(RankActivity.class);
        RankActivity ranks = Robolectric.buildActivity(RankActivity.class, ranking).setup().get();
        RecyclerView list = ranks.findViewById(R.id.rv_rank);
        await("the ranking", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() >= 1);
        // Bob (two forwards) heads the ranking, ahead of the seed's first user.
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aStaffMemberWithoutPointsHasNoRank() throws Exception {
        loggedIn("alice", "alice-pass");
        WalletActivity wallet = launch(WalletActivity.class);
        TextView rank = wallet.findViewById(R.id.tv_perf_rank);
        await("alice's points", () -> "0".equals(((TextView) wallet.findViewById(R.id.tv_integral)).getText().toString()));
        assertEquals("--", rank.getText().toString());
    }

    @Test
    public void thePosterScreenShowsTheTypesTemplates() throws Exception {
        loggedIn("alice", "alice-pass");
        ARouter.getInstance().build("/finocustomerservice/posterActivity").navigation(app);
        PosterActivity posters = Robolectric.buildActivity(PosterActivity.class, started(PosterActivity.class)).setup().get();
        ViewPager pager = posters.findViewById(R.id.viewPager);
        await("the poster types", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("早安海报", pager.getAdapter().getPageTitle(0).toString());
        Fragment first = posters.getSupportFragmentManager().getFragments().get(0);
        await("the first type's templates", () -> first.getView() != null
                && ((RecyclerView) first.getView().findViewById(R.id.rv_poster)).getChildCount() == 2);
        View top = ((RecyclerView) first.getView().findViewById(R.id.rv_poster)).getChildAt(0);
        assertEquals(View.VISIBLE, top.findViewById(R.id.iv_new).getVisibility());
    }
}
