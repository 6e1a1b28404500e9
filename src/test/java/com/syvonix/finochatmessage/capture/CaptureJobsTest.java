package com.syvonix.finochatmessage.capture;

import android.app.Activity;
import android.content.Intent;
import android.Manifest;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.widget.FuncType;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.chat.ui.call.ConferenceCallActivity;
import com.syvonix.finochatmessage.detail.view.RoomMembersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room's input helpers and calls (capture), each driven in a room that alice opens. */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest extends AppStart {
    private static final Gson GSON = new Gson();

    /** "@" in the input lists "all" and the other members; picking one puts "@name " into the text. */
    @Test
    public void atListsTheMembersAndPickingOneInsertsTheMention() throws Exception {
        String roomId = groupRoom("bob");
        RoomActivity room = openRoom(roomId).get();
        EditText input = field(room, "mEditText");
        // Typed: the cursor moves past the "@" before the text watchers run.
        input.append("@");
        RecyclerView list = room.findViewById(R.id.membersList);
        await("the member list", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        View bob = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.command);
            if (name.getText().toString().toLowerCase().contains("bob")) bob = list.getChildAt(i);
        }
        click(bob);
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(input.getText().toString(), input.getText().toString().toLowerCase().matches("@bob.* "));
    }

    /** A file picked from the "+" menu goes up to the media repository and into the room as a file message. */
    @Test
    public void aPickedFileIsSentToTheRoom() throws Exception {
        String roomId = groupRoom("bob");
        RoomActivity room = openRoom(roomId).get();
        File file = new File(app.getCacheDir(), "report.pdf");
        Files.write(file.toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8));
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        this.<RoomAttachLauncher>field(room, "mRoomMediaChooser").onFuncTypeSelected(FuncType.FILE);
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        JsonObject[] sent = new JsonObject[1];
        await("the file message", () -> (sent[0] = lastMessage(roomId, "m.file")) != null);
        assertEquals("report.pdf", sent[0].get("body").getAsString());
        assertTrue(sent[0].get("url").getAsString().startsWith("mxc://"));
    }

    /** When bob types in the room, alice's title says so. */
    @Test
    public void anotherMembersTypingShowsInTheTitle() throws Exception {
        String roomId = groupRoomOf("alice", "bob");
        RoomActivity room = openRoom(roomId).get();
        JsonObject typing = new JsonObject();
        typing.addProperty("typing", true);
        typing.addProperty("timeout", 30000);
        matrix("bob", "PUT", "/rooms/" + roomId + "/typing/@bob:localhost", typing);
        await("bob's typing in the title", () -> String.valueOf(room.getTitle()).contains("正在输入"));
    }

    /** A group call: members picked, a Jitsi widget naming them goes into the room, its banner shows; hanging up ends it. */
    @Test
    public void aGroupCallPutsAConferenceIntoTheRoomAndItsBannerShows() throws Exception {
        String roomId = groupRoomOf("alice", "bob", "carol");
        ActivityController<RoomActivity> controller = openRoom(roomId);
        RoomActivity room = controller.get();
        this.<RoomCallController>field(room, "mCallHelper").startCall(false);
        Intent pick = started(RoomMembersActivity.class);
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("RESULT_ID_LIST", new ArrayList<>(Arrays.asList("@bob:localhost"))));
        JsonObject[] widget = new JsonObject[1];
        await("the conference widget", () -> (widget[0] = conference(roomId)) != null);
        JsonObject data = widget[0].getAsJsonObject("data");
        assertEquals("@alice:localhost", data.get("owner").getAsString());
        assertEquals(2, data.getAsJsonArray("joinedMembers").size());

        View banner = room.findViewById(R.id.room_ongoing_conference_call_view);
        await("the widget synced", () -> room.getRoom().getState().getStateEvents(null).stream()
                .anyMatch(e -> "im.vector.modular.widgets".equals(e.type)));
        controller.pause().resume();
        await("the banner", () -> banner.getVisibility() == View.VISIBLE);
        TextView info = banner.findViewById(R.id.tvConferenceInfo);
        assertTrue(info.getText().toString(), info.getText().toString().startsWith("2人"));

        // The owner's hang-up ends the conference for everyone.
        click(banner.findViewById(R.id.rlHangUp));
        await("the conference ended", () -> conference(roomId) == null);
    }

    /** Joining bob's conference from the room's banner puts alice among its joined members and opens the call screen. */
    @Test
    public void joiningAConferenceFromTheBanner() throws Exception {
        String roomId = groupRoomOf("bob", "alice");
        JsonObject data = new JsonObject();
        data.addProperty("owner", "@bob:localhost");
        JsonArray members = new JsonArray();
        members.add("@bob:localhost");
        members.add("@alice:localhost");
        data.add("members", members);
        JsonArray joined = new JsonArray();
        joined.add("@bob:localhost");
        data.add("joinedMembers", joined);
        JsonObject content = new JsonObject();
        content.addProperty("type", "jitsi");
        content.addProperty("url", "jitsi:bobs");
        content.add("data", data);
        matrix("bob", "PUT", "/rooms/" + roomId + "/state/im.vector.modular.widgets/bobs", content);

        RoomActivity room = openRoom(roomId).get();
        View banner = room.findViewById(R.id.room_ongoing_conference_call_view);
        await("the banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, banner.findViewById(R.id.rlHangUp).getVisibility());
        click(banner.findViewById(R.id.rlJoin));
        await("alice in the conference", () -> conference(roomId).getAsJsonObject("data")
                .getAsJsonArray("joinedMembers").size() == 2);
        started(ConferenceCallActivity.class);
    }

    private ActivityController<RoomActivity> openRoom(String roomId) throws Exception {
        loggedIn("alice", "alice-pass");
        await("alice's room", () -> com.syvonix.finochat.services.ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getDataHandler().getRoom(roomId, false) != null);
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(app);
        return Robolectric.buildActivity(RoomActivity.class, started(RoomActivity.class)).setup();
    }

    /** A room of the owner's that the others have joined; every member may put widgets (calls) into it. */
    private String groupRoomOf(String owner, String... others) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", "Team");
        body.addProperty("topic", "{}");
        JsonArray invite = new JsonArray();
        for (String o : others) invite.add("@" + o + ":localhost");
        body.add("invite", invite);
        JsonObject events = new JsonObject();
        events.addProperty("im.vector.modular.widgets", 0);
        JsonObject levels = new JsonObject();
        levels.add("events", events);
        body.add("power_level_content_override", levels);
        String roomId = matrix(owner, "POST", "/createRoom", body).get("room_id").getAsString();
        for (String o : others) matrix(o, "POST", "/rooms/" + roomId + "/join", new JsonObject());
        return roomId;
    }

    /** The room's conference widget (content with data), if any. */
    private JsonObject conference(String roomId) {
        try {
            JsonElement state = GSON.fromJson(matrixRaw("bob", "GET", "/rooms/" + roomId + "/state", null), JsonElement.class);
            for (JsonElement e : state.getAsJsonArray()) {
                JsonObject ev = e.getAsJsonObject();
                if ("im.vector.modular.widgets".equals(ev.get("type").getAsString()) && ev.getAsJsonObject("content").has("data")) {
                    return ev.getAsJsonObject("content");
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** One of the room screen's helpers or views, as the screen holds it. */
    @SuppressWarnings("unchecked")
    private <T> T field(RoomActivity room, String name) throws Exception {
        Field f = RoomActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(room);
    }
}
