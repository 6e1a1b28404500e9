package com.syvonix.finochatmessage.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.kennyc.bottomsheet.BottomSheet;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.modules.common.TextViewerActivity;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder;
import com.syvonix.finochatmessage.chat.ui.ImageAndVideoActivity;
import com.syvonix.finochatmessage.chat.ui.ImageVideoViewerActivity;
import com.syvonix.finochatmessage.chat.ui.LocationActivity;
import com.syvonix.finochatmessage.chat.ui.MessageListFragment;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.chat.ui.SecurityViewerActivity;
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity;
import com.syvonix.finochatmessage.mergeforward.CombineForwardActivity;
import com.syvonix.finochatmessage.search.view.SearchActivity;

import org.gallarel.androidsdk.adapters.MessageRow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewers around a room (roomextras): media by date, the image viewer, merged records, locations, secure files. */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest extends AppStart {
    private static final Gson GSON = new Gson();

    /** A merged record in the chat opens on a tap; its location opens on the map with its name. */
    @Test
    public void aMergedRecordOpensFromTheChatAndItsLocationShows() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        CombineForwardActivity record = openRecord(roomId, "{\"msgtype\":\"m.location\",\"body\":\"Harbour\",\"geo_uri\":\"geo:31.2,121.5\","
                + "\"info\":{\"name\":\"Harbour office\",\"address\":\"1 Quay Road\",\"latitude\":31.2,\"longitude\":121.5}}");
        RecyclerView list = record.findViewById(R.id.list);
        click(list.getChildAt(1).findViewById(R.id.container_rl));
        LocationActivity map = Robolectric.buildActivity(LocationActivity.class, started(LocationActivity.class)).setup().get();
        assertEquals("Harbour office", ((TextView) map.findViewById(R.id.name)).getText().toString());
        assertEquals("1 Quay Road", ((TextView) map.findViewById(R.id.address)).getText().toString());
    }

    /** A merged record with no descriptions shows in the chat with its title alone. */
    @Test
    public void aMergedRecordWithNoDescriptionsShowsInTheChat() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        View row = recordInTheChat(roomId, "[]", "{\"msgtype\":\"m.text\",\"body\":\"hi\"}");
        assertEquals("Bob的聊天记录", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.desc)).getText().toString());
    }

    /** A secure file (of a merged record) asks for its security wall's password; the right one shows it under the watermark. */
    @Test
    public void aSecureFileAsksForItsPasswordThenShowsUnderTheWatermark() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        String url = upload("bob", "the plan".getBytes(StandardCharsets.UTF_8), "plan.txt", "text/plain");
        String file = "{\"msgtype\":\"m.file\",\"body\":\"plan.txt\",\"url\":\"" + url + "\",\"flag\":2,"
                + "\"info\":{\"mimetype\":\"text/plain\",\"size\":8}}";
        // bob keeps the file in his net disk behind a wall with a password
        String bobToken = token("bob");
        JsonObject fav = new JsonObject();
        fav.addProperty("msgtype", "m.file");
        fav.addProperty("content", file);
        String netdiskId = GSON.fromJson(send("POST", "/api/v1/netdisk/favorite", bobToken, fav.toString()), JsonObject.class)
                .get("netDiskID").getAsString();
        send("PUT", "/api/v1/netdisk/attributes/securityWall/" + netdiskId, bobToken,
                "{\"securityWall\":{\"forwardable\":false,\"downlowdable\":false,\"favoriteable\":false,\"password\":\"123456\",\"deadline\":0}}");

        // The watermark shows the user's name, which the app knows once she has set it.
        session().getMyUser().updateDisplayName("Alice", null);
        await("alice's name", () -> "Alice".equals(session().getMyUser().displayname));
        CombineForwardActivity record = openRecord(roomId, file);
        RecyclerView list = record.findViewById(R.id.list);
        click(list.getChildAt(1).findViewById(R.id.container_rl));
        SecurityViewerActivity viewer = Robolectric.buildActivity(SecurityViewerActivity.class, started(SecurityViewerActivity.class)).setup().get();
        View password = viewer.findViewById(R.id.llPassword);
        await("the password prompt", () -> password.getVisibility() == View.VISIBLE);
        EditText input = viewer.findViewById(R.id.etPassword);
        input.setText("111111");
        click(viewer.findViewById(R.id.btnConfirm));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tvPasswordError).getVisibility());
        input.setText("123456");
        click(viewer.findViewById(R.id.btnConfirm));
        View watermark = viewer.findViewById(R.id.watermark);
        await("the file under the watermark", () -> watermark.getVisibility() == View.VISIBLE);
        assertNotNull(viewer.getSupportFragmentManager().findFragmentById(R.id.viewer));
    }

    /** The room's media by date open the viewer; its sheet forwards the picture, favourites it and locates it in the chat. */
    @Test
    public void theRoomsMediaOpenTheViewerWhoseSheetForwardsFavouritesAndLocates() throws Exception {
        String roomId = aliceAndBob();
        String[] sent = picture(roomId, qrPng("meet at the harbour"));
        View picture = viewerFromTheRoomsMedia(roomId);

        assertTrue(picture.performLongClick());
        pick(app.getString(R.string.forward));
        await("the forward screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        started(ForwardActivity.class);

        // Favourites go into the net disk, a licence feature: the test hands it in.
        licensed(f -> f.setNetDisk(true));
        try {
            assertTrue(picture.performLongClick());
            pick(app.getString(R.string.favorite));
        } finally {
            licence().handFeatureForTest(null);
        }
        String aliceToken = token("alice");
        await("the favourite in alice's net disk", () -> {
            try {
                return get("/api/v1/netdisk/event/self?access_token=" + aliceToken).contains(sent[1]);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        assertTrue(picture.performLongClick());
        pick(app.getString(R.string.locate_to_chat));
        Intent located = started(RoomActivity.class);
        assertEquals(roomId, located.getStringExtra("roomId"));
        assertEquals(sent[0], located.getStringExtra("eventId"));
    }

    /** The viewer's sheet saves the picture to the phone and reads the QR code in it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theViewerSavesThePictureAndReadsItsQrCode() throws Exception {
        String roomId = aliceAndBob();
        picture(roomId, qrPng("meet at the harbour"));
        View picture = viewerFromTheRoomsMedia(roomId);

        ShadowToast.reset();
        assertTrue(picture.performLongClick());
        pick(app.getString(R.string.fc_save_to_phone));
        await("the save's outcome", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());

        assertTrue(picture.performLongClick());
        await("the QR entry", () -> entry(app.getString(R.string.recongize_qrcode)) >= 0);
        pick(app.getString(R.string.recongize_qrcode));
        TextViewerActivity shown = Robolectric.buildActivity(TextViewerActivity.class, started(TextViewerActivity.class)).setup().get();
        assertEquals("meet at the harbour", ((TextView) shown.findViewById(R.id.text)).getText().toString());
    }

    /** A video of the room's media opens on the viewer's player page, whose sheet offers to save the video and locates it in the chat. */
    @Test
    public void aVideoOpensOnThePlayerPageWhoseSheetLocatesIt() throws Exception {
        String roomId = aliceAndBob();
        String url = upload("bob", new byte[2048], "clip.mp4", "video/mp4");
        JsonObject video = GSON.fromJson("{\"msgtype\":\"m.video\",\"body\":\"clip.mp4\",\"url\":\"" + url + "\","
                + "\"info\":{\"mimetype\":\"video/mp4\",\"size\":2048}}", JsonObject.class);
        String eventId = matrix("bob", "PUT", "/rooms/" + roomId + "/send/m.room.message/v1", video).get("event_id").getAsString();
        ImageVideoViewerActivity viewer = viewerOf(roomId);
        View[] player = new View[1];
        await("the video's page", () -> (player[0] = viewer.findViewById(R.id.video_player)) != null);
        assertEquals(View.VISIBLE, player[0].getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.image_viewer).getVisibility());

        // The player's long press opens the video's sheet (its save is not run here: Robolectric's
        // media store refuses a video in the Downloads collection).
        assertTrue(player[0].performLongClick());
        assertTrue(entry(app.getString(R.string.fc_save_to_phone)) >= 0);
        pick(app.getString(R.string.locate_to_chat));
        assertEquals(eventId, started(RoomActivity.class).getStringExtra("eventId"));
    }

    private String aliceAndBob() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        await("the room", () -> session().getDataHandler().getStore().getRoom(roomId) != null);
        return roomId;
    }

    /** Bob sends the PNG as a picture; answers its event id and mxc URI. */
    private String[] picture(String roomId, byte[] png) throws Exception {
        String url = upload("bob", png, "qr.png", "image/png");
        JsonObject image = GSON.fromJson("{\"msgtype\":\"m.image\",\"body\":\"qr.png\",\"url\":\"" + url + "\","
                + "\"info\":{\"mimetype\":\"image/png\",\"size\":" + png.length + ",\"w\":200,\"h\":200}}", JsonObject.class);
        return new String[]{matrix("bob", "PUT", "/rooms/" + roomId + "/send/m.room.message/i1", image).get("event_id").getAsString(), url};
    }

    /** From the details: the room search's media filter, this week's media, the picture tapped; answers the viewer's loaded picture. */
    private View viewerFromTheRoomsMedia(String roomId) {
        ImageVideoViewerActivity viewer = viewerOf(roomId);
        View[] page = new View[1];
        await("the picture's page", () -> (page[0] = viewer.findViewById(R.id.image_viewer)) != null);
        // A long press opens the sheet once the picture has loaded.
        await("the loaded picture", () -> {
            if (!page[0].performLongClick()) return false;
            ((BottomSheet) ShadowDialog.getLatestDialog()).dismiss();
            return true;
        });
        return page[0];
    }

    /** From the details: the room search's media filter, this week's media, the first one tapped; answers the viewer it opens. */
    private ImageVideoViewerActivity viewerOf(String roomId) {
        Activity detail = Robolectric.buildActivity(RoomDetailActivity.class,
                new Intent(app, RoomDetailActivity.class).putExtra("roomId", roomId)).setup().get();
        click(detail.findViewById(R.id.llSearch));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class)).setup().get();
        tapFilter(search, app.getString(R.string.fino_message_search_video_and_picture));
        ImageAndVideoActivity media = Robolectric.buildActivity(ImageAndVideoActivity.class, started(ImageAndVideoActivity.class)).setup().get();
        RecyclerView grid = media.findViewById(R.id.rvList);
        await("this week's media", () -> grid.getAdapter().getItemCount() == 4);
        layout(grid);
        assertEquals("本周", ((TextView) grid.getChildAt(0).findViewById(R.id.tvDate)).getText().toString());
        click(grid.getChildAt(1));
        Intent[] open = new Intent[1];
        await("the viewer", () -> (open[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ImageVideoViewerActivity.class.getName(), open[0].getComponent().getClassName());
        return Robolectric.buildActivity(ImageVideoViewerActivity.class, open[0]).setup().get();
    }

    /** Bob sends a merged record holding the given message; alice taps it in the chat and its screen opens. */
    private CombineForwardActivity openRecord(String roomId, String content) throws Exception {
        click(recordInTheChat(roomId, "[\"Bob: ...\"]", content).findViewById(R.id.msg_body));
        CombineForwardActivity screen = Robolectric.buildActivity(CombineForwardActivity.class, started(CombineForwardActivity.class)).setup().get();
        RecyclerView items = screen.findViewById(R.id.list);
        await("the record's message", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 2);
        layout(items);
        return screen;
    }

    /** Bob sends a merged record with the descriptions, holding the given message; answers its row in alice's chat. */
    private View recordInTheChat(String roomId, String descriptions, String content) throws Exception {
        JsonObject record = GSON.fromJson("{\"msgtype\":\"m.combine_forward\",\"body\":\"Bob的聊天记录\",\"descriptions\":" + descriptions + ",\"events\":["
                + "{\"type\":\"m.room.message\",\"event_id\":\"$r1\",\"room_id\":\"" + roomId + "\",\"sender\":\"@bob:localhost\","
                + "\"origin_server_ts\":1000,\"content\":" + content + "}]}", JsonObject.class);
        matrix("bob", "PUT", "/rooms/" + roomId + "/send/m.room.message/r" + System.nanoTime(), record);
        await("alice's room", () -> session().getDataHandler().getRoom(roomId, false) != null);
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(app);
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class, started(RoomActivity.class)).setup().get();
        MessageListFragment list = room.messageListFragment();
        MessageRow[] row = new MessageRow[1];
        await("the record in the chat", () -> {
            for (MessageRow r : list.getMessageAdapter().getRows()) {
                JsonObject c = r.getEvent().getContentAsJsonObject();
                if (c != null && c.has("msgtype") && "m.combine_forward".equals(c.get("msgtype").getAsString())) row[0] = r;
            }
            return row[0] != null;
        });
        int position = list.getMessageAdapter().indexOfRow(row[0]);
        list.getMessageListView().scrollToPosition(position);
        idle(100);
        CommonInfoViewHolder holder = (CommonInfoViewHolder) list.getMessageListView().findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /** Taps the search screen's filter of the name. */
    private static void tapFilter(SearchActivity search, String name) {
        RecyclerView filters = search.findViewById(R.id.rv_filters);
        layout(filters);
        for (int i = 0; i < filters.getChildCount(); i++) {
            TextView label = find(filters.getChildAt(i), TextView.class);
            if (label != null && name.contentEquals(label.getText())) {
                click(filters.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no filter " + name);
    }

    /** The position of the entry in the bottom sheet on top, -1 if it has none. */
    private static int entry(String title) {
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        AbsListView list = find(sheet.getWindow().getDecorView(), AbsListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle())) return i;
        }
        return -1;
    }

    /** Picks the entry of the bottom sheet on top, as a tap on it does. */
    private static void pick(String title) {
        int i = entry(title);
        assertTrue("no entry " + title, i >= 0);
        AbsListView list = find(((BottomSheet) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), AbsListView.class);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle(100);
    }

    private static byte[] qrPng(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) bitmap.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
        assertEquals(path, 200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private String token(String user) throws Exception {
        return GSON.fromJson(send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}"), JsonObject.class)
                .get("access_token").getAsString();
    }

    /** Uploads the bytes to the media repository as the user; answers the mxc URI. */
    private String upload(String user, byte[] bytes, String name, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + "/_matrix/media/r0/upload?filename=" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token(user));
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(bytes);
        }
        return GSON.fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class)
                .get("content_uri").getAsString();
    }

    private org.gallarel.androidsdk.MXSession session() {
        return ServiceFactory.getInstance().getSessionManager().getCurrentSession();
    }
}
