package com.syvonix.finochatapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.kyleduo.switchbutton.SwitchButton;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochatapp.modules.login.ui.LoginSettingsActivity;
import com.syvonix.finochatapp.modules.login.ui.ServerListActivity;
import com.syvonix.finochatapp.modules.login.ui.ServerSettingActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login settings and the server address: saved, applied now, and read again at the next start. */
public class SettingsJobsTest extends AppStart {

    @Test
    public void loginSettingsSaveAndApplyTheDispatchModeAndSaas() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        LoginSettingsActivity settings = launch(LoginSettingsActivity.class);
        SharedPreferences ext = app.getSharedPreferences("ext", 0);
        FinoChatOption options = FinoChatClient.getInstance().getOptions();
        assertEquals("B", options.swan.dispatchMode);

        click(settings.findViewById(R.id.tv_mode_a));
        ((SwitchButton) settings.findViewById(R.id.sb_saas)).setChecked(true);
        assertEquals("A", ext.getString("dispatchMode", null));
        assertEquals("A", options.swan.dispatchMode);
        assertTrue(ext.getBoolean("isSaas", false));
        assertTrue(options.getSettings().isSaas);
        FinoChatOption next = FinoChatApp.Companion.options(app);
        assertEquals("A", next.swan.dispatchMode);
        assertTrue(next.getSettings().isSaas);

        click(settings.findViewById(R.id.rl_server));
        started(ServerSettingActivity.class);
    }

    @Test
    public void typedServerAddressIsCheckedSavedAppliedAndRelaunches() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        ServerSettingActivity screen = launch(ServerSettingActivity.class);
        EditText url = screen.findViewById(R.id.etServerUrl);
        url.setText("not an address");
        click(screen.findViewById(R.id.confirm));
        assertEquals("地址不合法", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        String typed = "http://localhost:" + server.port();
        url.setText(typed);
        click(screen.findViewById(R.id.confirm));
        assertRelaunchedAgainst(typed);
    }

    @Test
    public void serverAddressPickedFromTheListOrScannedIsApplied() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        ServerSettingActivity screen = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
        shadowOf(screen).clickMenuItem(1);
        Intent list = started(ServerListActivity.class);
        String picked = "http://localhost:" + server.port() + "/picked";
        shadowOf(screen).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("server", picked));
        assertRelaunchedAgainst(picked);

        String scanned = serverUrl() + "/scanned";
        screen.startActivityForResult(new Intent(), 1245);
        shadowOf(screen).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", scanned));
        assertRelaunchedAgainst(scanned);
    }

    private void assertRelaunchedAgainst(String url) {
        assertEquals(url, FinoChatClient.getInstance().getOptions().getApiURL());
        assertEquals(url, app.getSharedPreferences("ext", 0).getString("apiUrl", null));
        Intent relaunch = started(SplashActivity.class);
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(url, FinoChatApp.Companion.options(app).getApiURL());
    }
}
