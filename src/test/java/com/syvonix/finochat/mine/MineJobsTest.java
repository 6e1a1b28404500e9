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
import com.syvonix.finochat.mine.api.BindApiProvider;
import com.syvonix.finochat.mine.model.BindParam;
import com.syvonix.finochat.mine.view.AboutUsActivity;
import com.syvonix.finochat.mine.view.BindConflictActivity;
import com.syvonix.finochat.mine.view.ChangePwdActivity;
import com.syvonix.finochat.mine.view.DeviceManageActivity;
import com.syvonix.finochat.mine.view.DisplayNameActivity;
import com.syvonix.finochat.mine.view.PasswordActivity;
import com.syvonix.finochat.mine.view.PersonalDetailActivity;
import com.syvonix.finochat.mine.view.SecurityE2EActivity;
import com.syvonix.finochat.mine.view.SecurityKeyActivity;
import com.syvonix.finochat.repository.crypto.CloudSecretManager;
import com.syvonix.finochat.mine.view.QRCodeActivity;
import com.syvonix.finochat.mine.view.FontSettingActivity;
import com.syvonix.finochat.mine.view.MineFragment;
import com.syvonix.finochat.mine.view.SettingActivity;
import com.syvonix.finochat.mine.view.ThemeSettingActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.repository.Preferences;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.sdkcore.services.FinoLicenseServiceStandIn;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.HttpException;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's "me" tab and the screens it opens: settings, fonts, themes, password. */
public class MineJobsTest extends AppStart {

    private org.robolectric.android.controller.ActivityController<StaffHomeActivity> homeScreen;

