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
    private FileUploadService uploads() {
        FileUploadService uploads = Robolectric.setupService(FileUploadService.class);
        Intent bind = new Intent(app, FileUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FileUploadService.class), uploads.onBind(bind));
        return uploads;
    }

    /** The card's photo and video, each picked in the app's picker, uploaded, saved on the card and shown. */
    @Test
    public void theCardsPhotoAndVideoAreUploadedAndShown() throws Exception {
        AppCompatActivity host = meTab();
        FileUploadService uploads = uploads();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        click(host.findViewById(R.id.tv_edit_card));
        PersonalDetailActivity card = Robolectric.buildActivity(PersonalDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        pick(card, uploads, R.id.ll_mien_empty, "mien.png");
        await("the photo on the card", () -> worker().getAsJsonObject("visitingCardDetail").has("photoIntroduction")
                && card.findViewById(R.id.fl_image).getVisibility() == android.view.View.VISIBLE);

        pick(card, uploads, R.id.ll_video_empty, "intro.mp4");
        await("the video on the card", () -> worker().getAsJsonObject("visitingCardDetail").has("videoIntroduction")
                && card.findViewById(R.id.fl_video_uploaded).getVisibility() == android.view.View.VISIBLE);
        JsonObject video = worker().getAsJsonObject("visitingCardDetail").getAsJsonObject("videoIntroduction");
        assertEquals("intro.mp4", video.get("name").getAsString());
        assertEquals("video/mp4", video.get("type").getAsString());
        assertFalse(video.get("resourceId").getAsString().isEmpty());
    }

    /** The card's avatar: picked in the album, cropped, uploaded, saved as the staff member's avatar and shown. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theCardsAvatarIsCroppedUploadedAndShown() throws Exception {
        AppCompatActivity host = meTab();
        uploads();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(host.findViewById(R.id.tv_edit_card));
        PersonalDetailActivity card = Robolectric.buildActivity(PersonalDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        click(card.findViewById(R.id.rlAvatar));
        Intent chooser = shadowOf(card).getNextStartedActivityForResult().intent;
        java.io.File picture = new java.io.File(app.getCacheDir(), "face.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(1200, 900, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(card).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        Intent cropIntent = shadowOf(card).getNextStartedActivityForResult().intent;
        com.yalantis.ucrop.UCropActivity crop = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, cropIntent).setup().get();
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        click(((android.view.ViewGroup) root.getChildAt(1)).getChildAt(1));
        shadowOf(card).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        await("the new avatar", () -> {
            String url = com.syvonix.finochat.services.ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUser().getAvatarUrl();
            return url != null && url.contains("netdisk/open/download/");
        });
        assertEquals(com.syvonix.finochat.services.ServiceFactory.getInstance().getSessionManager().getCurrentSession().getMyUser().getAvatarUrl(),
                worker().get("avatar").getAsString());
        assertEquals(card.getString(R.string.fc_update_avatar_succeed), ShadowToast.getTextOfLatestToast());
    }

    /** The card's voice introduction: recorded on its screen (from the card), uploaded, saved on the card and shown. */
    @Test
    public void theCardsVoiceIsRecordedUploadedAndShown() throws Exception {
        AppCompatActivity host = meTab();
        FileUploadService uploads = uploads();
        click(host.findViewById(R.id.tv_edit_card));
        PersonalDetailActivity card = Robolectric.buildActivity(PersonalDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        click(card.findViewById(R.id.rl_audio));
        Intent voiceIntent = shadowOf(card).getNextStartedActivity();
        assertEquals(com.syvonix.finocustomerservice.mine.AudioIntroActivity.class.getName(), voiceIntent.getComponent().getClassName());
        com.syvonix.finocustomerservice.mine.AudioIntroActivity voice =
                Robolectric.buildActivity(com.syvonix.finocustomerservice.mine.AudioIntroActivity.class, voiceIntent).setup().get();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        android.view.View record = voice.findViewById(R.id.iv_record);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Robolectric's recorder writes no file: the test plays the microphone and puts the sound where the recorder writes.
        android.media.MediaRecorder recorder = field(field(voice, "audioRecordService"), "mediaRecorder");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shadowOf(recorder).getOutputPath())) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[640]);
        }
        TextView time = voice.findViewById(R.id.tv_recording_duration);
        await("a second recorded", () -> time.getText().toString().compareTo("00:01") >= 0);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1200, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        uploads.onStartCommand(awaitUploadStart(), 0, 1);
        TextView shown = card.findViewById(R.id.tv_audio);
        await("the voice on the card", () -> worker().getAsJsonObject("visitingCardDetail").has("voiceIntroduction")
                && !card.getString(R.string.unset).contentEquals(shown.getText()));
        JsonObject saved = worker().getAsJsonObject("visitingCardDetail").getAsJsonObject("voiceIntroduction");
        assertTrue(saved.get("duration").getAsDouble() >= 1000);
        assertFalse(saved.get("resourceId").getAsString().isEmpty());
    }

    /** The network drops once the recording is uploaded, before the card takes it: the screen says the upload failed. */
    @Test
    public void aVoiceTheCardDidNotTakeIsShownAsFailed() throws Exception {
        AppCompatActivity host = meTab();
        FileUploadService uploads = uploads();
        click(host.findViewById(R.id.tv_edit_card));
        PersonalDetailActivity card = Robolectric.buildActivity(PersonalDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        click(card.findViewById(R.id.rl_audio));
        com.syvonix.finocustomerservice.mine.AudioIntroActivity voice =
                Robolectric.buildActivity(com.syvonix.finocustomerservice.mine.AudioIntroActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        android.view.View record = voice.findViewById(R.id.iv_record);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        android.media.MediaRecorder recorder = field(field(voice, "audioRecordService"), "mediaRecorder");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shadowOf(recorder).getOutputPath())) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[640]);
        }
        TextView time = voice.findViewById(R.id.tv_recording_duration);
        await("a second recorded", () -> time.getText().toString().compareTo("00:01") >= 0);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1200, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        uploads.onStartCommand(awaitUploadStart(), 0, 1);
        // The network drops once the upload is answered; the screen hears of it (on the main thread) after that.
        String upload = uploads.getUploadFiles().get(0).getId();
        while (com.syvonix.finochat.services.ServiceFactory.getInstance().getSessionManager().getMediaCache().isUploading(upload)) Thread.sleep(10);
        server.stop();
        await("the failure", () -> voice.findViewById(R.id.ll_audio_empty).getVisibility() == android.view.View.VISIBLE);
        assertEquals("上传失败，请稍候重试", ShadowToast.getTextOfLatestToast());
    }

    /** The card's saved voice plays on its screen; leaving the screen stops it. */
    @Test
    public void leavingTheVoiceScreenStopsItsPlayback() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        String token = JsonParser.parseString(send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"alice\",\"password\":\"alice-pass\"}")).getAsJsonObject().get("access_token").getAsString();
        String voice = JsonParser.parseString(send("POST", "/_matrix/media/r0/upload", token, "#!AMR\n")).getAsJsonObject().get("content_uri").getAsString();
        send("PUT", "/api/v1/swan/manager/staff/@alice:localhost/vc", token,
                "{\"voiceIntroduction\":{\"duration\":2000,\"resourceId\":\"" + voice + "\"}}");
        AppCompatActivity host = meTab();
        uploads();
        click(host.findViewById(R.id.tv_edit_card));
        PersonalDetailActivity card = Robolectric.buildActivity(PersonalDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView shown = card.findViewById(R.id.tv_audio);
        await("the voice on the card", () -> !card.getString(R.string.unset).contentEquals(shown.getText()));
        click(card.findViewById(R.id.rl_audio));
        org.robolectric.android.controller.ActivityController<com.syvonix.finocustomerservice.mine.AudioIntroActivity> screen =
                Robolectric.buildActivity(com.syvonix.finocustomerservice.mine.AudioIntroActivity.class, shadowOf(card).getNextStartedActivity()).setup();
        click(screen.get().findViewById(R.id.iv_play));
        com.syvonix.finochat.utils.AudioPlayService player = field(screen.get(), "audioPlayService");
        await("the voice playing", player::isPlaying);
        screen.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Taps a slot of the card, picks a file of that name in the picker and runs the upload the card hands the service. */
    private void pick(PersonalDetailActivity card, FileUploadService uploads, int slot, String name) throws Exception {
        click(card.findViewById(slot));
        Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
        java.io.File file = new java.io.File(app.getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            if (name.endsWith(".png")) {
                android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[2048]);
            }
        }
        shadowOf(card).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        uploads.onStartCommand(awaitUploadStart(), 0, 1);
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
