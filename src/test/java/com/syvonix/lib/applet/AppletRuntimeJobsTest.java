package com.syvonix.lib.applet;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.lib.applet.page.view.moremenu.MoreMenu;
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem;
import com.syvonix.lib.applet.page.view.webview.FinWebView;
import com.syvonix.lib.applet.page.view.webview.JsBridge;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;
import com.syvonix.lib.applet.sdk.api.IAppletHandler;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import java.util.Map;

import com.syvonix.finochatapp.AppStart;
import com.syvonix.lib.applet.api.device.ScreenApi;
import com.syvonix.lib.applet.api.device.VibrateApi;
import com.syvonix.lib.applet.api.misc.AuthorizeApi;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.db.DbManager;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.db.entity.ReportEvent;
import com.syvonix.lib.applet.device.SdkDependencies;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.ipc.FinAppAIDLService;
import com.syvonix.lib.applet.ipc.FinAppAidlRouter;
import com.syvonix.lib.applet.ipc.FinAppProcessPool;
import com.syvonix.lib.applet.device.ActivityTracker;
import com.syvonix.lib.applet.main.FinAppDataSource;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.urlrouter.UrlRouterActivity;
import com.syvonix.lib.applet.page.view.webview.FinPageWebView;
import com.syvonix.lib.applet.sdk.api.IAppletLifecycleCallback;
import com.syvonix.lib.applet.main.FinAppSplashActivity;
import com.syvonix.lib.applet.sdk.api.IAppletApiManager;
import com.syvonix.lib.applet.utils.StorageUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The applet runtime's jobs as the host (the applet store) calls them: FinAppClient and its IAppletApiManager. */
public class AppletRuntimeJobsTest extends AppletRuntimeStart {

    private ActivityController<FinAppSplashActivity.AppSplash0> splash;
    private ActivityController<FinAppHomeActivity.AppHome0> home;

    /** Starts the applet as the store does (at the path and query given, if any) and follows its splash screen; answers the splash. */
    private FinAppSplashActivity startApplet(IAppletApiManager manager, String appId, String... pathAndQuery) {
        if (pathAndQuery.length == 0) manager.startApplet(app, appId);
        else manager.startApplet(app, appId, Map.of("path", pathAndQuery[0], "query", pathAndQuery[1]));
        await("the applet's splash", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FinAppSplashActivity.AppSplash0.class.getName(), intent.getComponent().getClassName());
        splash = Robolectric.buildActivity(FinAppSplashActivity.AppSplash0.class, intent).setup();
        return splash.get();
    }

    /** The applet lifecycle calls that the host hears, as "resume app-id" and so on. */
    private static List<String> lifecycleOf(IAppletApiManager manager) {
        List<String> lifecycle = new ArrayList<>();
        manager.setAppletLifecycleCallback(new IAppletLifecycleCallback() {
            @Override
            public void onStart(String appId) {
                lifecycle.add("start " + appId);
            }

            @Override
            public void onResume(String appId) {
                lifecycle.add("resume " + appId);
            }

            @Override
            public void onPause(String appId) {
                lifecycle.add("pause " + appId);
            }

            @Override
            public void onStop(String appId) {
                lifecycle.add("stop " + appId);
            }
        });
        return lifecycle;
    }

    /** Starts the applet and follows it from the splash (which the system then destroys) to its home screen. */
    private FinAppHomeActivity openApplet(IAppletApiManager manager, String appId, String... pathAndQuery) {
        startApplet(manager, appId, pathAndQuery);
        await("the applet's home", () -> splash.get().isFinishing());
        splash.pause().stop().destroy();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(FinAppHomeActivity.AppHome0.class.getName(), home.getComponent().getClassName());
        this.home = Robolectric.buildActivity(FinAppHomeActivity.AppHome0.class, home).setup();
        return this.home.get();
    }

    @Test
    public void initIsRefusedByTheStandInLicence() throws Exception {
        Object[] result = init();
        assertEquals(-1, result[0]);
        assertEquals(app.getString(R.string.fin_applet_app_key_is_invalid), result[1]);
        assertFalse(FinAppClient.INSTANCE.getInitSuccess$finapplet_release());
        assertNull(DbManager.getDaoSession());
    }

