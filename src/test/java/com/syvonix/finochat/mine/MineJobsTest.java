package com.syvonix.finochat.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.kyleduo.switchbutton.SwitchButton;
import com.syvonix.finochat.mine.view.ChangePwdActivity;
import com.syvonix.finochat.mine.view.FontSettingActivity;
import com.syvonix.finochat.mine.view.MineFragment;
import com.syvonix.finochat.mine.view.SettingActivity;
import com.syvonix.finochat.mine.view.ThemeSettingActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The home's "me" tab and the screens it opens: settings, fonts, themes, password. */
public class MineJobsTest extends AppStart {

    /** alice's home with the "me" tab shown: its fragment's view. */
    private View meTab() throws Exception {
        loggedIn("alice", "alice-pass");
        launch(SplashActivity.class);
        started(StaffHomeActivity.class);
        StaffHomeActivity home = Robolectric.buildActivity(StaffHomeActivity.class).setup().get();
        ViewGroup tabs = home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs);
        click(tabs.getChildAt(tabs.getChildCount() - 1));
        ViewPager pager = home.findViewById(com.syvonix.finochatapp.R.id.vp_home);
        idle(0);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no me tab at page " + pager.getCurrentItem());
    }

    private <T extends Activity> T open(Class<T> cls) {
        Intent intent = started(cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private SettingActivity settings() throws Exception {
        return settings(meTab());
    }

    private SettingActivity settings(View me) {
        click(me.findViewById(R.id.mine_setting));
        return open(SettingActivity.class);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void meTabShowsTheUserAndOpensTheSettings() throws Exception {
        View me = meTab();
        assertTrue(((TextView) me.findViewById(R.id.mine_name)).getText().toString().contains("alice"));
        click(me.findViewById(R.id.mine_setting));
        open(SettingActivity.class);
    }

    @Test
    public void settingsClearTheCacheAndSwitchPushOff() throws Exception {
        View me = meTab();
        File cached = new File(app.getCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[4096]);
        SettingActivity s = settings(me);
        TextView size = s.findViewById(R.id.cache_size);
        await("the cache size", () -> size.getText().length() > 0);
        String before = size.getText().toString();

        click(s.findViewById(R.id.clear_cache));
        confirm();
        await("the cache cleared", () -> !cached.exists() && !size.getText().toString().equals(before));

        assertTrue(FinoChatClient.getInstance().accountManager().isNotificationEnabled());
        SwitchButton push = s.findViewById(R.id.switch_button);
        click(push);
        await("push off", () -> !FinoChatClient.getInstance().accountManager().isNotificationEnabled());
        assertFalse(Preferences.INSTANCE.isShowNotification());
    }

    @Test
    public void fontAndThemeAreStored() throws Exception {
        SettingActivity s = settings();
        click(s.findViewById(R.id.font_setting));
        FontSettingActivity font = open(FontSettingActivity.class);
        SeekBar bar = font.findViewById(R.id.seekBar);
        font.onProgressChanged(bar, 3, true);
        assertEquals(3, Preferences.INSTANCE.getFontStyle());

        click(s.findViewById(R.id.theme_setting));
        ThemeSettingActivity theme = open(ThemeSettingActivity.class);
        androidx.recyclerview.widget.RecyclerView rows = theme.findViewById(R.id.rvThemes);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        String old = Preferences.INSTANCE.getCurrentThemeKey();
        View other = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (!((TextView) rows.getChildAt(i)).getText().toString().equals(old)) other = rows.getChildAt(i);
        }
        String picked = ((TextView) other).getText().toString();
        click(other);
        assertEquals(picked, Preferences.INSTANCE.getCurrentThemeKey());
        assertNotEquals(old, picked);
    }

    @Test
    public void updateCheckOffersTheServersNewerVersion() throws Exception {
        loggedIn("alice", "alice-pass");
        // As the server's app config would switch it on.
        FinoChatClient.getInstance().getOptions().appConfig.mine.updateCheck = true;
        SettingActivity s = launch(SettingActivity.class);
        click(s.findViewById(R.id.updateCheck));
        await("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("发现了新版本：1.2.0", shadowTitle((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    private static String shadowTitle(AlertDialog d) {
        TextView title = d.findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    @Test
    public void feedbackOpensTheServersPageAndLogoutEndsTheSession() throws Exception {
        SettingActivity s = settings();
        click(s.findViewById(R.id.feedback));
        Intent web = started(WebViewActivity.class);
        String url = web.getStringExtra("EXTRA_URL");
        assertTrue(url, url.startsWith(serverUrl()) && url.endsWith("/complaint/report/h5/#/feedback?withScreenShot=true"));

        click(s.findViewById(R.id.logout));
        confirm();
        assertFalse(FinoChatClient.getInstance().accountManager().isLogin());
    }

    @Test
    public void changePasswordShowsTheServersErrorThenChangesIt() throws Exception {
        SettingActivity s = settings();
        click(s.findViewById(R.id.changePassword));
        ChangePwdActivity pwd = open(ChangePwdActivity.class);
        TextView oldPwd = pwd.findViewById(R.id.old_pwd_input);
        TextView newPwd = pwd.findViewById(R.id.new_pwd_input);
        TextView confirm = pwd.findViewById(R.id.confirm_pwd_input);
        TextView tips = pwd.findViewById(R.id.tipsView);

        oldPwd.setText("wrong-pass");
        newPwd.setText("NewPass1");
        confirm.setText("NewPass1");
        click(pwd.findViewById(R.id.bt_confirm));
        await("the server's error", () -> tips.getVisibility() == View.VISIBLE);
        assertEquals("Wrong password", tips.getText().toString());

        oldPwd.setText("alice-pass");
        click(pwd.findViewById(R.id.bt_confirm));
        await("the change", pwd::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        storeSession("alice", "NewPass1");
    }
}
