package com.syvonix.finocustomerservice;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kyleduo.switchbutton.SwitchButton;
import com.syvonix.finochat.repository.upload.FileUploadService;
import com.syvonix.finochat.mine.view.ChangePwdActivity;
import com.syvonix.finochat.mine.view.ThemeSettingActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;
import com.syvonix.finocustomerservice.mine.CertActivity;
import com.syvonix.finocustomerservice.mine.EmployeeStatusActivity;
import com.syvonix.finocustomerservice.orders.knowledge.EditActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.syvonix.finocustomerservice.mine.company.CustomCompanyActivity;
import com.syvonix.finocustomerservice.mine.company.OwingCompanyActivity;
import com.syvonix.finocustomerservice.mine.PersonalDetailActivity;
import com.syvonix.finocustomerservice.mine.ProfileEditActivity;
import com.syvonix.finocustomerservice.mine.SettingsActivity;
import com.syvonix.finocustomerservice.mine.TrialPersonalDetailActivity;
import com.syvonix.finocustomerservice.mine.register.SwanRegisterActivity;
import android.widget.EditText;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The staff's own pages: the me tab's card, the online status and the order alerts in the settings. */
public class StaffMeJobsTest extends AppStart {

    /** The me tab (route employeeFragment) shows alice's card; she stops taking orders from it. */
    @Test
    public void theMeTabShowsTheCardAndSetsTheOnlineStatus() throws Exception {
        AppCompatActivity host = meTab();
        click(host.findViewById(R.id.ll_order_status));
        Intent status = shadowOf(host).getNextStartedActivity();
        assertEquals(EmployeeStatusActivity.class.getName(), status.getComponent().getClassName());
        EmployeeStatusActivity screen = Robolectric.buildActivity(EmployeeStatusActivity.class, status).setup().get();
        click(screen.findViewById(R.id.ll_reject_order));
        await("alice offline", () -> !worker().get("online").getAsBoolean());
    }

    /** The settings' grab alert switch turns the staff member's rush notices off at the server. */
    @Test
    public void theGrabAlertIsSwitchedOffInTheSettings() throws Exception {
        SettingsActivity screen = settings();
        SwitchButton grab = screen.findViewById(R.id.sb_grab);
        await("the server's switches", grab::isChecked);
        click(grab);
        await("rush notices off", () -> !notice().get("rush").getAsBoolean());
        assertFalse(screen.getSharedPreferences("ext", 0).getBoolean("grabNotice", true));
    }

    /** The card's edit screen (from the me tab): a field saved at the server and shown back, then the business template chosen. */
    @Test
    public void theCardsFieldAndTemplateAreEdited() throws Exception {
        AppCompatActivity host = meTab();
        uploads();
        click(host.findViewById(R.id.tv_edit_card));
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(PersonalDetailActivity.class.getName(), edit.getComponent().getClassName());
        PersonalDetailActivity card = Robolectric.buildActivity(PersonalDetailActivity.class, edit).setup().get();
        click(card.findViewById(R.id.rl_wechat));
        Intent fieldIntent = shadowOf(card).getNextStartedActivity();
        ProfileEditActivity field = Robolectric.buildActivity(ProfileEditActivity.class, fieldIntent).setup().get();
        ((EditText) field.findViewById(R.id.et_content)).setText(" alice-wx ");
        click(field.findViewById(R.id.bt_save));
        await("the saved field", field::isFinishing);
        shadowOf(card).receiveResult(fieldIntent, shadowOf(field).getResultCode(), shadowOf(field).getResultIntent());
        await("the card's WeChat", () -> "alice-wx".contentEquals(((TextView) card.findViewById(R.id.tv_wechat)).getText()));

        // The introduction, written in the editor.
        click(card.findViewById(R.id.rlIntroduction));
        Intent introIntent = shadowOf(card).getNextStartedActivity();
        EditActivity intro = Robolectric.buildActivity(EditActivity.class, introIntent).setup().get();
        ((EditText) intro.findViewById(R.id.et_edit_answer)).setText("Ten years with funds.");
        androidx.appcompat.widget.Toolbar bar = intro.findViewById(R.id.tb_edit_answer);
        await("the save action", () -> bar.getMenu().findItem(R.id.save) != null && bar.getMenu().findItem(R.id.save).isEnabled());
        bar.getMenu().performIdentifierAction(R.id.save, 0);
        await("the edited introduction", intro::isFinishing);
        shadowOf(card).receiveResult(introIntent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        await("the card's introduction", () -> "Ten years with funds.".contentEquals(((TextView) card.findViewById(R.id.tvIntroduction)).getText()));

        // A certificate, chosen from the server's list; leaving the list saves the choice.
        click(card.findViewById(R.id.rl_cert));
        CertActivity certs = Robolectric.buildActivity(CertActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        RecyclerView list = certs.findViewById(R.id.rv_cert);
        await("the certificates", () -> {
            ConsultJobsTest.laidOut(list);
            return list.getChildCount() > 0;
        });
        click(list.getChildAt(0));
        certs.onBackPressed();
        await("the chosen certificate", certs::isFinishing);
        assertEquals(1, worker().getAsJsonObject("visitingCardDetail").getAsJsonArray("certificate").size());

        click(card.findViewById(R.id.fl_business));
        await("the business template", () -> worker().has("visitingCardDetail")
                && "business".equals(worker().getAsJsonObject("visitingCardDetail").get("template").getAsString()));
    }

    /** A company of her own for the card (the profile's company screen): its region picked from the provinces the app ships. */
    @Test
    public void aCustomCompanysRegionIsPickedFromTheProvinces() throws Exception {
        loggedIn("alice", "alice-pass");
        OwingCompanyActivity owning = Robolectric.buildActivity(OwingCompanyActivity.class).setup().get();
        click(owning.findViewById(R.id.tv_lost));
        CustomCompanyActivity custom = Robolectric.buildActivity(CustomCompanyActivity.class, shadowOf(owning).getNextStartedActivity()).setup().get();
        TextView zone = custom.findViewById(R.id.tv_company_zone);
        // The provinces load in the background; the picker shows them once they are there.
        await("the first province's first district", () -> {
            click(custom.findViewById(R.id.rl_company_zone));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit));
            return "北京市东城区".contentEquals(zone.getText());
        });
    }

