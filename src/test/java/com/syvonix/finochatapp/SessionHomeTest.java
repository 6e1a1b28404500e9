package com.syvonix.finochatapp;

import android.net.Uri;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.GsonBuilder;
import com.syvonix.finochat.components.utils.gson.UriInOut;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.INotificationManager;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finochatapp.modules.login.ui.LoginActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;
import com.syvonix.finochatapp.views.TabItemView;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.client.LoginRestClient;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A session left by an earlier login comes back at the start; logging out leads to the login. */
public class SessionHomeTest extends AppStart {

    /** Logs alice in at the stand-in homeserver and leaves her credentials in the app's login storage. */
    private void storeSession() throws Exception {
        HomeServerConnectionConfig config = new HomeServerConnectionConfig(Uri.parse(serverUrl()));
        AtomicReference<Credentials> credentials = new AtomicReference<>();
        new LoginRestClient(config).loginWithUser("alice", "alice-pass", new ApiCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials info) {
                credentials.set(info);
            }

            @Override
            public void onNetworkError(Exception e) {
                throw new AssertionError(e);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                throw new AssertionError(e.getMessage());
            }

            @Override
            public void onUnexpectedError(Exception e) {
                throw new AssertionError(e);
            }
        });
        await("alice's login", () -> credentials.get() != null);
        config.setCredentials(credentials.get());
        String json = new GsonBuilder().registerTypeAdapter(Uri.class, new UriInOut()).create()
                .toJson(Collections.singletonList(config));
        writePrefs("PREFS_MODULE_LOGIN", Collections.singletonMap("KEY_CONNECTION_CONFIG", json));
    }

    private StaffHomeActivity home() throws Exception {
        storeSession();
        start("appType", "STAFF", "isFirstUse", false);
        await("the restored session", () -> FinoChatClient.getInstance().isSessionInitSuccess());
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
