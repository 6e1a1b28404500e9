package com.syvonix.finchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.repository.login.LoginStorage;
import com.syvonix.finochat.sdk.FinoCallBack;
import com.syvonix.finochat.services.EventStreamService;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochatapp.AppStart;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.store.MXMemoryStore;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.client.LoginRestClient;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;


/**
 * The session manager as the SDK finds it (its ARouter route): a login that the test made at the
 * stand-in homeserver and placed in the app's login storage (the licence refuses the app's own
 * logins) restores and syncs; the event stream service tells of messages; logout clears it.
 */
public class SessionManagerTest extends AppStart {
    private ISessionManager sessionManager;

    @Before
    public void setUp() throws Exception {
        start();
        sessionManager = ARouter.getInstance().navigation(ISessionManager.class);
    }

    @After
    public void tearDown() {
        for (MXSession session : sessionManager.getSessions()) {
            session.stopEventStream();
        }
    }

    static <T> SimpleApiCallback<T> into(AtomicReference<Object> ref) {
        return new SimpleApiCallback<T>() {
            @Override
            public void onSuccess(T info) {
                ref.set(info == null ? "ok" : info);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                ref.set(e);
            }

            @Override
            public void onNetworkError(Exception e) {
                ref.set(e);
            }
        };
    }

    private HomeServerConnectionConfig loginAt(String user, String password) {
        HomeServerConnectionConfig config = new HomeServerConnectionConfig(Uri.parse(serverUrl()));
        AtomicReference<Object> credentials = new AtomicReference<>();
        new LoginRestClient(config).loginWithUser(user, password, into(credentials));
        await("login " + user, () -> credentials.get() != null);
        config.setCredentials((Credentials) credentials.get());
        return config;
    }

    private static class Init implements FinoCallBack<Void> {
        final List<String> results = new ArrayList<>();

        @Override
        public void onSuccess(Void result) {
            results.add("ok");
        }

        @Override
        public void onError(int code, String error) {
            results.add("error " + code);
        }

        @Override
        public void onProgress(int status, String message) {
        }
    }

    @Test
    public void storedLoginRestoresSyncsAndLogoutClearsIt() {
        Init observer = new Init();
        sessionManager.addInitStatusObserver(observer);
        // nothing stored yet: the init fails and its observers hear so
        Init first = new Init();
        sessionManager.initFinoChatSession(app, first);
        assertEquals(List.of("error 1"), first.results);
        assertEquals(List.of("error 1"), observer.results);
        assertFalse(sessionManager.isSessionInitSuccess());

        HomeServerConnectionConfig alice = loginAt("alice", "alice-pass");
        new LoginStorage(app).addCredential(alice);
        Init restore = new Init();
        sessionManager.initFinoChatSession(app, restore);
        await("the restored session's first sync", () -> !restore.results.isEmpty());
        assertEquals(List.of("ok"), restore.results);
        assertEquals(List.of("error 1", "ok"), observer.results);
        assertTrue(sessionManager.isSessionInitSuccess());
        MXSession session = sessionManager.getCurrentSession();
        assertEquals("@alice:localhost", session.getMyUserId());
        // the event stream service is asked for
        Intent stream = shadowOf(app).getNextStartedService();
        assertEquals(EventStreamService.class.getName(), stream.getComponent().getClassName());

        // the stream keeps going: bob's invitation reaches alice's session
        HomeServerConnectionConfig bobConfig = loginAt("bob", "bob-pass");
        MXSession bob = new MXSession(bobConfig, new MXDataHandler(new MXMemoryStore(bobConfig.getCredentials()),
                bobConfig.getCredentials()), app);
        AtomicReference<Object> created = new AtomicReference<>();
        bob.createRoom("Plans", null, into(created));
        await("bob's room", () -> created.get() != null);
        String roomId = (String) created.get();
        AtomicReference<Object> invited = new AtomicReference<>();
        bob.getDataHandler().getRoom(roomId).invite(session.getMyUserId(), into(invited));
        await("alice's session hears of the invitation", () -> session.getDataHandler().getRoom(roomId, false) != null);

        sessionManager.clearSessions(app, true);
        assertNull(sessionManager.getCurrentSession());
        assertFalse(sessionManager.isSessionInitSuccess());
        assertTrue(new LoginStorage(app).getCredentialsList().isEmpty());
        // the server ended the login too
        AtomicReference<Object> again = new AtomicReference<>();
        new LoginRestClient(alice).logout(into(again));
        await("logout with the old token", () -> again.get() != null);
        assertTrue(String.valueOf(again.get()), again.get() instanceof MatrixError);
    }

    @Test
    public void eventStreamServiceTellsOfOthersMessagesPerRoom() {
        new LoginStorage(app).addCredential(loginAt("alice", "alice-pass"));
        Init restore = new Init();
        sessionManager.initFinoChatSession(app, restore);
        await("alice's session", () -> !restore.results.isEmpty());
        MXSession alice = sessionManager.getCurrentSession();
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(EventStreamService.class, start).create().startCommand(0, 1);
        assertFalse(EventStreamService.isStopped());

        HomeServerConnectionConfig bobConfig = loginAt("bob", "bob-pass");
        MXSession bob = new MXSession(bobConfig, new MXDataHandler(new MXMemoryStore(bobConfig.getCredentials()),
                bobConfig.getCredentials()), app);
        AtomicReference<Object> created = new AtomicReference<>();
        bob.createRoom("Lunch", null, into(created));
        await("bob's room", () -> created.get() != null);
        String roomId = (String) created.get();
        AtomicReference<Object> invited = new AtomicReference<>();
        bob.getDataHandler().getRoom(roomId).invite(alice.getMyUserId(), into(invited));
        await("the invitation", () -> alice.getDataHandler().getRoom(roomId, false) != null);
        AtomicReference<Object> joined = new AtomicReference<>();
        alice.joinRoom(roomId, into(joined));
        await("alice joined", () -> joined.get() != null);

        org.gallarel.androidsdk.rest.model.message.Message text = new org.gallarel.androidsdk.rest.model.message.Message();
        text.msgtype = org.gallarel.androidsdk.rest.model.message.Message.MSGTYPE_TEXT;
        text.body = "twelve o'clock?";
        org.gallarel.androidsdk.rest.model.Event event = new org.gallarel.androidsdk.rest.model.Event(text, bob.getMyUserId(), roomId);
        AtomicReference<Object> sent = new AtomicReference<>();
        bob.getDataHandler().getRoom(roomId).sendEvent(event, into(sent));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("the message notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("twelve o'clock?", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // opening the room takes its notification away
        EventStreamService.cancelNotificationsForRoomId(alice.getMyUserId(), roomId);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
