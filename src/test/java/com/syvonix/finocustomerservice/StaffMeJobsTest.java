package com.syvonix.finocustomerservice;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kyleduo.switchbutton.SwitchButton;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finocustomerservice.mine.EmployeeStatusActivity;
import com.syvonix.finocustomerservice.mine.SettingsActivity;
import com.syvonix.finocustomerservice.mine.register.SwanRegisterActivity;
import android.widget.EditText;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        AppCompatActivity host = meTab();
        click(host.findViewById(R.id.settingsContainer));
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        SwitchButton grab = screen.findViewById(R.id.sb_grab);
        await("the server's switches", grab::isChecked);
        click(grab);
        await("rush notices off", () -> !notice().get("rush").getAsBoolean());
        assertFalse(screen.getSharedPreferences("ext", 0).getBoolean("grabNotice", true));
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
