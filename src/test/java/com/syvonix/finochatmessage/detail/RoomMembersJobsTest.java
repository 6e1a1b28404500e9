package com.syvonix.finochatmessage.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivityNew;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.detail.view.RoomAvatarActivity;
import com.syvonix.finochatmessage.detail.view.RoomDetailActivity;
import com.syvonix.finochatmessage.detail.view.RoomMemberMessagesSearchingActivity;
import com.syvonix.finochatmessage.detail.view.RoomMembersActivity;
import com.syvonix.finochatmessage.search.view.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A room's details (roomextras): its avatar, and its members by the page's type. */
@RunWith(RobolectricTestRunner.class)
public class RoomMembersJobsTest extends AppStart {
    private static final Gson GSON = new Gson();

    /** From the details, a built-in avatar picked and confirmed goes up and becomes the room's avatar. */
    @Test
    public void aPickedAvatarBecomesTheRoomsAvatar() throws Exception {
        String roomId = aliceAndBob();
        Activity detail = details(roomId);
        click(detail.findViewById(R.id.llRoomAvatar));
        RoomAvatarActivity avatar = Robolectric.buildActivity(RoomAvatarActivity.class, started(RoomAvatarActivity.class)).setup().get();
        GridView grid = avatar.findViewById(R.id.gv_avatar_default);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        click(grid.getChildAt(1));
        shadowOf(avatar).clickMenuItem(R.id.room_avatar_confirm);
        await("the new avatar", avatar::isFinishing);
        JsonObject state = matrix("bob", "GET", "/rooms/" + roomId + "/state/m.room.avatar", null);
        assertTrue(state.toString(), state.get("url").getAsString().startsWith("mxc://"));
    }

    /** The details' member list: a tap on a member opens their profile. */
    @Test
    public void theMemberListOpensAMembersProfile() throws Exception {
        String roomId = aliceAndBob();
        click(details(roomId).findViewById(R.id.llMembers));
        RoomMembersActivity members = Robolectric.buildActivity(RoomMembersActivity.class, started(RoomMembersActivity.class)).setup().get();
        click(row(members, "Bob"));
        assertEquals("@bob:localhost", started(FriendInfoActivityNew.class).getStringExtra("userId"));
    }

