package com.syvonix.finochatmessage.detail;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.create.ui.ChannelIntroductionActivity;
import com.syvonix.finochatmessage.create.ui.CreateChannelActivity;
import com.syvonix.finochatmessage.create.ui.RoomCreateSettingActivity;
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity;
import com.syvonix.finochatmessage.detail.view.RoomNameModifyActivity;
import com.syvonix.finochatmessage.detail.view.RoomManagementActivity;
import com.syvonix.finochatmessage.detail.view.RoomMembersActivity;
import com.syvonix.finochatmessage.detail.view.RoomQRCodeActivity;
import com.syvonix.finochatmessage.search.view.SearchActivity;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room screens (roomextras): creating a group, the room's details. */
@RunWith(RobolectricTestRunner.class)
public class RoomScreensJobsTest extends AppStart {
    private static final Gson GSON = new Gson();

    /** The creation screen makes the named room with the picked member invited, then sends its switches. */
    @Test
    public void creatingAGroupMakesTheRoomWithItsMembersAndSwitches() throws Exception {
        loggedIn("alice", "alice-pass");
        ARouter.getInstance().build("/finoroom/createRoomSettingActivity")
                .withString("userId", "@alice:localhost")
                .withStringArrayList("members", new ArrayList<>(Collections.singletonList("@bob:localhost")))
                .navigation(app);
        Activity screen = Robolectric.buildActivity(RoomCreateSettingActivity.class, started(RoomCreateSettingActivity.class)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.etRoomName)).setText("Planning");
        ((SwitchButton) screen.findViewById(R.id.sbAllMembersForbidSpeak)).setChecked(true);
        click(screen.findViewById(R.id.btnFinishCreate));
        await("the created room", screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        String roomId = result.getStringExtra("ROOM_ID");

        String token = session().getCredentials().accessToken;
        JsonObject name = GSON.fromJson(get("/_matrix/client/r0/rooms/" + roomId + "/state/m.room.name", token), JsonObject.class);
        assertEquals("Planning", name.get("name").getAsString());
        JsonObject levels = GSON.fromJson(get("/_matrix/client/r0/rooms/" + roomId + "/state/m.room.power_levels", token), JsonObject.class);
        assertEquals(100, levels.get("events_default").getAsInt());
        JsonObject bob = GSON.fromJson(get("/_matrix/client/r0/rooms/" + roomId + "/state/m.room.member/@bob:localhost", token), JsonObject.class);
        assertEquals("invite", bob.get("membership").getAsString());
    }

