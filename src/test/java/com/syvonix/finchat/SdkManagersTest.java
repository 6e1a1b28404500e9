package com.syvonix.finchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.syvonix.finochat.model.CommonRsp;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.sdk.IAccountManager;
import com.syvonix.finochat.sdk.INetworkManager;
import com.syvonix.finochat.sdk.INotificationManager;
import com.syvonix.finochat.sdk.IPluginManager;
import com.syvonix.finochat.services.ApiCallback;
import com.syvonix.finochat.services.IBadgeManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.ResponseBody;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.MXMemoryStore;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.client.LoginRestClient;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

/**
 * The SDK managers as the app joins them: the app's Application starts the SDK against the
 * stand-in servers, a login placed in the app's login storage (the licence refuses logins of the
 * app's own) restores through the session manager, then each manager is driven through
 * FinoChatClient.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SdkManagersTest {
    private StubServer server;
    private Application app;
    private ISessionManager sessionManager;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // the server address as the settings screen keeps it, before the Application starts
        Path prefs = RuntimeEnvironment.getTempDirectory()
                .createIfNotExists(com.syvonix.finochatapp.R.class.getPackage().getName() + "-dataDir").resolve("shared_prefs");
        Files.createDirectories(prefs);
        Files.write(prefs.resolve("ext.xml"), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "  <string name=\"apiUrl\">" + baseUrl() + "</string>\n</map>\n").getBytes(StandardCharsets.UTF_8));
        // each test starts the app as a new process would: no SDK options or services of the last one
        FinoChatClient.mOptions = null;
        ReflectionHelpers.setStaticField(ServiceFactory.class, "_instance", null);
        app = RuntimeEnvironment.getApplication();
        sessionManager = FinoChatClient.getInstance().getSessionManager();
    }

    @After
    public void tearDown() {
        sessionManager.clearSessions(app, false);
        // the next test's server has another port: no Retrofit client kept from this one
        com.syvonix.finochat.rest.RetrofitUtil.reset();
        server.stop();
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.port();
    }


    private HomeServerConnectionConfig loginAt(String user, String password) {
        HomeServerConnectionConfig config = new HomeServerConnectionConfig(Uri.parse(baseUrl()));
        AtomicReference<Object> result = new AtomicReference<>();
        new LoginRestClient(config).loginWithUser(user, password, new SimpleApiCallback<Credentials>() {
            @Override
            public void onSuccess(Credentials info) {
                result.set(info);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                result.set(e);
            }
        });
        SessionManagerTest.await("login " + user, () -> result.get() != null);
        config.setCredentials((Credentials) result.get());
        return config;
    }

    /** alice's login placed in the app's login storage, then the session restored and synced. */
    private MXSession restoreAlice() {
        sessionManager.getLoginStorage().addCredential(loginAt("alice", "alice-pass"));
        AtomicReference<String> init = new AtomicReference<>();
        sessionManager.initFinoChatSession(new FinoCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                init.set("ok");
            }

            @Override
            public void onError(int code, String error) {
                init.set(code + " " + error);
            }

            @Override
            public void onProgress(int status, String message) {
            }
        });
        SessionManagerTest.await("session init", () -> init.get() != null);
        assertEquals("ok", init.get());
        assertTrue(FinoChatClient.getInstance().isSessionInitSuccess());
        return sessionManager.getCurrentSession();
    }

    private MXSession bob() {
        HomeServerConnectionConfig config = loginAt("bob", "bob-pass");
        MXSession bob = new MXSession(config, new MXDataHandler(new MXMemoryStore(config.getCredentials()), config.getCredentials()), app);
        bob.setSyncTimeout(500);
        bob.startEventStream(null);
        return bob;
    }


    @Test
    public void notificationManagerHandsEventsToObservers() {
        INotificationManager notifications = FinoChatClient.getInstance().getNotificationManager();
        // the Application relaunches the app when a logout is announced
        assertTrue(notifications.hasObserver(INotificationManager.EVENT_LOGOUT));
        notifications.notifyEvent(INotificationManager.EVENT_LOGOUT, null);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertNotNull(relaunch);

        AtomicReference<Object> got = new AtomicReference<>();
        INotificationManager.Observer observer = (event, data) -> got.set(data.get("orderId"));
        notifications.addObserver(INotificationManager.EVENT_ORDER, observer);
        notifications.addObserver(INotificationManager.EVENT_ORDER, observer);
        notifications.notifyEvent(INotificationManager.EVENT_ORDER, Collections.singletonMap("orderId", "17"));
        assertEquals("17", got.get());
        notifications.removeObserver(INotificationManager.EVENT_ORDER, observer);
        // one removal takes the observer that was added twice
        assertFalse(notifications.hasObserver(INotificationManager.EVENT_ORDER));
    }

    @Test
    public void pluginManagerKeepsMenus() {
        IPluginManager plugins = FinoChatClient.getInstance().pluginManager();
        IPluginManager.MenuItem wallet = new IPluginManager.MenuItem(IPluginManager.MenuItem.WALLET_ID, "Wallet", 0);
        plugins.registerMineMenu(Collections.singletonList(wallet), (context, item, data) -> {
        });
        assertEquals("Wallet", plugins.getMineMenuItems().get(0).getName());
        plugins.clearMineExtMenu();
        assertTrue(plugins.getMineMenuItems().isEmpty());
        assertNull(plugins.getMineMenuSelectListener());
        assertNull(plugins.getContactsMenuItems());

        for (String group : Arrays.asList("A", "B", "A", "C", "D", "E")) {
            plugins.setContactsGroupOrder(group);
        }
        assertEquals(Arrays.asList("A", "B", "C", "D"), plugins.getContactsGroupOrder());
    }

    @Test
    public void networkManagerTellsListenersOfConnectivity() {
        restoreAlice();
        INetworkManager network = FinoChatClient.getInstance().networkManager();
        ArrayList<Boolean> updates = new ArrayList<>();
        INetworkManager.NetworkEventListener listener = updates::add;
        network.addNetworkEventListener(listener);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(false), updates);
        assertFalse(network.isNetworkConnected());

        network.removeNetworkEventListener(listener);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, updates.size());
        assertTrue(network.isNetworkConnected());
    }

    @Test
    public void chatRoomManagerCreatesRoomAndSendsMessage() {
        MXSession alice = restoreAlice();
        MXSession bob = bob();
        AtomicReference<Object> created = new AtomicReference<>();
        FinoChatClient.getInstance().chatRoomManager().createRoom("Lunch", Collections.singletonList(bob.getMyUserId()), SessionManagerTest.into(created));
        SessionManagerTest.await("room created and bob invited", () -> created.get() != null);
        String roomId = (String) created.get();
        SessionManagerTest.await("bob sees the invitation", () -> bob.getDataHandler().getRoom(roomId, false) != null);
        AtomicReference<Object> joined = new AtomicReference<>();
        bob.joinRoom(roomId, SessionManagerTest.into(joined));
        SessionManagerTest.await("bob joined", () -> joined.get() != null);

        Room room = FinoChatClient.getInstance().chatRoomManager().getRoom(roomId);
        assertNotNull(room);
        Message message = new Message();
        message.msgtype = Message.MSGTYPE_TEXT;
        message.body = "twelve o'clock?";
        FinoChatClient.getInstance().chatRoomManager().sendMessage(room, message);
        SessionManagerTest.await("bob gets the message", () -> {
            if (bob.getDataHandler().getStore().getRoomMessages(roomId) == null) return false;
            for (Event event : bob.getDataHandler().getStore().getRoomMessages(roomId)) {
                if (Event.EVENT_TYPE_MESSAGE.equals(event.type)
                        && "twelve o'clock?".equals(event.getContentAsJsonObject().get("body").getAsString())) {
                    return alice.getMyUserId().equals(event.sender);
                }
            }
            return false;
        });
        bob.stopEventStream();
    }

    @Test
    public void badgeManagerCountsInvitationsAndUnreadMessages() {
        restoreAlice();
        MXSession bob = bob();
        IBadgeManager badges = FinoChatClient.getInstance().getBadgeManager();
        AtomicReference<Object> created = new AtomicReference<>();
        bob.createRoom("Plans", null, SessionManagerTest.into(created));
        SessionManagerTest.await("bob's room", () -> created.get() != null);
        String roomId = (String) created.get();
        AtomicReference<Object> invited = new AtomicReference<>();
        bob.getDataHandler().getRoom(roomId).invite(sessionManager.getCurrentSession().getMyUserId(), SessionManagerTest.into(invited));
        SessionManagerTest.await("alice counts the invitation", () -> badges.getInviteRoomCount() == 1);
        // the invitation and the seed's two messages from bob alice has not read (General, direct chat)
        assertEquals(3, badges.getMessageAndInviteCount());

        AtomicReference<Object> joined = new AtomicReference<>();
        sessionManager.getCurrentSession().joinRoom(roomId, SessionManagerTest.into(joined));
        SessionManagerTest.await("alice joined", () -> joined.get() != null && badges.getInviteRoomCount() == 0);
        bob.stopEventStream();
    }

    @Test
    public void swanManagerSetsAndReadsStaffNotices() throws Exception {
        restoreAlice();
        AtomicReference<Object> updated = new AtomicReference<>();
        ServiceFactory.getInstance().getSwanManager().updateOrderNotice(false, true, new ApiCallback<Boolean>() {
            @Override
            public void success(Boolean result) {
                updated.set(result);
            }

            @Override
            public void error(CommonRsp rsp) {
                updated.set(rsp);
            }
        });
        SessionManagerTest.await("notice updated", () -> updated.get() != null);
        assertEquals(Boolean.TRUE, updated.get());
        AtomicReference<Object> fetched = new AtomicReference<>();
        ServiceFactory.getInstance().getSwanManager().fetchOrderNotice(new ApiCallback<ResponseBody>() {
            @Override
            public void success(ResponseBody result) {
                try {
                    fetched.set(result.string());
                } catch (java.io.IOException e) {
                    fetched.set(e);
                }
            }

            @Override
            public void error(CommonRsp rsp) {
                fetched.set(rsp);
            }
        });
        SessionManagerTest.await("notice read", () -> fetched.get() != null);
        String body = String.valueOf(fetched.get()).replace(" ", "");
        assertTrue(body, body.contains("\"rush\":false") && body.contains("\"dispatch\":true"));
    }

    /** A new user registers by SMS code through the account manager, then sets a new password by another code. */
    @Test
    public void accountManagerRegistersByCodeAndResetsThePassword() {
        IAccountManager accounts = FinoChatClient.getInstance().accountManager();
        // the device's ANDROID_ID, which a screen's usage report reads (Robolectric's device has none)
        android.provider.Settings.Secure.putString(null, android.provider.Settings.Secure.ANDROID_ID, "9e3f0c2a7b5d4e61");
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String phone = "13800000009";
        assertEquals(404, answer(cb -> accounts.isPhoneAvailable(activity, phone, cb)));
        String code = smsCode(phone, () -> assertEquals("ok", answer(cb -> accounts.getRegisterSms(activity, phone, cb))));
        assertEquals("403 Wrong or expired code", answer(cb -> accounts.verifyPhoneNumber(activity, phone, "x", cb)));
        assertEquals("ok", answer(cb -> accounts.verifyPhoneNumber(activity, phone, code, cb)));
        // the SDK's order: number, name, code, password
        assertEquals("ok", answer(cb -> accounts.accountRegister(activity, phone, "dave", code, "dave-pass", cb)));
        assertEquals(200, answer(cb -> accounts.isUsernameAvailable(activity, "dave", cb)));
        assertEquals(200, answer(cb -> accounts.finIsPhoneAvailable(activity, phone, cb)));
        String again = smsCode(phone, () -> answer(cb -> accounts.getFinRegisterSms(activity, phone, cb)));
        assertEquals("0 该帐号已存在，请更换其他帐号注册", answer(cb -> accounts.finAccountRegister(activity, phone, "dave2", again, "x", cb)));
        assertEquals("ok", answer(cb -> accounts.finResetPassword(phone, again, "dave-new", cb)));
        loginAt("dave", "dave-new");
    }

    /** An account manager call's answer: "ok", its result, or the error's code and text. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object answer(java.util.function.Consumer<FinoCallBack> call) {
        AtomicReference<Object> got = new AtomicReference<>();
        call.accept(new FinoCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {
                got.set(result == null ? "ok" : result);
            }

            @Override
            public void onError(int code, String error) {
                got.set(code + " " + error);
            }

            @Override
            public void onProgress(int status, String message) {
            }
        });
        SessionManagerTest.await("the answer", () -> got.get() != null);
        return got.get();
    }

    /** The code the stand-in prints while send runs. */
    private static String smsCode(String phone, Runnable send) {
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            send.run();
        } finally {
            System.setOut(out);
        }
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(printed.toString());
        assertTrue(code.find());
        return code.group(1);
    }

    @Test
    public void configAppliesAtOnceAndToTheServersAppConfig() {
        ArrayList<Integer> redactLimits = new ArrayList<>();
        FinoChatClient.getInstance().config(config -> {
            redactLimits.add(config.chat.msgRedactLimit);
            return kotlin.Unit.INSTANCE;
        });
        // at once on the default config, then on the one the server gives (seed: 120)
        assertEquals(Collections.singletonList(180), redactLimits);
        SessionManagerTest.await("the server's app config", () -> redactLimits.size() == 2);
        assertEquals(Integer.valueOf(120), redactLimits.get(1));
        assertEquals(120, FinoChatClient.getInstance().getOptions().appConfig.chat.msgRedactLimit);
    }
}
