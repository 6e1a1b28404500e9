package com.syvonix.finochatapp;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.INotificationManager;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finochatapp.modules.login.ui.LoginActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;
import com.syvonix.finochatapp.views.TabItemView;

import org.junit.Test;
import org.robolectric.Robolectric;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A session left by an earlier login comes back at the start; logging out leads to the login. */
public class SessionHomeTest extends AppStart {

    private StaffHomeActivity home() throws Exception {
        loggedIn("alice", "alice-pass");
        launch(SplashActivity.class);
        started(StaffHomeActivity.class);
        return Robolectric.buildActivity(StaffHomeActivity.class).setup().get();
    }

    @Test
    public void storedSessionRestoresAndTheHomeShowsItsTabs() throws Exception {
        StaffHomeActivity home = home();
        assertTrue(FinoChatClient.getInstance().accountManager().isLogin());
        ViewGroup tabs = home.findViewById(R.id.ll_tabs);
        assertEquals(4, tabs.getChildCount());
        assertEquals("消息", ((TabItemView) tabs.getChildAt(0)).getTitle());
        assertEquals("我的", ((TabItemView) tabs.getChildAt(3)).getTitle());
        ViewPager pager = home.findViewById(R.id.vp_home);
        assertEquals(4, pager.getAdapter().getCount());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((TabItemView) tabs.getChildAt(1)).isItemSelected());
        assertFalse(((TabItemView) tabs.getChildAt(0)).isItemSelected());
    }

    @Test
    public void logoutReturnsToTheLogin() throws Exception {
        home();
        // As the settings screen's logout does.
        FinoChatClient.getInstance().getNotificationManager().notifyEvent(INotificationManager.EVENT_LOGOUT, null);
        FinoChatClient.getInstance().accountManager().logout();
        idle(0);
        started(SplashActivity.class);
        launch(SplashActivity.class);
        started(LoginActivity.class);
        assertFalse(FinoChatClient.getInstance().accountManager().isLogin());
    }
}