    /** The detail screen's favourite switch tags the room "m.favourite". */
    @Test
    public void theFavouriteSwitchTagsTheRoom() throws Exception {
        loggedIn("alice", "alice-pass");
        String[] roomId = new String[1];
        session().createRoom("Tagged", null, new org.gallarel.androidsdk.rest.callback.SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String id) {
                roomId[0] = id;
            }
        });
        await("the room", () -> roomId[0] != null);
        Activity detail = Robolectric.buildActivity(RoomDetailActivity.class,
                new Intent(app, RoomDetailActivity.class).putExtra("roomId", roomId[0])).setup().get();
        SwitchButton favourite = detail.findViewById(R.id.sbFavourite);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        favourite.setChecked(true);
        Room room = session().getDataHandler().getRoom(roomId[0]);
        await("the favourite tag", () -> room.getAccountData().getKeys() != null && room.getAccountData().getKeys().contains("m.favourite"));
        assertTrue(favourite.isChecked());
    }

    /** Creating a channel makes a room marked as a channel under the name's alias, and opens it. */
    @Test
    public void creatingAChannelMakesAChannelRoomAndOpensIt() throws Exception {
        loggedIn("alice", "alice-pass");
        ARouter.getInstance().build("/finoChatMessage/createChannelActivity").navigation(app);
        Activity screen = Robolectric.buildActivity(CreateChannelActivity.class, started(CreateChannelActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.channelName)).setText("news");
        shadowOf(screen).clickMenuItem(1);
        await("the channel", screen::isFinishing);
        String roomId = started(RoomActivity.class).getStringExtra("roomId");
        String token = session().getCredentials().accessToken;
        JsonObject create = GSON.fromJson(get("/_matrix/client/r0/rooms/" + roomId + "/state/m.room.create", token), JsonObject.class);
        assertTrue(create.get("isChannel").getAsBoolean());
        JsonObject alias = GSON.fromJson(get("/_matrix/client/r0/rooms/" + roomId + "/state/m.room.canonical_alias", token), JsonObject.class);
        assertEquals("#news:localhost", alias.get("alias").getAsString());
    }

    /** From the details, the name row opens the rename screen, whose "done" renames the room at the server. */
    @Test
    public void renamingFromTheDetailsRenamesTheRoom() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = newRoom("Old name");
        Activity detail = Robolectric.buildActivity(RoomDetailActivity.class,
                new Intent(app, RoomDetailActivity.class).putExtra("roomId", roomId)).setup().get();
        click(detail.findViewById(R.id.llRoomName));
        Activity rename = Robolectric.buildActivity(RoomNameModifyActivity.class, started(RoomNameModifyActivity.class)).setup().get();
        ((EditText) rename.findViewById(R.id.edt_modify_room_name)).setText("New name");
        shadowOf(rename).clickMenuItem(R.id.complete);
        String token = session().getCredentials().accessToken;
        await("the new name at the server", () -> {
            try {
                return get("/_matrix/client/r0/rooms/" + roomId + "/state/m.room.name", token).contains("New name");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Opened for a room while no one is signed in (as after signing out), the rename screen just closes. */
    @Test
    public void theRenameScreenClosesWithoutASession() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RoomNameModifyActivity.start(caller, "!gone:localhost", "@alice:localhost");
        Activity rename = Robolectric.buildActivity(RoomNameModifyActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(rename.isFinishing());
    }

    /** From the details, the room search finds a message by its text; the hit opens the room at that message. */
    @Test
    public void searchingTheRoomByTextOpensTheRoomAtTheHit() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        JsonObject body = new JsonObject();
        body.addProperty("msgtype", "m.text");
        body.addProperty("body", "the quarterly budget");
        String eventId = matrix("bob", "PUT", "/rooms/" + roomId + "/send/m.room.message/t1", body).get("event_id").getAsString();
        await("the room", () -> session().getDataHandler().getStore().getRoom(roomId) != null);
        Activity detail = Robolectric.buildActivity(RoomDetailActivity.class,
                new Intent(app, RoomDetailActivity.class).putExtra("roomId", roomId)).setup().get();
        click(detail.findViewById(R.id.llSearch));
        Activity search = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.edt_search)).setText("budget");
        RecyclerView hits = search.findViewById(R.id.recyclerView);
        await("the hit", () -> hits.getAdapter().getItemCount() == 1);
        hits.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        hits.layout(0, 0, 480, 2000);
        click(hits.getChildAt(0));
        Intent open = started(RoomActivity.class);
        assertEquals(roomId, open.getStringExtra("roomId"));
        assertEquals(eventId, open.getStringExtra("eventId"));
    }

    /** A channel's introduction (as a channel search hit opens it) shows its card; joining opens the room. */
    @Test
    public void joiningAChannelFromItsIntroductionOpensIt() throws Exception {
        loggedIn("alice", "alice-pass");
        JsonObject body = GSON.fromJson("{\"name\":\"Market news\",\"visibility\":\"public\",\"preset\":\"public_chat\","
                + "\"creation_content\":{\"isChannel\":true}}", JsonObject.class);
        String roomId = matrix("bob", "POST", "/createRoom", body).get("room_id").getAsString();
        ARouter.getInstance().build("/finoroom/channelIntroductionActivity").withString("roomId", roomId).navigation(app);
        Activity intro = Robolectric.buildActivity(ChannelIntroductionActivity.class, started(ChannelIntroductionActivity.class)).setup().get();
        android.widget.Button join = intro.findViewById(R.id.btnJoin);
        android.widget.TextView name = intro.findViewById(R.id.tvName);
        await("the channel's card", () -> join.isEnabled() && "Market news".equals(name.getText().toString()));
        click(join);
        await("the joined channel", intro::isFinishing);
        assertEquals(roomId, started(RoomActivity.class).getStringExtra("roomId"));
        assertEquals("join", session().getDataHandler().getRoom(roomId).getState().getMember("@alice:localhost").membership);
    }

    /** From the details, the management screen's "only the owner invites" switch sets the invite level at the server. */
    @Test
    public void theManagementSwitchLetsOnlyTheOwnerInvite() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        await("the room", () -> session().getDataHandler().getStore().getRoom(roomId) != null);
        Activity detail = Robolectric.buildActivity(RoomDetailActivity.class,
                new Intent(app, RoomDetailActivity.class).putExtra("roomId", roomId)).setup().get();
        click(detail.findViewById(R.id.llManage));
        Activity manage = Robolectric.buildActivity(RoomManagementActivity.class, started(RoomManagementActivity.class)).setup().get();
        SwitchButton invite = manage.findViewById(R.id.room_can_invite);
        assertTrue(!invite.isChecked());
        invite.setChecked(true);
        String token = session().getCredentials().accessToken;
        await("the invite level at the server", () -> {
            try {
                return GSON.fromJson(get("/_matrix/client/r0/rooms/" + roomId + "/state/m.room.power_levels", token), JsonObject.class)
                        .get("invite").getAsInt() == 100;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** From the management screen, the owner picks a member and confirms: the member is owner, alice an ordinary member. */
    @Test
    public void theOwnerRoleIsTransferredToAPickedMember() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        await("bob in the room", () -> session().getDataHandler().getStore().getRoom(roomId) != null
                && session().getDataHandler().getRoom(roomId).getState().getMember("@bob:localhost") != null
                && "join".equals(session().getDataHandler().getRoom(roomId).getState().getMember("@bob:localhost").membership));
        RoomManagementActivity manage = Robolectric.buildActivity(RoomManagementActivity.class,
                new Intent(app, RoomManagementActivity.class).putExtra("EXTRA_ROOM_ID", roomId)).setup().get();
        click(manage.findViewById(R.id.transfer_room_owner));
        RoomMembersActivity members = Robolectric.buildActivity(RoomMembersActivity.class, started(RoomMembersActivity.class)).setup().get();
        RecyclerView list = members.findViewById(R.id.rv_room_members);
        await("the members", () -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        View bob = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("Bob".equals(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) bob = list.getChildAt(i);
        }
        org.junit.Assert.assertNotNull("bob among the members", bob);
        click(bob);
        androidx.fragment.app.DialogFragment prompt = (androidx.fragment.app.DialogFragment) members.getSupportFragmentManager().findFragmentByTag("PromptDialogFragment");
        click(prompt.requireView().findViewById(R.id.tv_confirm));
        await("the transfer", members::isFinishing);
        JsonObject users = GSON.fromJson(get("/_matrix/client/r0/rooms/" + roomId + "/state/m.room.power_levels",
                session().getCredentials().accessToken), JsonObject.class).getAsJsonObject("users");
        assertEquals(100, users.get("@bob:localhost").getAsInt());
        assertEquals(0, users.get("@alice:localhost").getAsInt());
        await("the management screen closed", manage::isFinishing);
    }

    /** From the details, the room's QR code shows with its 7-day validity; copying its link forwards the room's card. */
    @Test
    public void theRoomQrCodeShowsAndItsLinkIsForwarded() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        await("the room", () -> session().getDataHandler().getStore().getRoom(roomId) != null);
        Activity detail = Robolectric.buildActivity(RoomDetailActivity.class,
                new Intent(app, RoomDetailActivity.class).putExtra("roomId", roomId)).setup().get();
        click(detail.findViewById(R.id.llQRCode));
        Activity qr = Robolectric.buildActivity(RoomQRCodeActivity.class, started(RoomQRCodeActivity.class)).setup().get();
        android.widget.ImageView code = qr.findViewById(R.id.ivQRCode);
        await("the QR code", () -> code.getDrawable() != null);
        java.util.Calendar due = java.util.Calendar.getInstance();
        due.add(java.util.Calendar.DAY_OF_MONTH, 7);
        String dueDate = new java.text.SimpleDateFormat("MM月dd日", java.util.Locale.getDefault()).format(due.getTime());
        assertTrue(((android.widget.TextView) qr.findViewById(R.id.tvScan2)).getText().toString().contains(dueDate));

        click(qr.findViewById(R.id.rlCopyUrl));
        android.app.AlertDialog paste = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        click(paste.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        Intent forward = started(com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity.class);
        com.syvonix.finochat.model.forward.ForwardText text = forward.getParcelableExtra("FORWARD_KEY_BASE_MODEL");
        assertEquals("Team", text.getText());
        assertEquals(roomId, text.getSignals().get(0).val.getAsJsonObject().get("roomId").getAsString());
    }

    /** A merged chat record opens with its messages under the date line; its menu forwards the whole record again. */
    @Test
    public void aMergedRecordShowsItsMessagesAndIsForwardedAgain() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        await("the room", () -> session().getDataHandler().getStore().getRoom(roomId) != null);
        String json = "{\"msgtype\":\"m.combine_forward\",\"body\":\"Team的聊天记录\",\"descriptions\":[\"Bob: budget\"],\"events\":["
                + "{\"type\":\"m.room.message\",\"event_id\":\"$1\",\"sender\":\"@bob:localhost\",\"origin_server_ts\":1000,\"content\":{\"msgtype\":\"m.text\",\"body\":\"the budget\"}},"
                + "{\"type\":\"m.room.message\",\"event_id\":\"$2\",\"sender\":\"@alice:localhost\",\"origin_server_ts\":2000,\"content\":{\"msgtype\":\"m.text\",\"body\":\"approved\"}}]}";
        org.gallarel.androidsdk.rest.model.message.CombineForwardMessage record =
                org.gallarel.androidsdk.util.JsonUtils.toCombineForwardMessage(GSON.fromJson(json, JsonObject.class));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        com.syvonix.finochatmessage.mergeforward.CombineForwardActivity.Launcher.start(caller, record, roomId);
        com.syvonix.finochatmessage.mergeforward.CombineForwardActivity screen = Robolectric.buildActivity(
                com.syvonix.finochatmessage.mergeforward.CombineForwardActivity.class,
                started(com.syvonix.finochatmessage.mergeforward.CombineForwardActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        await("the record's messages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertEquals("the budget", ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.container)).getText().toString());
        assertEquals("approved", ((android.widget.TextView) list.getChildAt(2).findViewById(R.id.container)).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.forward);
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.forward));
        Intent forward = started(com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity.class);
        com.syvonix.finochat.model.forward.ForwardCombine again = forward.getParcelableExtra("FORWARD_KEY_BASE_MODEL");
        assertEquals(roomId, again.getFromRoomId());
        assertTrue(again.getEventContent().contains("approved"));
    }

    private String newRoom(String name) {
        String[] roomId = new String[1];
        session().createRoom(name, null, new org.gallarel.androidsdk.rest.callback.SimpleApiCallback<String>() {
            @Override
            public void onSuccess(String id) {
                roomId[0] = id;
            }
        });
        await("the room", () -> roomId[0] != null);
        return roomId[0];
    }

    private MXSession session() {
        return ServiceFactory.getInstance().getSessionManager().getCurrentSession();
    }

    private String get(String path, String token) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(serverUrl() + path + "?access_token=" + token).openConnection();
        assertEquals(path, 200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
