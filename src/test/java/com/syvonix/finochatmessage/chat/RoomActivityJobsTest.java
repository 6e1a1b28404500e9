package com.syvonix.finochatmessage.chat;

import android.Manifest;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room screen's own jobs (RoomActivity): sending from the input, the draft, the input lock, the "+" menu. */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityJobsTest extends RoomJobs {
    private static final Gson GSON = new Gson();

    /** Typed text goes out with the send button as a text message, and the input is cleared. */
    @Test
    public void sendingTextPostsAMessageAndClearsTheInput() throws Exception {
        String roomId = groupRoom("bob");
        RoomActivity room = openRoom(roomId).get();
        EditText input = room.findViewById(R.id.et_chat);
        input.setText("hello bob");
        click(room.findViewById(R.id.btn_send));
        JsonObject[] sent = new JsonObject[1];
        await("the text at the server", () -> (sent[0] = lastMessage(roomId, "m.text")) != null);
        assertEquals("hello bob", sent[0].get("body").getAsString());
        assertEquals("", input.getText().toString());
    }

    /** A room opened with a pending message (a message's JSON content) sends it once the first page is shown. */
    @Test
    public void aPendingMessageIsSentWhenTheRoomOpens() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        await("alice's room", () -> ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getDataHandler().getRoom(roomId, false) != null);
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId)
                .withString("pendingMessage", "{\"msgtype\":\"m.text\",\"body\":\"about my order\"}").navigation(app);
        Robolectric.buildActivity(RoomActivity.class, started(RoomActivity.class)).setup();
        JsonObject[] sent = new JsonObject[1];
        await("the pending message at the server", () -> (sent[0] = lastMessage(roomId, "m.text")) != null);
        assertEquals("about my order", sent[0].get("body").getAsString());
    }

    /** Markdown text is sent with the markdown format; over 6000 characters nothing is sent. */
    @Test
    public void markdownGoesOutMarkedAndOverlongTextStaysUnsent() throws Exception {
        String roomId = groupRoom("bob");
        RoomActivity room = openRoom(roomId).get();
        EditText input = room.findViewById(R.id.et_chat);
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 6001; i++) longText.append('x');
        input.setText(longText);
        click(room.findViewById(R.id.btn_send));
        assertEquals(6001, input.getText().length());

        input.setText("**bold** words");
        click(room.findViewById(R.id.btn_send));
        JsonObject[] sent = new JsonObject[1];
        await("the markdown at the server", () -> (sent[0] = lastMessage(roomId, "m.text")) != null);
        assertEquals("**bold** words", sent[0].get("body").getAsString());
        assertEquals("markdown", sent[0].get("format").getAsString());
    }

    /** With link messages licensed, a typed link whose preview shows goes out as a link message. */
    @Test
    public void aPreviewedLinkGoesOutAsALinkMessage() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        licensed(f -> f.setURLMessage(true));
        try {
            RoomActivity room = openRoom(roomId).get();
            EditText input = room.findViewById(R.id.et_chat);
            View preview = room.findViewById(R.id.url_preview_pop_view);
            input.setText("https://example.org/news");
            await("the preview", () -> preview.getVisibility() == View.VISIBLE);
            click(room.findViewById(R.id.btn_send));
            JsonObject[] sent = new JsonObject[1];
            await("the link at the server", () -> (sent[0] = lastMessage(roomId, "m.url")) != null);
            assertEquals("example.org", sent[0].getAsJsonObject("info").get("domain").getAsString());
            assertEquals("", input.getText().toString());
        } finally {
            licence().handFeatureForTest(null);
        }
    }

    /** Text left in the input is the room's draft: a new screen of the room shows it again. */
    @Test
    public void theDraftComesBackWhenTheRoomOpensAgain() throws Exception {
        String roomId = groupRoom("bob");
        ActivityController<RoomActivity> first = openRoom(roomId);
        EditText input = first.get().findViewById(R.id.et_chat);
        input.setText("half a thought");
        idle(100);
        first.pause().stop().destroy();

        RoomActivity again = openRoom(roomId).get();
        assertEquals("half a thought", ((EditText) again.findViewById(R.id.et_chat)).getText().toString());
    }

    /** A room where only admins may speak locks alice's input behind the cover. */
    @Test
    public void aMutedRoomLocksTheInput() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", "Announcements");
        JsonArray invite = new JsonArray();
        invite.add("@alice:localhost");
        body.add("invite", invite);
        String roomId = matrix("bob", "POST", "/createRoom", body).get("room_id").getAsString();
        matrix("alice", "POST", "/rooms/" + roomId + "/join", new JsonObject());
        JsonObject levels = matrix("bob", "GET", "/rooms/" + roomId + "/state/m.room.power_levels", null);
        levels.addProperty("events_default", 100);
        matrix("bob", "PUT", "/rooms/" + roomId + "/state/m.room.power_levels", levels);

        RoomActivity room = openRoom(roomId).get();
        TextView cover = room.findViewById(R.id.tv_cover);
        await("the cover", () -> cover.getVisibility() == View.VISIBLE);
        assertEquals("禁言中", cover.getText().toString());
        assertFalse(room.findViewById(R.id.et_chat).isFocusable());
    }

    /** The "+" menu's album item opens the picker for the album's result (request 3), which sends the picked photo. */
    @Test
    public void thePlusMenusAlbumItemOpensThePickerAndThePickedPhotoIsSent() throws Exception {
        String roomId = groupRoom("bob");
        RoomActivity room = openRoom(roomId).get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(room.findViewById(R.id.btn_multimedia));
        View item = findText(room.getWindow().getDecorView(), room.getString(R.string.album));
        assertNotNull("no album item", item);
        // The menu's grid cell (the row view of its list) takes the tap.
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) item = (View) item.getParent();
        click(item);
        android.content.Intent picker = null;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(room).getNextStartedActivityForResult()) != null) if (next.requestCode == 3) picker = next.intent;
        assertNotNull("no picker started for the album's result", picker);

        // The picked photo goes up to the media repository and into the room as an image.
        File photo = new File(app.getCacheDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(room).receiveResult(picker, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        JsonObject[] sent = new JsonObject[1];
        await("the image at the server", () -> (sent[0] = lastMessage(roomId, "m.image")) != null);
        assertTrue(sent[0].get("url").getAsString().startsWith("mxc://"));
    }

    /** The "+" menu's card and location items open the contact picker and the location screen; what they return is sent. */
    @Test
    public void thePlusMenusCardAndLocationItemsSendWhatIsPicked() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        // Location messages are a licensed feature.
        licensed(f -> f.setLocationMessage(true));
        try {
            RoomActivity room = openRoom(roomId).get();
            android.content.Intent card = plusMenuItem(room, R.string.business_card, 14);
            assertEquals(com.syvonix.finochat.finocontacts.contact.contacts.views.SelectorActivity.class.getName(), card.getComponent().getClassName());
            shadowOf(room).receiveResult(card, android.app.Activity.RESULT_OK, new android.content.Intent()
                    .putStringArrayListExtra("EXTRA_RESULT_LIST", new java.util.ArrayList<>(java.util.Collections.singletonList("@carol:localhost")))
                    .putStringArrayListExtra("EXTRA_RESULT_LIST_NAME", new java.util.ArrayList<>(java.util.Collections.singletonList("carol"))));
            JsonObject[] sent = new JsonObject[1];
            await("the card at the server", () -> (sent[0] = lastMessage(roomId, "m.businesscard")) != null);
            assertEquals("@carol:localhost", sent[0].getAsJsonObject("info").get("user_id").getAsString());

            android.content.Intent location = plusMenuItem(room, R.string.finosdkcommon_location, 5);
            assertEquals(com.syvonix.finochatmessage.chat.ui.LocationActivity.class.getName(), location.getComponent().getClassName());
            shadowOf(room).receiveResult(location, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("location",
                    new com.syvonix.finochatmessage.chat.ui.LocationActivity.Location("Office", "1 Main St", 31.2, 121.5)));
            await("the location at the server", () -> (sent[0] = lastMessage(roomId, "m.location")) != null);
            assertTrue(sent[0].toString(), sent[0].toString().contains("Office") && sent[0].toString().contains("31.2"));
        } finally {
            licence().handFeatureForTest(null);
        }
    }

    /** Taps the "+" menu's item of the title; answers the screen it started for the request code. */
    private android.content.Intent plusMenuItem(RoomActivity room, int title, int requestCode) {
        click(room.findViewById(R.id.btn_multimedia));
        View item = findText(room.getWindow().getDecorView(), room.getString(title));
        assertNotNull("no item " + room.getString(title), item);
        while (!(item.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) item = (View) item.getParent();
        click(item);
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(room).getNextStartedActivityForResult()) != null) if (next.requestCode == requestCode) return next.intent;
        throw new AssertionError("nothing started for request " + requestCode);
    }
}