    @Test
    public void initOpensTheDatabaseArchiveFolderServiceAndFrameworkPackage() throws Exception {
        IAppletApiManager manager = licensedRuntime();
        assertTrue(FinAppClient.INSTANCE.getInitSuccess$finapplet_release());
        assertNotNull(DbManager.getDaoSession());
        assertTrue(new File(FinAppClient.finAppManager.getArchivePath()).isDirectory());
        Field service = FinAppAidlRouter.class.getDeclaredField("service");
        service.setAccessible(true);
        await("the runtime's service", () -> {
            try {
                return service.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        await("the framework package", () -> new File(StorageUtil.getFrameworkDir(app), "service.html").isFile());
        assertTrue(manager.getUsedApplets().isEmpty());
    }

    @Test
    public void startAppletDownloadsUnpacksAndShowsItsHomePage() throws Exception {
        IAppletApiManager manager = licensedRuntime();
        FinAppHomeActivity home = openApplet(manager, "app-notes");
        assertEquals("app-notes", home.getAppInfo().getAppId());
        assertEquals("2.1.0", home.getAppInfo().getAppVersion());
        File page = new File(StorageUtil.getMiniAppSourceDir(app, "app-notes"), "index.html");
        assertTrue(page.isFile());
        await("the page shown", () -> shadowOf(pageWebView(home)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(pageWebView(home)).getLastLoadDataWithBaseURL().data.contains("Notes"));
        assertEquals("app-notes", manager.getCurrentAppletId());
    }

    /** adviser_zone opened at the page the app's entries give shows it, and a navigateTo from it shows the next page. */
    @Test
    public void anAppletPageAndThePageItNavigatesToShow() throws Exception {
        FinAppHomeActivity home = openApplet(licensedRuntime(), "adviser_zone", "/pages/hx/operate-content", "fcid=@alice:localhost");
        await("the page shown", () -> shadowOf(pageWebView(home)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(pageWebView(home)).getLastLoadDataWithBaseURL().data.contains("<h1>Adviser zone</h1>"));
        String answer = callApi(home, "invokeMiniProgramAPI", "{\"name\":\"navigateTo\",\"arg\":{\"url\":\"/pages/clue/clue?from=zone\"}}");
        assertTrue(answer, answer.contains(":ok"));
        assertEquals(2, home.getPageManager().getPages().size());
        await("the next page shown", () -> shadowOf(pageWebView(home)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(pageWebView(home)).getLastLoadDataWithBaseURL().data.contains("<h1>Adviser zone</h1>"));
    }

    /** The runtime records the page an applet leaves as hidden, then the page it navigates to as shown. */
    @Test
    public void aPageTheAppletLeavesIsRecordedHiddenAndTheNextShown() throws Exception {
        FinAppHomeActivity home = openApplet(licensedRuntime(), "adviser_zone", "/pages/hx/operate-content", "fcid=@alice:localhost");
        await("the page shown", () -> shadowOf(pageWebView(home)).getLastLoadDataWithBaseURL() != null);
        callApi(home, "invokeMiniProgramAPI", "{\"name\":\"navigateTo\",\"arg\":{\"url\":\"/pages/clue/clue?from=zone\"}}");
        // The runtime's first events go to the stand-in at once (and leave the store); later ones wait in the store.
        List<String> events = new ArrayList<>();
        await("the next page's event", () -> {
            events.clear();
            for (ReportEvent e : SdkDependencies.getEventRecorder().loadEventsSince(0)) {
                events.add(e.getEventType() + " " + e.getPayload());
            }
            return events.size() >= 2 && events.get(events.size() - 1).contains("pages/clue/clue.html");
        });
        List<String> last = events.subList(events.size() - 2, events.size());
        assertTrue(last.toString(), last.get(0).startsWith("page_hide ") && last.get(0).contains("\"path\":\"pages/hx/operate-content.html\""));
        assertTrue(last.toString(), last.get(1).startsWith("page_show ") && last.get(1).contains("\"path\":\"pages/clue/clue.html"));
    }

    @Test
    public void aRefusedAppletShowsTheLoadingFailure() throws Exception {
        IAppletApiManager manager = licensedRuntime();
        FinAppSplashActivity splash = startApplet(manager, "app-expired");
        View failed = splash.findViewById(R.id.rlLoadingFailed);
        await("the refusal", () -> failed.getVisibility() == View.VISIBLE);
        assertEquals("FS_APP_PAY_EXPIRE", ShadowToast.getTextOfLatestToast());
        assertFalse(manager.isUsedApplet("app-expired"));
    }

    @Test
    public void usedAppletsAreListedAndRemovedWithTheirArchive() throws Exception {
        IAppletApiManager manager = licensedRuntime();
        openApplet(manager, "app-demo");
        await("the use recorded", () -> manager.isUsedApplet("app-demo"));
        List<FinApplet> used = manager.getUsedApplets();
        assertEquals(1, used.size());
        assertEquals("Demo applet", used.get(0).getName());
        File archive = new File(used.get(0).getPath());
        assertTrue(archive.isFile());

        manager.removeUsedApplet("app-demo");
        assertFalse(archive.exists());
        assertTrue(manager.getUsedApplets().isEmpty());
    }

    @Test
    public void theHostCallsIntoTheRunningApplet() throws Exception {
        IAppletApiManager manager = licensedRuntime();
        List<String> lifecycle = lifecycleOf(manager);
        FinAppHomeActivity home = openApplet(manager, "app-notes");
        assertEquals("app-notes", manager.getCurrentAppletId());
        await("the applet's lifecycle", () -> lifecycle.contains("resume app-notes"));

        manager.callJS("app-notes", "onHostMessage", "{\"text\":\"hi\"}", 0).subscribe(r -> { }, e -> { });
        await("the host's call in the applet", () -> String.valueOf(shadowOf(home.getAppService().getWebView()).getLastEvaluatedJavascript()).contains("onHostMessage"));
        assertTrue(shadowOf(home.getAppService().getWebView()).getLastEvaluatedJavascript().contains("{\"text\":\"hi\"}"));

        AtomicReference<Object> picture = new AtomicReference<>();
        manager.captureAppletPicture("app-notes").subscribe(picture::set, picture::set);
        await("the applet's picture", () -> picture.get() != null);
        assertTrue(String.valueOf(picture.get()), picture.get() instanceof Bitmap);

        AtomicReference<Object> noApplet = new AtomicReference<>();
        manager.callJS("app-none", "onHostMessage", null, 0).subscribe(noApplet::set, noApplet::set);
        assertTrue(noApplet.get() instanceof Throwable);
    }

    /** After its splash has gone, the host still hears the applet go to the background and come back. */
    @Test
    public void theHostHearsTheAppletGoToTheBackgroundAndComeBack() throws Exception {
        IAppletApiManager manager = licensedRuntime();
        List<String> lifecycle = lifecycleOf(manager);
        openApplet(manager, "app-notes");
        await("the applet's lifecycle", () -> lifecycle.contains("start app-notes"));
        lifecycle.clear();
        home.pause().stop();
        idle(600);
        await("the applet in the background", () -> lifecycle.size() >= 2);
        home.restart().resume();
        await("the applet back in the foreground", () -> lifecycle.size() >= 4);
        assertEquals(List.of("pause app-notes", "stop app-notes", "resume app-notes", "start app-notes"), lifecycle);
    }

    @Test
    public void aCachedAppletOpensAtOnceAndItsNewVersionIsDownloaded() throws Exception {
        IAppletApiManager manager = licensedRuntime();
        openApplet(manager, "app-demo").finish();
        String oldArchive = manager.getUsedApplet("app-demo").getPath();
        send("POST", "/api/v1/runtime/app/app-demo/publish", null, "{\"version\":\"1.1.0\"}");
        // A second start of the same applet within two seconds is taken for the same tap.
        Thread.sleep(2100);

        manager.startApplet(app, "app-demo");
        await("the applet's home", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.getComponent().getClassName(), home.getComponent().getClassName().startsWith(FinAppHomeActivity.class.getName() + "$AppHome"));
        assertTrue(home.getStringExtra("finAppInfo"), home.getStringExtra("finAppInfo").contains("\"appVersion\":\"1.0.0\""));
        await("the new version", () -> "1.1.0".equals(manager.getUsedApplet("app-demo").getVersion()));
        assertTrue(new File(manager.getUsedApplet("app-demo").getPath()).isFile());

        // The next start opens the new version at once, and the old archive goes.
        Thread.sleep(2100);
        manager.startApplet(app, "app-demo");
        await("the applet's home", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("finAppInfo").contains("\"appVersion\":\"1.1.0\""));
        assertFalse(new File(oldArchive).exists());
    }

    @Test
    public void aLinkOpensTheApplet() throws Exception {
        licensedRuntime();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("finapplet://applet/appid/app-demo?path=index.html"));
        UrlRouterActivity router = Robolectric.buildActivity(UrlRouterActivity.class, link).setup().get();
        assertTrue(router.isFinishing());
        await("the applet's splash", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(FinAppSplashActivity.AppSplash0.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getStringExtra("finAppInfo").contains("app-demo"));
    }

    @Test
    public void theDeviceApisThatNeverAnsweredNowDo() throws Exception {
        FinAppHomeActivity home = openApplet(licensedRuntime(), "app-demo");
        Answers answers = new Answers();
        new VibrateApi(home).invoke("vibrateShort", new JSONObject(), answers);
        assertEquals(15, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        ScreenApi screen = new ScreenApi(home);
        screen.invoke("setScreenBrightness", new JSONObject().put("value", 0.5), answers);
        screen.invoke("setScreenBrightness", new JSONObject().put("value", 2), answers);
        screen.invoke("getScreenBrightness", new JSONObject(), answers);
        screen.invoke("setKeepScreenOn", new JSONObject().put("keepScreenOn", true), answers);
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AuthorizeApi authorize = new AuthorizeApi(home);
        authorize.invoke("authorize", new JSONObject().put("scope", "scope.camera"), answers);
        authorize.invoke("authorize", new JSONObject().put("scope", "scope.unknown"), answers);
        await("the permission's answer", () -> answers.got.size() == 7);
        assertEquals(List.of("ok", "ok", "fail", "ok {\"value\":0.5}", "ok", "ok", "fail"), answers.got);
    }


    private int calls;

    /**
     * The applet's service layer (its script in the framework's service page) calls a JS API over
     * the page bridge; answers the result the bridge handed back to the script.
     */
    private String callApi(FinAppHomeActivity home, String api, String params) {
        WebView service = home.getAppService().getWebView();
        JsBridge bridge = (JsBridge) shadowOf(service).getJavascriptInterface(FinWebView.JS_INTERFACE_NAME);
        String prefix = "javascript:FinChatJSBridge.invokeCallbackHandler(" + (++calls) + ",";
        idle(100);
        bridge.invokeHandler(api, params, String.valueOf(calls));
        // The clock moves on while waiting, as for a voice that plays to its end.
        await(api + "'s answer", () -> {
            idle(10);
            return String.valueOf(shadowOf(service).getLastEvaluatedJavascript()).startsWith(prefix);
        });
        String js = shadowOf(service).getLastEvaluatedJavascript();
        return js.substring(prefix.length(), js.length() - 1);
    }

    @Test
    public void anAppletOpensAnotherAndGoesBackToIt() throws Exception {
        IAppletApiManager manager = licensedRuntime();
        FinAppHomeActivity notes = openApplet(manager, "app-notes");
        String answer = callApi(notes, "navigateToMiniProgram", "{\"appId\":\"app-demo\",\"path\":\"index.html?from=notes\",\"extraData\":{\"note\":7}}");
        assertTrue(answer, answer.contains("navigateToMiniProgram:ok"));
        await("the other applet's splash", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        String info = started.getStringExtra("finAppInfo");
        assertTrue(info, info.contains("\"appId\":\"app-demo\"") && info.contains("\"fromAppId\":\"app-notes\""));

        // Each applet runs in a process of its own, and the runtime's service sends an applet's
        // state to the first listener of its process; here both share one process, so the first
        // applet steps aside before the other's splash listens.
        this.home.pause().stop().destroy();
        FinAppSplashActivity other = (FinAppSplashActivity) Robolectric.buildActivity(activityClass(started), started).setup().get();
        // The runtime looks for the new applet's process on a timer: the clock moves on as the
        // time passes.
        await("the other applet's home", () -> {
            idle(10);
            return other.isFinishing();
        });
        Intent home = shadowOf(app).getNextStartedActivity();
        info = home.getStringExtra("finAppInfo");
        assertTrue(info, info.contains("\"note\":7") && info.contains("\"pageURL\":\"index.html\"") && info.contains("\"fromAppId\":\"app-notes\""));
        FinAppHomeActivity demo = (FinAppHomeActivity) Robolectric.buildActivity(activityClass(home), home).setup().get();
        answer = callApi(demo, "navigateBackMiniProgram", "{\"extraData\":{\"done\":true}}");
        assertTrue(answer, answer.contains("navigateBackMiniProgram:ok"));
        assertTrue(shadowOf(demo).isTaskMovedToBack());
        assertTrue(callApi(demo, "navigateBackMiniProgram", "{\"extraData\":{}}").contains(":fail"));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void theHostClosesTheApplet() throws Exception {
        IAppletApiManager manager = licensedRuntime();
        FinAppHomeActivity home = openApplet(manager, "app-notes");
        await("the applet's process known", () -> "app-notes".equals(manager.getCurrentAppletId()));
        manager.closeApplet("app-notes");
        await("the applet sent back", () -> shadowOf(home).isTaskMovedToBack());
    }

    @Test
    public void theMoreMenuForwardsTheAppletAndTheHostSharesIt() throws Exception {
        IAppletApiManager manager = licensedRuntime();
        List<String> shared = new ArrayList<>();
        manager.setAppletHandler(new IAppletHandler() {
            @Override
            public List<MoreMenuItem> getRegisteredMoreMenuItems(String appId) {
                return null;
            }

            @Override
            public void onRegisteredMoreMenuItemClicked(String appId, int index) {
            }

            @Override
            public Map<String, String> getUserInfo() {
                return null;
            }

            @Override
            public List<GrayAppletVersionConfig> getGrayAppletVersionConfigs(String appId) {
                return null;
            }

            @Override
            public void shareAppMessage(String appInfo, Bitmap bitmap, IAppletHandler.IAppletCallback callback) {
                shared.add(appInfo + (bitmap != null ? " with picture" : ""));
                callback.onSuccess(null);
            }
        });
        FinAppHomeActivity home = openApplet(manager, "app-notes");
        WebView service = home.getAppService().getWebView();
        click(home.getPageView().findViewById(R.id.btn_more));
        MoreMenu menu = home.getPageView().findViewById(R.id.more_menu);
        await("the applet asked whether it shares", () -> String.valueOf(shadowOf(service).getLastEvaluatedJavascript()).contains("onShareAppMessage"));
        assertTrue(shadowOf(service).getLastEvaluatedJavascript().contains("\"isCheck\":true"));
        shadowOf(service).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        RecyclerView items = menu.findViewById(R.id.rvInnerMenuItems);
        await("the menu's items", () -> items.getAdapter().getItemCount() > 0 && menu.getVisibility() == View.VISIBLE);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1080, 400);
        TextView first = items.getChildAt(0).findViewById(R.id.tvTitle);
        assertEquals(app.getString(R.string.fin_applet_more_menu_forward), first.getText().toString());

        click(items.getChildAt(0).findViewById(R.id.flRoot));
        await("the forward in the applet", () -> String.valueOf(shadowOf(service).getLastEvaluatedJavascript()).contains("\"from\":\"menu\""));
        // The applet's script answers the forward with the share API.
        String answer = callApi(home, "shareAppMessage", "{\"title\":\"My notes\",\"path\":\"index.html\"}");
        assertTrue(answer, answer.contains("shareAppMessage:ok"));
        await("the host's share", () -> !shared.isEmpty());
        assertTrue(shared.get(0), shared.get(0).contains("\"appId\":\"app-notes\"") && shared.get(0).contains("My notes") && shared.get(0).endsWith("with picture"));
    }

    /** The more menu's feedback item opens the feedback page with the applet's values encoded in its address. */
    @Test
    public void theMoreMenusFeedbackOpensWithTheAppletsValuesEncoded() throws Exception {
        FinAppHomeActivity home = openApplet(licensedRuntime(), "app-demo");
        WebView service = home.getAppService().getWebView();
        click(home.getPageView().findViewById(R.id.btn_more));
        MoreMenu menu = home.getPageView().findViewById(R.id.more_menu);
        await("the applet asked whether it shares", () -> String.valueOf(shadowOf(service).getLastEvaluatedJavascript()).contains("onShareAppMessage"));
        shadowOf(service).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        RecyclerView items = menu.findViewById(R.id.rvInnerMenuItems);
        await("the menu's items", () -> items.getAdapter().getItemCount() > 0 && menu.getVisibility() == View.VISIBLE);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 1080, 400);
        String feedback = app.getString(R.string.fin_applet_more_menu_feedback_and_complaint);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (feedback.equals(((TextView) items.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString())) {
                click(items.getChildAt(i).findViewById(R.id.flRoot));
            }
        }
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(com.syvonix.lib.applet.modules.webview.WebViewActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.contains("?appId=app-demo&appName=Demo%20applet&"));
    }

    @Test
    public void theAppletsJsApisAnswerItsScript() throws Exception {
        FinAppHomeActivity home = openApplet(licensedRuntime(), "app-notes");
        String info = callApi(home, "getSystemInfo", "{}");
        assertTrue(info, info.contains("getSystemInfo:ok") && info.contains("\"windowWidth\""));
        assertTrue(callApi(home, "noSuchApi", "{}").contains("noSuchApi:fail"));

        // Files: a temporary file saved, listed, described, removed.
        File temp = new File(StorageUtil.getMiniAppTempDir(app, "app-notes"), "tmp_note.txt");
        temp.getParentFile().mkdirs();
        java.nio.file.Files.write(temp.toPath(), "hello".getBytes());
        String saved = callApi(home, "saveFile", "{\"tempFilePath\":\"finfile://tmp_note.txt\"}");
        assertTrue(saved, saved.contains("\"savedFilePath\":\"finfile:\\/\\/store_note.txt\""));
        assertFalse(temp.exists());
        assertTrue(callApi(home, "getSavedFileList", "{}").contains("store_note.txt"));
        assertTrue(callApi(home, "getFileInfo", "{\"filePath\":\"finfile://store_note.txt\"}").contains("\"digest\":\"5d41402abc4b2a76b9719d911017c592\""));
        assertTrue(callApi(home, "removeSavedFile", "{\"filePath\":\"finfile://store_note.txt\"}").contains(":ok"));
        assertTrue(callApi(home, "getSavedFileInfo", "{\"filePath\":\"finfile://store_note.txt\"}").contains(":fail"));
        assertTrue(callApi(home, "removeSavedFile", "{\"filePath\":\"finfile://../../x\"}").contains(":fail"));

        // Voice: played to its end, then answered; a file that can't be played fails.
        File voice = new File(StorageUtil.getMiniAppTempDir(app, "app-notes"), "tmp_voice.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        String played = callApi(home, "playVoice", "{\"filePath\":\"finfile://tmp_voice.mp3\"}");
        assertTrue(played, played.contains("playVoice:ok"));
        assertTrue(callApi(home, "playVoice", "{}").contains("playVoice:fail"));
    }

    /** The web view that shows the applet's top page. */
    private static FinPageWebView pageWebView(FinAppHomeActivity home) {
        List<View> views = new ArrayList<>(List.of(home.getPageView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof FinPageWebView) {
                return (FinPageWebView) views.get(i);
            }
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        throw new AssertionError("no page web view");
    }

}
