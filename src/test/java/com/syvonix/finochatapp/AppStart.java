// Test support for the app's jobs (not a test): the stand-in servers, the "ext" settings written
// before the app's own Application (from the manifest) starts, the singletons an earlier test's
// app left behind let go, and small drivers for the screens.
package com.syvonix.finochatapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvonix.finochat.components.utils.gson.UriInOut;
import com.syvonix.finochat.repository.contacts.RemarkManager;
import com.syvonix.finochat.rest.RetrofitUtil;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.lib.applet.modules.grayversion.RequestLocationPermissionsActivity;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.client.LoginRestClient;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.util.Injection;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppStart {
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // A thread of the last test may already have started this test's app (Robolectric starts
        // it on first use) after stopServer forgot the last one: that start stands.
        if (RuntimeEnvironment.application == null) forgetLastApp();
    }

    /**
     * One sandbox serves many tests: the SDK's singletons would keep the last test's app
     * (ARouter's own state starts afresh with each new Application: testsupport.ShadowARouter).
     */
    private static void forgetLastApp() throws Exception {
        setStatic(ServiceFactory.class, "_instance", null);
        setStatic(FinoChatClient.class, "_instance", null);
        FinoChatClient.mOptions = null;
        // The remark names a contacts test cached.
        setStatic(RemarkManager.class, "remarks", new LinkedHashMap<>());
        // The SDK's providers (the reporter among them) that the last app's init registered.
        Field providers = Injection.class.getDeclaredField("sProviders");
        providers.setAccessible(true);
        ((Map<?, ?>) providers.get(null)).clear();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // The usage events still queued (each sees whether a report is due, by the app's options)
        // run now, with this test's app, not in the next test's.
        if (app != null) {
            java.util.concurrent.ExecutorService events = org.robolectric.util.ReflectionHelpers.getStaticField(
                    com.syvonix.finochat.repository.statistics.StatisticsManager.class, "executor");
            events.submit(() -> { }).get(10, java.util.concurrent.TimeUnit.SECONDS);
        }
        // Calls still out to the stopped server fail now: their callbacks run here, with this
        // test's app, not in the next test's.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The windows of this test's activities draw no frame in the next test's app (a popup
        // its activity's window took along when it went is gone already).
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (android.view.View window : new java.util.ArrayList<>(windows.getWindowViews())) {
            if (windows.getWindowViews().contains(window)) windows.removeView(window, true);
        }
        forgetLastApp();
    }

    protected String serverUrl() {
        return "http://127.0.0.1:" + server.port();
    }

    /** Writes the settings (apiUrl at the stand-in, then the given key, value pairs) and starts the app. */
    protected Application start(Object... pairs) throws Exception {
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("apiUrl", serverUrl());
        for (int i = 0; i < pairs.length; i += 2) ext.put((String) pairs[i], pairs[i + 1]);
        writePrefs("ext", ext);
        // The device's free storage, which the SDK checks before it starts.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        // The device's ANDROID_ID, as a phone has (Robolectric's device has none).
        android.provider.Settings.Secure.putString(null, android.provider.Settings.Secure.ANDROID_ID, "9e3f0c2a7b5d4e61");
        app = RuntimeEnvironment.getApplication();
        // The applet runtime's start asks for the device's location on a screen of its own; the
        // tests look at the screens the app opens after that.
        Intent asked = shadowOf(app).peekNextStartedActivity();
        if (asked != null && RequestLocationPermissionsActivity.class.getName().equals(asked.getComponent().getClassName())) {
            shadowOf(app).getNextStartedActivity();
        }
        // The REST clients an earlier test's app built for its own server, rebuilt as a changed apiUrl has them.
        RetrofitUtil.reset();
        forgetFileProviderRoots();
        forgetStocks();
        assertEquals(FinoChatApp.class, app.getClass());
        return app;
    }

    /** As in a new process: the file provider's roots, which it keeps from an earlier test's app (its own folders), go. */
    public static void forgetFileProviderRoots() throws Exception {
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** As in a new process: the stock manager's patterns, marks and table (an earlier test's app's database) go. */
    private static void forgetStocks() throws Exception {
        Class<?> manager = com.syvonix.finochat.repository.stock.StockManager.class;
        for (String name : new String[]{"stockRegex", "replaceRegex"}) {
            Field f = manager.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field initialling = manager.getDeclaredField("initialling");
        initialling.setAccessible(true);
        initialling.set(null, false);
        Field cache = manager.getDeclaredField("stockCache");
        cache.setAccessible(true);
        ((android.util.LruCache<?, ?>) cache.get(null)).evictAll();
        // The table it reads is a final field: set as a new process's would be.
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        Field service = manager.getDeclaredField("stockService");
        unsafe.putObject(unsafe.staticFieldBase(service), unsafe.staticFieldOffset(service), new com.syvonix.finochat.repository.stock.StockService());
    }

    /** The room's newest message of the msgtype, as bob reads it, if any. */
    protected JsonObject lastMessage(String roomId, String msgtype) {
        try {
            JsonObject page = matrix("bob", "GET", "/rooms/" + roomId + "/messages?dir=b&limit=20", null);
            for (JsonElement e : page.getAsJsonArray("chunk")) {
                JsonObject content = e.getAsJsonObject().getAsJsonObject("content");
                if (content != null && content.has("msgtype") && msgtype.equals(content.get("msgtype").getAsString())) return content;
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A JSON request at the stand-in server (with the user's access token, if any); answers its body. */
    protected String send(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + path + (token == null ? "" : "?access_token=" + token)).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Makes the room a customer-service room whose orders are dispatched (its topic says so). */
    protected void dispatchRoom(String roomId) throws Exception {
        JsonObject topic = new JsonObject();
        topic.addProperty("topic", "{\"custService\":{\"type\":\"dispatch\",\"staffId\":\"@alice:localhost\",\"retailId\":\"@bob:localhost\"}}");
        matrix("alice", "PUT", "/rooms/" + roomId + "/state/m.room.topic", topic);
    }

    /** A homeserver request as the user (logged in afresh with their seed password); answers the reply's JSON object. */
    protected JsonObject matrix(String user, String method, String path, Object body) throws Exception {
        return new Gson().fromJson(matrixRaw(user, method, path, body), JsonObject.class);
    }

    /** A room of alice's that the others have joined. */
    protected String groupRoom(String... others) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", "Team");
        JsonArray invite = new JsonArray();
        for (String o : others) invite.add("@" + o + ":localhost");
        body.add("invite", invite);
        String roomId = matrix("alice", "POST", "/createRoom", body).get("room_id").getAsString();
        for (String o : others) matrix(o, "POST", "/rooms/" + roomId + "/join", new JsonObject());
        return roomId;
    }

    /** The same request; answers the reply's body. */
    protected String matrixRaw(String user, String method, String path, Object body) throws Exception {
        String login = "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}";
        String token = new Gson().fromJson(matrixCall(null, "POST", "/_matrix/client/r0/login", login), JsonObject.class).get("access_token").getAsString();
        return matrixCall(token, method, "/_matrix/client/r0" + path, body == null ? null : new Gson().toJson(body));
    }

    private String matrixCall(String token, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs a seed user in at the stand-in homeserver and leaves the credentials in the app's login storage. */
    protected void storeSession(String user, String password) throws Exception {
        HomeServerConnectionConfig config = new HomeServerConnectionConfig(Uri.parse(serverUrl()));
        AtomicReference<Credentials> credentials = new AtomicReference<>();
        new LoginRestClient(config).loginWithUser(user, password, new ApiCallback<Credentials>() {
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

    /** A STAFF app started with the user's stored session (and more key, value settings), restored and ready (the home not yet opened). */
    protected void loggedIn(String user, String password, Object... more) throws Exception {
        storeSession(user, password);
        List<Object> pairs = new ArrayList<>(Arrays.asList("appType", "STAFF", "isFirstUse", false));
        pairs.addAll(Arrays.asList(more));
        start(pairs.toArray());
        await("the restored session", () -> FinoChatClient.getInstance().isSessionInitSuccess());
    }

    /** A preferences file as the app would have left it, written before the app starts. */
    protected static void writePrefs(String name, Map<String, Object> values) throws Exception {
        Path dir = RuntimeEnvironment.getTempDirectory()
                .createIfNotExists(R.class.getPackage().getName() + "-dataDir").resolve("shared_prefs");
        Files.createDirectories(dir);
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            String text = String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
            if (v instanceof Boolean) {
                xml.append("<boolean name=\"").append(e.getKey()).append("\" value=\"").append(v).append("\" />\n");
            } else {
                xml.append("<string name=\"").append(e.getKey()).append("\">").append(text).append("</string>\n");
            }
        }
        Files.write(dir.resolve(name + ".xml"), xml.append("</map>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
    }

    /** The next activity the app started, which must be of the given class. */
    protected Intent started(Class<? extends Activity> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Hands the app the licence's features with the given ones turned on or off, as a licensed host would. */
    protected static void licensed(java.util.function.Consumer<com.syvonix.finochat.sdkcore.model.FinoFeature> on) {
        com.syvonix.finochat.sdkcore.model.FinoFeature feature = licence().getFeature();
        on.accept(feature);
        licence().handFeatureForTest(feature);
    }

    /** The stand-in licence service the app's SDK core asks. */
    protected static com.syvonix.finochat.sdkcore.services.FinoLicenseServiceStandIn licence() {
        return (com.syvonix.finochat.sdkcore.services.FinoLicenseServiceStandIn)
                com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient.getInstance().finoLicenseService();
    }

    /**
     * Runs the main looper (where callbacks land) until the condition holds. After 5 s without it
     * the app's clock follows real time, so that a delayed retry (a failed sync's) runs as on a device.
     */
    public static void await(String what, BooleanSupplier condition) {
        long start = System.currentTimeMillis(), end = start + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            if (System.currentTimeMillis() - start > 5000) idle(10);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of the class in the tree under v (v itself included), or null. */
    protected static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the upload the app hands its upload service (action "action.start.by.shared.data"); answers its start. */
    protected Intent awaitUploadStart() {
        Intent[] start = new Intent[1];
        await("the upload handed to the service", () -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && "action.start.by.shared.data".equals(next.getAction())) start[0] = next;
            return start[0] != null;
        });
        return start[0];
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