    /** The settings' password row: alice has a password, so the change-password screen opens. */
    @Test
    public void theSettingsPasswordRowOpensTheChangeScreen() throws Exception {
        SettingsActivity screen = settings();
        click(screen.findViewById(R.id.rl_reset_password));
        await("the change-password screen", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && ChangePwdActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** The settings' theme and feedback rows open the theme screen and the feedback page at the server. */
    @Test
    public void theSettingsOpenTheThemeAndFeedback() throws Exception {
        SettingsActivity screen = settings();
        click(screen.findViewById(R.id.rl_theme_setting));
        assertEquals(ThemeSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.feedback).getVisibility());
        click(screen.findViewById(R.id.feedback));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getExtras().toString().contains(serverUrl() + "/complaint/report/h5/#/feedback"));
    }

    /** The settings' logout, confirmed: the session ends and the app starts again from its launcher. */
    @Test
    public void theSettingsLogOut() throws Exception {
        SettingsActivity screen = settings();
        click(screen.findViewById(R.id.tv_logout));
        click(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        await("the launcher", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && SplashActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertFalse(FinoChatClient.getInstance().accountManager().isLogin());
    }

    /** The host's part: the upload service the card binds runs, as on a device. */
    private void uploads() {
        FileUploadService uploads = Robolectric.setupService(FileUploadService.class);
        Intent bind = new Intent(app, FileUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FileUploadService.class), uploads.onBind(bind));
    }

    /** The settings screen, opened from the me tab. */
    private SettingsActivity settings() throws Exception {
        AppCompatActivity host = meTab();
        click(host.findViewById(R.id.settingsContainer));
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
    }

    /** A trial account (registered, in no organisation) edits its card on the trial profile. */
    @Test
    public void aTrialAccountsCardOpensTheTrialProfile() throws Exception {
        send("POST", "/_matrix/client/r0/register", null,
                "{\"username\":\"dave\",\"password\":\"dave-pass\",\"auth\":{\"type\":\"m.login.dummy\"}}");
        loggedIn("dave", "dave-pass");
        Fragment me = (Fragment) ARouter.getInstance().build("/finocustomerservice/employeeFragment").navigation();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        await("dave's card", () -> "dave".contentEquals(((TextView) host.findViewById(R.id.tv_name)).getText()));
        uploads();
        click(host.findViewById(R.id.tv_edit_card));
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(TrialPersonalDetailActivity.class.getName(), edit.getComponent().getClassName());
        TrialPersonalDetailActivity profile = Robolectric.buildActivity(TrialPersonalDetailActivity.class, edit).setup().get();
        await("the profile", () -> ((TextView) profile.findViewById(R.id.tvName)).getText().toString().contains("dave"));
    }

    /** The password is reset by SMS: the number, the code the stand-in "sends", a new password. */
    @Test
    public void thePasswordIsResetBySms() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        ARouter.getInstance().build("/finocustomerservice/swanRegisterActivity").navigation(app);
        SwanRegisterActivity register = Robolectric.buildActivity(SwanRegisterActivity.class, started(SwanRegisterActivity.class)).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText("13800000001");
        // The stand-in prints each code it sends.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            click(register.findViewById(R.id.bt_get_code));
            await("the code screen", () -> register.findViewById(R.id.vcv_code) != null);
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("SMS to 13800000001: (\\d+)").matcher(printed.toString());
        assertTrue(code.find());
        ((EditText) register.findViewById(R.id.vcv_code).findViewById(R.id.et_code)).setText(code.group(1));
        await("the new password screen", () -> register.findViewById(R.id.et_new_password) != null);
        ((EditText) register.findViewById(R.id.et_new_password)).setText("alice-new-1");
        ((EditText) register.findViewById(R.id.et_new_password_again)).setText("alice-new-1");
        click(register.findViewById(R.id.bt_confirm));
        await("the reset", register::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }

    /** alice logged in, with the me tab (as the app builds it from its route) in a screen. */
    private AppCompatActivity meTab() throws Exception {
        loggedIn("alice", "alice-pass");
        Fragment me = (Fragment) ARouter.getInstance().build("/finocustomerservice/employeeFragment").navigation();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        await("alice's card", () -> "Alice".contentEquals(((TextView) host.findViewById(R.id.tv_name)).getText()));
        return host;
    }

    private JsonObject worker() {
        return get("/api/v1/swan/manager/staff/@alice:localhost");
    }

    private JsonObject notice() {
        return get("/api/v1/swan/manager/staff/@alice:localhost/notice");
    }

    private JsonObject get(String path) {
        try {
            String token = JsonParser.parseString(send("POST", "/_matrix/client/r0/login", null,
                    "{\"type\":\"m.login.password\",\"user\":\"alice\",\"password\":\"alice-pass\"}"))
                    .getAsJsonObject().get("access_token").getAsString();
            HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
            c.setRequestProperty("Authorization", "Bearer " + token);
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
