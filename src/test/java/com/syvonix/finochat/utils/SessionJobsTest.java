package com.syvonix.finochat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.syvonix.finochat.model.db.Friend;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.MXMemoryStore;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.client.LoginRestClient;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** A friend's remark and the key export, on a session logged in at the stand-in homeserver. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    private StubServer server;
    private MXSession alice;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        HomeServerConnectionConfig config = new HomeServerConnectionConfig(Uri.parse("http://127.0.0.1:" + server.port()));
        Result<Credentials> credentials = new Result<>();
        new LoginRestClient(config).loginWithUser("alice", "alice-pass", credentials);
        config.setCredentials((Credentials) credentials.get("login"));
        Context context = RuntimeEnvironment.getApplication();
        alice = new MXSession(config, new MXDataHandler(new MXMemoryStore(config.getCredentials()), config.getCredentials()), context);
        alice.setSyncTimeout(500);
        alice.startEventStream(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static class Result<T> implements ApiCallback<T> {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override public void onSuccess(T info) { value.set(info == null ? "ok" : info); }
        @Override public void onNetworkError(Exception e) { value.set(e); }
        @Override public void onMatrixError(MatrixError e) { value.set(e); }
        @Override public void onUnexpectedError(Exception e) { value.set(e); }

        Object get(String what) {
            await(what, () -> value.get() != null);
            return value.get();
        }
    }

    @Test
    public void remarkComesFromTheRoomTagThenTheStoredRemarkThenTheId() {
        Result<String> created = new Result<>();
        alice.createRoom("Bob", null, created);
        String roomId = (String) created.get("createRoom");
        Room room = alice.getDataHandler().getRoom(roomId);
        Result<Void> tagged = new Result<>();
        room.replaceTag(null, "fino.remarkName@Bobby", null, tagged);
        assertEquals("ok", tagged.get("tag"));
        await("the tag's sync", () -> room.getAccountData().hasTags());

        assertEquals("Bobby", new Friend("@bob:localhost", roomId, "stored", false).getRemark(alice));
        assertEquals("stored", new Friend("@bob:localhost", "!none:localhost", "stored", false).getRemark(alice));
        assertEquals("bob", new Friend("@bob:localhost", "!none:localhost", "", false).getRemark(alice));
        assertEquals("无名称", new Friend("bob", "!none:localhost", null, false).getRemark(alice));
    }

    @Test
    public void exportedKeysAreSavedToDownloadsAndOpenWithThePassword() throws Exception {
        Result<String> exported = new Result<>();
        E2EUtils.exportKeys(alice, RuntimeEnvironment.getApplication(), "pass phrase", true, exported);
        String path = String.valueOf(exported.get("export"));
        File file = new File(path);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.getParentFile());
        assertTrue(file.getName().matches("syvonix-\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.txt"));

        Result<Void> wrong = new Result<>();
        alice.getCrypto().importRoomKeys(Files.readAllBytes(file.toPath()), "other", wrong);
        assertTrue(wrong.get("wrong password") instanceof MatrixError);
        Result<Void> imported = new Result<>();
        alice.getCrypto().importRoomKeys(Files.readAllBytes(file.toPath()), "pass phrase", imported);
        assertEquals("ok", imported.get("import"));

        // to the net disk it goes from the media cache
        Result<String> cached = new Result<>();
        E2EUtils.exportKeys(alice, RuntimeEnvironment.getApplication(), "pass phrase", false, cached);
        assertTrue(new File(Uri.parse(String.valueOf(cached.get("export to cache"))).getPath()).isFile());
    }
}