    /** alice's home with the "me" tab shown: its fragment's view. */
    private View meTab() throws Exception {
        loggedIn("alice", "alice-pass");
        launch(SplashActivity.class);
        started(StaffHomeActivity.class);
        StaffHomeActivity home = (homeScreen = Robolectric.buildActivity(StaffHomeActivity.class).setup()).get();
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
        // her name from the homeserver, not her id
        assertEquals("Alice", ((TextView) me.findViewById(R.id.mine_name)).getText().toString());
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

    @Test
    public void updateCheckAtTheServersVersionIsUpToDate() throws Exception {
        loggedIn("alice", "alice-pass");
        FinoChatClient.getInstance().getOptions().appConfig.mine.updateCheck = true;
        // The server's 1.2.0 written shorter.
        FinoChatClient.getInstance().getOptions().setSdkVersion("1.2");
        SettingActivity s = launch(SettingActivity.class);
        click(s.findViewById(R.id.updateCheck));
        await("the answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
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

        // The settings cover the home, which the system stops: its lists lay out no more.
        homeScreen.pause().stop();
        click(s.findViewById(R.id.logout));
        confirm();
        assertFalse(FinoChatClient.getInstance().accountManager().isLogin());
    }

    @Test
    public void changePasswordShowsTheServersErrorThenChangesIt() throws Exception {
        SettingActivity s = settings();
        // The RSA encryption (platform/crypto/public) is behind the swan licence feature.
        FinoLicenseServiceStandIn licence = (FinoLicenseServiceStandIn) FinoChatSDKCoreClient.getInstance().finoLicenseService();
        FinoFeature swan = licence.getFeature();
        swan.setSwan(true);
        licence.handFeatureForTest(swan);
        try {
            changePassword(s);
        } finally {
            licence.handFeatureForTest(null);
        }
    }

    private void changePassword(SettingActivity s) throws Exception {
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

    @Test
    public void profileShowsTheServersFieldsAndTheNameChanges() throws Exception {
        View me = meTab();
        click(me.findViewById(R.id.mine_profile));
        PersonalDetailActivity detail = open(PersonalDetailActivity.class);
        androidx.recyclerview.widget.RecyclerView rows = detail.findViewById(R.id.details);
        idle(200);
        await("the profile rows", () -> rows.getAdapter().getItemCount() > 0);
        assertTrue(rows.getAdapter().getItemCount() >= 6);
        assertEquals("Alice", ((TextView) detail.findViewById(R.id.displayName)).getText().toString());

        click(detail.findViewById(R.id.nickname_container));
        DisplayNameActivity name = open(DisplayNameActivity.class);
        assertEquals("Alice", ((TextView) name.findViewById(R.id.displayName)).getText().toString());
        ((TextView) name.findViewById(R.id.displayName)).setText("Alice Liddell");
        name.onOptionsItemSelected(new RoboMenuItem(R.id.complete));
        await("the new name", name::isFinishing);
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Alice Liddell", ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUser().displayname);
    }

    /** A user without a nickname sees a hint, not a name: completing it saves nothing. */
    @Test
    public void noNicknameIsNotSavedAsThePlaceholder() throws Exception {
        loggedIn("alice", "alice-pass");
        ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUser().displayname = null;
        DisplayNameActivity name = Robolectric.buildActivity(DisplayNameActivity.class).setup().get();
        assertEquals("", ((TextView) name.findViewById(R.id.displayName)).getText().toString());
        name.onOptionsItemSelected(new RoboMenuItem(R.id.complete));
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
    }

    @Test
    public void qrCodeCarriesTheUsersAccount() throws Exception {
        View me = meTab();
        click(me.findViewById(R.id.mine_qrcode));
        QRCodeActivity qr = open(QRCodeActivity.class);
        assertEquals("alice", ((TextView) qr.findViewById(R.id.tv_id)).getText().toString());
        android.widget.ImageView code = qr.findViewById(R.id.qrcode);
        await("the code", () -> code.getDrawable() != null);
    }

    /** The card is saved to the phone's pictures (MediaStore on Android 10+) and shared to a friend through the share sheet. */
    @Test
    public void qrCodeIsSavedToThePhoneAndShared() throws Exception {
        View me = meTab();
        click(me.findViewById(R.id.mine_qrcode));
        QRCodeActivity qr = open(QRCodeActivity.class);
        android.widget.ImageView code = qr.findViewById(R.id.qrcode);
        await("the code", () -> code.getDrawable() != null);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(qr.findViewById(R.id.tv_save_to_phone));
        await("the save", () -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        android.content.ContentValues saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", saved.getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE));

        // Share does nothing until the card's picture is cached, which follows the code's load.
        await("the share sheet", () -> {
            click(qr.findViewById(R.id.bt_share));
            return shadowOf(app).getLatestPopupWindow() != null;
        });
        android.widget.PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        androidx.recyclerview.widget.RecyclerView targets = sheet.getContentView().findViewById(R.id.rv_share);
        targets.measure(1080, 400);
        targets.layout(0, 0, 1080, 400);
        click(targets.findViewHolderForAdapterPosition(0).itemView);
        Intent share = started(com.syvonix.finochat.share.ShareToFriendActivity.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("..png"));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void devicesShowTheCurrentOneAndListTheOtherLogins() throws Exception {
        SettingActivity s = settings();
        storeSession("alice", "alice-pass");
        click(s.findViewById(R.id.device_manage));
        DeviceManageActivity devices = open(DeviceManageActivity.class);
        androidx.recyclerview.widget.RecyclerView list = devices.findViewById(R.id.rv_device_list);
        // The current device shows apart, above the list of the other logins.
        await("the other login", () -> list.getAdapter().getItemCount() == 1);
        TextView current = devices.findViewById(R.id.device_info);
        await("the current device", () -> current.getText().toString().startsWith("当前设备"));
    }

    /** Types six digits on the password screen. */
    private static void type(PasswordActivity password, int... digits) {
        int[] keys = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
        for (int d : digits) click(password.findViewById(keys[d]));
    }

    /** alice's security screen, after she opened the cloud key backup with the password 123456. */
    private SecurityE2EActivity openedCloudBackup() throws Exception {
        View me = meTab();
        // As in a new process: the backup's state is read afresh (an earlier test's app kept its own).
        CloudSecretManager.INSTANCE.checkStatus();
        await("the backup's state", () -> !CloudSecretManager.INSTANCE.isCloudSecretOn());
        SecurityE2EActivity security = security(me);
        ((SwitchButton) security.findViewById(R.id.cloud_secret_switch)).setChecked(true);
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        PasswordActivity password = open(PasswordActivity.class);
        type(password, 1, 2, 3, 4, 5, 6);
        type(password, 1, 2, 3, 4, 5, 6);
        await("the backup opened", password::isFinishing);
        assertEquals("开启成功", ShadowToast.getTextOfLatestToast());
        return security;
    }

    /** The security screen, from the settings; it is behind the end-to-end encryption licence feature. */
    private SecurityE2EActivity security(View me) {
        FinoLicenseServiceStandIn licence = (FinoLicenseServiceStandIn) FinoChatSDKCoreClient.getInstance().finoLicenseService();
        FinoFeature e2e = licence.getFeature();
        e2e.setE2EEncryption(true);
        licence.handFeatureForTest(e2e);
        try {
            click(settings(me).findViewById(R.id.securitySetting));
        } finally {
            licence.handFeatureForTest(null);
        }
        return open(SecurityE2EActivity.class);
    }

    /** alice's room keys, exported with the pass phrase as the export job writes them. */
    private static File exportedKeys(String passphrase) {
        java.util.concurrent.atomic.AtomicReference<String> path = new java.util.concurrent.atomic.AtomicReference<>();
        com.syvonix.finochat.utils.E2EUtils.exportKeys(ServiceFactory.getInstance().getSessionManager().getCurrentSession(),
                RuntimeEnvironment.getApplication(), passphrase, true, new org.gallarel.androidsdk.rest.callback.SimpleApiCallback<String>() {
                    @Override public void onSuccess(String info) { path.set(info); }
                });
        await("the export", () -> path.get() != null);
        return new File(path.get());
    }

    /** Types the pass phrase in the import dialog and imports. */
    private static void importWith(String passphrase) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_e2e_keys_passphrase_edit_text)).setText(passphrase);
        click(dialog.findViewById(R.id.importKeysButton));
        await("the import", () -> "导入成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void keysImportFromAPickedFile() throws Exception {
        SecurityE2EActivity security = security(meTab());
        File keys = exportedKeys("pass phrase");
        click(security.findViewById(R.id.importKey));
        Intent pick = shadowOf(security).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(security).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(keys)));
        importWith("pass phrase");
    }

    /** A backup on the disk (the key file flagged isSecretKey) is listed, picked and imported; the screen closes. */
    @Test
    public void keysRestoreFromABackupOnTheDisk() throws Exception {
        meTab();
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        String mxc = send("POST", "/_matrix/media/r0/upload", token, new String(Files.readAllBytes(exportedKeys("pass phrase").toPath())))
                .replaceAll(".*\"content_uri\":\"([^\"]+)\".*", "$1");
        send("POST", "/api/v1/netdisk/favorite", token, "{\"msgtype\":\"m.file\",\"userId\":\"@alice:localhost\",\"content\":\""
                + ("{\"msgtype\":\"m.file\",\"body\":\"security_key_1.txt\",\"url\":\"" + mxc + "\",\"isSecretKey\":true,\"info\":{\"mimetype\":\"text/plain\"}}").replace("\"", "\\\"") + "\"}");
        send("POST", "/api/v1/netdisk/favorite", token, "{\"msgtype\":\"m.text\",\"userId\":\"@alice:localhost\",\"content\":\"{\\\"msgtype\\\":\\\"m.text\\\",\\\"body\\\":\\\"note\\\"}\"}");
        // as the security screen's import sheet starts it
        SecurityKeyActivity keys = Robolectric.buildActivity(SecurityKeyActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = keys.findViewById(R.id.recyclerview);
        await("the key file alone", () -> list.getAdapter().getItemCount() == 1);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        importWith("pass phrase");
        assertTrue(keys.isFinishing());
    }

    @Test
    public void cloudKeyBackupOpensWithAPasswordAndFollowsAChangeElsewhere() throws Exception {
        openedCloudBackup();
        assertTrue(CloudSecretManager.INSTANCE.isCloudSecretOn());
        assertTrue(CloudSecretManager.INSTANCE.getHasPassword());
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;

        // Another device of alice's changes the backup password: this one forgets its stored password.
        send("PUT", "/_matrix/client/r0/sendToDevice/m.cloudkey.passwordchange/1", token,
                "{\"messages\":{\"@alice:localhost\":{\"*\":{\"userPwdHash\":\"other\"}}}}");
        await("the stored password forgotten", () -> !CloudSecretManager.INSTANCE.getHasPassword());
    }

    /** Changing the backup password: a wrong old one is refused (userPwdHash/check), the right one leads to the new one, set twice (userPwdHash/modify). */
    @Test
    public void cloudKeyPasswordIsVerifiedThenChanged() throws Exception {
        SecurityE2EActivity security = openedCloudBackup();
        click(security.findViewById(R.id.changePassword));
        PasswordActivity verify = open(PasswordActivity.class);
        type(verify, 6, 5, 4, 3, 2, 1);
        await("the wrong password refused", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(verify.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        type(verify, 1, 2, 3, 4, 5, 6);
        await("the old password checked", verify::isFinishing);
        PasswordActivity change = open(PasswordActivity.class);
        type(change, 2, 4, 6, 8, 0, 2);
        type(change, 2, 4, 6, 8, 0, 2);
        await("the password changed", change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        send("POST", "/api/v1/finchat-control/userPwdHash/check", token,
                "{\"userId\":\"@alice:localhost\",\"userPwdHash\":\"" + com.syvonix.finochat.utils.MD5Utils.getMD5String("246802") + "\"}");
    }
    @Test
    public void aSelectedLoginIsSignedOutAndLeavesTheList() throws Exception {
        SettingActivity s = settings();
        storeSession("alice", "alice-pass");
        click(s.findViewById(R.id.device_manage));
        DeviceManageActivity devices = open(DeviceManageActivity.class);
        androidx.recyclerview.widget.RecyclerView list = devices.findViewById(R.id.rv_device_list);
        await("the other login", () -> list.getAdapter().getItemCount() == 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1000);
        click(list.getChildAt(0));
        click(devices.findViewById(R.id.bt_logout));
        await("the login signed out", () -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        await("the list emptied", () -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aboutUsShowsTheAppAndItsVersion() throws Exception {
        View me = meTab();
        // The server's app configuration may show the entry (it is off by default).
        ServiceFactory.getInstance().getOptions().appConfig.mine.aboutUs = true;
        SettingActivity s = settings(me);
        assertEquals(View.VISIBLE, s.findViewById(R.id.aboutUs).getVisibility());
        click(s.findViewById(R.id.aboutUs));
        AboutUsActivity about = open(AboutUsActivity.class);
        assertEquals(app.getString(com.syvonix.finochat.sdkcommon.R.string.app_name), ((TextView) about.findViewById(R.id.appName)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.appVersion)).getText().toString());
    }

    /** An account bound to another user: the conflict screen shows both, and covering binds it here. */
    @Test
    public void aBindConflictIsResolvedByCoveringTheOtherBinding() throws Exception {
        View me = meTab();
        String bobToken = new com.google.gson.Gson().fromJson(send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"bob\",\"password\":\"bob-pass\"}"), com.google.gson.JsonObject.class)
                .get("access_token").getAsString();
        send("POST", "/api/v1/keycloak/bind", bobToken, "{\"type\":\"bind\",\"token\":\"sso-7\"}");
        // alice's bind of the same account is refused with the two users (the caller's part).
        String conflict = null;
        try {
            BindApiProvider.getBindApi().bind(new BindParam("bind", "sso-7")).blockingGet();
        } catch (HttpException e) {
            conflict = e.response().errorBody().string();
        }
        assertEquals("M_BIND_CONFLICT", new com.google.gson.Gson().fromJson(conflict, com.google.gson.JsonObject.class).get("errcode").getAsString());
        Fragment mine = null;
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) me.getContext()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = f;
        }
        BindConflictActivity.Companion.start(mine, conflict, "sso-7", 7);
        BindConflictActivity screen = open(BindConflictActivity.class);
        assertEquals("Alice", ((TextView) screen.findViewById(R.id.nameCurr)).getText().toString());
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.nameConflict)).getText().toString());
        click(screen.findViewById(R.id.button));
        await("bound", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("sso-7", ServiceFactory.getInstance().getSessionManager().getCurrentSession()
                .getHomeServerConfig().getCredentials().payload.get("keycloakId"));
    }

    /** Both accounts of a bind conflict have a phone: each is shown with its own account. */
    @Test
    public void aBindConflictShowsBothAccountsPhones() throws Exception {
        loggedIn("alice", "alice-pass");
        String conflict = "{\"old\":{\"fcid\":\"@alice:localhost\",\"name\":\"Alice\",\"phone\":\"13800000001\"},"
                + "\"new\":{\"fcid\":\"@bob:localhost\",\"name\":\"Bob\",\"phone\":\"13800000002\"}}";
        BindConflictActivity screen = Robolectric.buildActivity(BindConflictActivity.class,
                new Intent(app, BindConflictActivity.class).putExtra("ERR", conflict).putExtra("KEY_CLOAK_TOKEN", "sso-7")).setup().get();
        assertEquals("手机号：13800000001", ((TextView) screen.findViewById(R.id.description)).getText().toString());
        assertEquals("手机号：13800000002", ((TextView) screen.findViewById(R.id.tvPhone)).getText().toString());
    }
}
