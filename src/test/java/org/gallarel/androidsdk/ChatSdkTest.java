package org.gallarel.androidsdk;

import android.content.Context;
import android.net.Uri;

import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.store.MXMemoryStore;
import org.gallarel.androidsdk.listeners.MXEventListener;
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener;
import org.gallarel.androidsdk.listeners.MXMediaUploadListener;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.client.LoginRestClient;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.ReceiptData;
import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.rest.model.login.RefreshTokenParams;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.search.SearchResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Two users chat through the SDK against the stand-in homeserver. */
@RunWith(RobolectricTestRunner.class)
public class ChatSdkTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper (where the SDK's callbacks land) until the condition holds. */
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

    /** A callback that keeps the result, or the failure as text. */
    private static class Result<T> implements ApiCallback<T> {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override public void onSuccess(T info) { value.set(info == null ? "ok" : info); }
        @Override public void onNetworkError(Exception e) { value.set(e); }
        @Override public void onMatrixError(MatrixError e) { value.set(e); }
        @Override public void onUnexpectedError(Exception e) { value.set(e); }

        @SuppressWarnings("unchecked")
        T get(String what) {
            await(what, () -> value.get() != null);
            if (value.get() instanceof Exception || value.get() instanceof MatrixError) fail(what + ": " + value.get());
            return (T) value.get();
        }
    }

    private HomeServerConnectionConfig config() {
        return new HomeServerConnectionConfig(Uri.parse("http://127.0.0.1:" + server.port()));
    }

    private MXSession login(String user, String password) {
        HomeServerConnectionConfig config = config();
        Result<Credentials> credentials = new Result<>();
        new LoginRestClient(config).loginWithUser(user, password, credentials);
        config.setCredentials(credentials.get("login " + user));
        MXSession session = new MXSession(config, new MXDataHandler(new MXMemoryStore(config.getCredentials()), config.getCredentials()), context);
        session.setSyncTimeout(500);
        session.startEventStream(null);
        return session;
    }

    private static Event find(MXSession session, String roomId, String msgtype) {
        Room room = session.getDataHandler().getStore().getRoom(roomId);
        if (room == null || session.getDataHandler().getStore().getRoomMessages(roomId) == null) return null;
        for (Event event : session.getDataHandler().getStore().getRoomMessages(roomId)) {
            if (Event.EVENT_TYPE_MESSAGE.equals(event.type) && msgtype.equals(event.getContentAsJsonObject().has("msgtype")
                    ? event.getContentAsJsonObject().get("msgtype").getAsString() : null)) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void twoUsersChat() throws Exception {
        Result<Credentials> wrong = new Result<>();
        new LoginRestClient(config()).loginWithUser("alice", "not-her-password", wrong);
        await("wrong login", () -> wrong.value.get() != null);
        assertTrue(wrong.value.get() instanceof MatrixError);
        assertEquals(MatrixError.FORBIDDEN, ((MatrixError) wrong.value.get()).errcode);
        assertEquals(Integer.valueOf(403), ((MatrixError) wrong.value.get()).mStatus);

        MXSession alice = login("alice", "alice-pass");
        MXSession bob = login("bob", "bob-pass");
        // a refreshed token replaces the old one in the session's config; bob goes on with it
        String oldToken = bob.getCredentials().accessToken;
        RefreshTokenParams refresh = new RefreshTokenParams();
        refresh.userId = bob.getMyUserId();
        refresh.refreshToken = bob.getCredentials().refreshToken;
        assertTrue(new LoginRestClient(bob.getHomeServerConfig()).refreshToken(refresh).isSuccessful());
        assertNotEquals(oldToken, bob.getCredentials().accessToken);
        Result<String> created = new Result<>();
        alice.createRoom("Lunch", null, created);
        String roomId = created.get("createRoom");
        Room aliceRoom = alice.getDataHandler().getRoom(roomId);
        Result<Void> invited = new Result<>();
        aliceRoom.invite(bob.getMyUserId(), invited);
        invited.get("invite");

        await("bob's invite", () -> bob.getDataHandler().getStore().getRoom(roomId) != null
                && bob.getDataHandler().getRoom(roomId).isInvited());
        assertEquals(alice.getMyUserId(), bob.getDataHandler().getStore().getSummary(roomId).getInviterUserId());
        java.util.List<String> heard = new java.util.ArrayList<>();
        bob.getDataHandler().addListener(new MXEventListener() {
            @Override
            public void onLiveEvent(Event event, RoomState roomState) {
                if (Event.EVENT_TYPE_MESSAGE.equals(event.type) && roomId.equals(roomState.roomId)) heard.add(event.eventId);
            }
        });
        Result<String> joined = new Result<>();
        bob.joinRoom(roomId, joined);
        joined.get("join");

        Message text = new Message();
        text.msgtype = Message.MSGTYPE_TEXT;
        text.body = "noodles at noon";
        Result<Void> sentText = new Result<>();
        aliceRoom.sendEvent(new Event(text, alice.getMyUserId(), roomId), sentText);
        sentText.get("send text");

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5};
        AtomicReference<String> contentUri = new AtomicReference<>();
        alice.getMediasCache().uploadContent(new ByteArrayInputStream(png), "menu.png", "image/png", null, new MXMediaUploadListener() {
            @Override
            public void onUploadComplete(String uploadId, String uri) {
                contentUri.set(uri);
            }
        });
        await("upload", () -> contentUri.get() != null);
        ImageMessage image = new ImageMessage();
        image.body = "menu.png";
        image.url = contentUri.get();
        Result<Void> sentImage = new Result<>();
        aliceRoom.sendEvent(new Event(image, alice.getMyUserId(), roomId), sentImage);
        sentImage.get("send image");

        await("bob's sync", () -> find(bob, roomId, "m.text") != null && find(bob, roomId, "m.image") != null);
        Event textAtBob = find(bob, roomId, "m.text");
        Event imageAtBob = find(bob, roomId, "m.image");
        assertEquals("noodles at noon", textAtBob.getContentAsJsonObject().get("body").getAsString());
        assertEquals(alice.getMyUserId(), textAtBob.getSender());
        assertEquals(java.util.Arrays.asList(textAtBob.eventId, imageAtBob.eventId), heard);

        String url = ((ImageMessage) org.gallarel.androidsdk.util.JsonUtils.toMessage(imageAtBob.content)).getUrl();
        AtomicReference<String> downloaded = new AtomicReference<>();
        bob.getMediasCache().downloadMedia(context, bob.getHomeServerConfig(), url, "image/png", null, new MXMediaDownloadListener() {
            @Override
            public void onDownloadComplete(String downloadId) {
                downloaded.set(downloadId);
            }
        });
        await("download", () -> downloaded.get() != null);
        File file = bob.getMediasCache().mediaCacheFile(url, "image/png");
        assertNotNull(file);
        assertArrayEquals(png, Files.readAllBytes(file.toPath()));

        Result<SearchResponse> found = new Result<>();
        alice.getEventsApiClient().searchMessagesByText("noodles", Collections.singletonList(roomId), 0, 0, null, found);
        SearchResponse response = found.get("search");
        assertEquals(1, response.searchCategories.roomEvents.results.size());
        assertEquals(textAtBob.eventId, response.searchCategories.roomEvents.results.get(0).result.eventId);

        Result<Event> redacted = new Result<>();
        aliceRoom.redact(textAtBob.eventId, redacted);
        assertEquals(textAtBob.eventId, redacted.get("redact").redacts);
        await("redaction at bob", () -> bob.getDataHandler().getStore().getEvent(textAtBob.eventId, roomId).isRedacted());
        assertTrue(!bob.getDataHandler().getStore().getEvent(textAtBob.eventId, roomId).hasContentFields());

        Result<Void> receipt = new Result<>();
        assertTrue(bob.getDataHandler().getRoom(roomId).sendReadReceipt(imageAtBob, receipt));
        receipt.get("receipt");
        await("receipt at alice", () -> {
            for (ReceiptData data : alice.getDataHandler().getStore().getEventReceipts(roomId, imageAtBob.eventId, true, false)) {
                if (data.userId.equals(bob.getMyUserId())) return true;
            }
            return false;
        });

        alice.stopEventStream();
        bob.stopEventStream();
    }
}