    /** A search for a name no member has empties the list and says that no member matches. */
    @Test
    public void aSearchMatchingNoMemberEmptiesTheList() throws Exception {
        String roomId = aliceAndBob();
        click(details(roomId).findViewById(R.id.llMembers));
        RoomMembersActivity members = Robolectric.buildActivity(RoomMembersActivity.class, started(RoomMembersActivity.class)).setup().get();
        row(members, "Bob");
        ((TextView) members.findViewById(R.id.edt_search)).setText("zzz");
        await("the no-match note", () -> members.findViewById(R.id.tv_no_matched_contacts).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) members.findViewById(R.id.rv_room_members)).getAdapter().getItemCount());
    }

    /** The room search's member filter lists the members; a tap lists that member's messages. */
    @Test
    public void aMembersMessagesAreListedFromTheSearch() throws Exception {
        String roomId = aliceAndBob();
        say("bob", roomId, "from bob");
        say("alice", roomId, "from alice");
        click(details(roomId).findViewById(R.id.llSearch));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class)).setup().get();
        RecyclerView filters = search.findViewById(R.id.rv_filters);
        layout(filters);
        View memberFilter = null;
        for (int i = 0; i < filters.getChildCount(); i++) {
            if (app.getString(R.string.fino_message_search_group_member).contentEquals(
                    ((TextView) filters.getChildAt(i).findViewById(R.id.tv_name)).getText())) memberFilter = filters.getChildAt(i);
        }
        click(memberFilter);
        RoomMembersActivity members = Robolectric.buildActivity(RoomMembersActivity.class, started(RoomMembersActivity.class)).setup().get();
        click(row(members, "Bob"));
        Intent intent = started(RoomMemberMessagesSearchingActivity.class);
        assertEquals("@bob:localhost", intent.getStringExtra("UserId"));
        Activity messages = Robolectric.buildActivity(RoomMemberMessagesSearchingActivity.class, intent).setup().get();
        RecyclerView list = messages.findViewById(R.id.list);
        await("bob's messages", () -> list.getAdapter().getItemCount() > 0);
        layout(list);
        StringBuilder shown = new StringBuilder();
        collectText(list, shown);
        assertTrue(shown.toString(), shown.toString().contains("from bob"));
        assertTrue(shown.toString(), !shown.toString().contains("from alice"));
    }

    /** Picking for a call (as the room's call button asks): the ticked members come back to the room. */
    @Test
    public void membersPickedForACallComeBack() throws Exception {
        String roomId = aliceAndBob();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RoomMembersActivity.startForResult(caller, "选择参与通话的人", roomId, 5, new ArrayList<>(Collections.singletonList("join")), 8);
        RoomMembersActivity members = Robolectric.buildActivity(RoomMembersActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        View bob = row(members, "Bob");
        ((CompoundButton) bob.findViewById(R.id.cb_select)).setChecked(true);
        click(members.findViewById(R.id.btn_confirm));
        await("the pick", members::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(members).getResultCode());
        assertEquals(Collections.singletonList("@bob:localhost"), shadowOf(members).getResultIntent().getStringArrayListExtra("RESULT_ID_LIST"));
    }

    /** A member ticked before a search that hides them still comes back on confirm. */
    @Test
    public void aTickedMemberHiddenBySearchStillComesBack() throws Exception {
        String roomId = aliceAndBob();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RoomMembersActivity.startForResult(caller, "选择参与通话的人", roomId, 5, new ArrayList<>(Collections.singletonList("join")), 8);
        RoomMembersActivity members = Robolectric.buildActivity(RoomMembersActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        ((CompoundButton) row(members, "Bob").findViewById(R.id.cb_select)).setChecked(true);
        ((TextView) members.findViewById(R.id.edt_search)).setText("zzz");
        await("the no-match note", () -> members.findViewById(R.id.tv_no_matched_contacts).getVisibility() == View.VISIBLE);
        click(members.findViewById(R.id.btn_confirm));
        await("the pick", members::isFinishing);
        assertEquals(Collections.singletonList("@bob:localhost"), shadowOf(members).getResultIntent().getStringArrayListExtra("RESULT_ID_LIST"));
    }

    /** Opened for a room while no one is signed in (as after signing out), the member list just closes. */
    @Test
    public void theMemberListClosesWithoutASession() throws Exception {
        start("appType", "STAFF", "isFirstUse", false);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RoomMembersActivity.start(caller, "!gone:localhost", 1);
        RoomMembersActivity members = Robolectric.buildActivity(RoomMembersActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(members.isFinishing());
    }

    private String aliceAndBob() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        await("bob in alice's room", () -> session().getDataHandler().getStore().getRoom(roomId) != null
                && session().getDataHandler().getRoom(roomId).getState().getMember("@bob:localhost") != null
                && "join".equals(session().getDataHandler().getRoom(roomId).getState().getMember("@bob:localhost").membership));
        return roomId;
    }

    private Activity details(String roomId) {
        return Robolectric.buildActivity(RoomDetailActivity.class,
                new Intent(app, RoomDetailActivity.class).putExtra("roomId", roomId)).setup().get();
    }

    /** The member's row of the members screen, once listed. */
    private static View row(RoomMembersActivity members, String name) {
        RecyclerView list = members.findViewById(R.id.rv_room_members);
        View[] found = new View[1];
        await(name + " among the members", () -> {
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private static void collectText(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collectText(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    private void say(String user, String roomId, String text) throws Exception {
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "m.text");
        content.addProperty("body", text);
        matrix(user, "PUT", "/rooms/" + roomId + "/send/m.room.message/t" + System.nanoTime(), content);
    }

    private org.gallarel.androidsdk.MXSession session() {
        return ServiceFactory.getInstance().getSessionManager().getCurrentSession();
    }
}
