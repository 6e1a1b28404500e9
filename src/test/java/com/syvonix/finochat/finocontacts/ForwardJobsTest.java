package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.finocontacts.contact.contacts.views.SelectorActivity;
import com.syvonix.finochat.finocontacts.contact.customed.SelectorContainerView;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardConfirmFragment;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardCreatingActivity;
import com.syvonix.finochat.finocontactsapi.ForwardCallback;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.services.IForwardManager;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;
import com.syvonix.finochat.repository.matrix.RoomUtils;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.share.ShareToFriendActivity;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatmessage.select.ui.ChatSelectorForwardActivity;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Forwarding through IForwardManager and the forward screen, and the contact picker (SelectorService), as the other parts call them. */
@RunWith(RobolectricTestRunner.class)
public class ForwardJobsTest extends AppStart {

    private static final String BOB = "@bob:localhost";
    private static final String CAROL = "@carol:localhost";

    @Test
    public void aSharedTextIsForwardedToARecentChat() throws Exception {
        loggedIn("alice", "alice-pass");
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        // another app shares a text: the share screen hands it to the forward manager
        Intent share = new Intent(app, ShareToFriendActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "lunch at noon");
        Robolectric.buildActivity(ShareToFriendActivity.class, share).setup();
        Intent[] next = new Intent[1];
        await("the forward screen", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ForwardActivity.class.getName(), next[0].getComponent().getClassName());
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, next[0]).setup().get();

        Room direct = null;
        for (Room room : session.getDataHandler().getStore().getRooms()) {
            if (room.getState().getMember(BOB) != null && room.getState().getMember(BOB).membership.equals("join")) direct = room;
        }
        assertNotNull(direct);
        String name = RoomUtils.getRoomDisplayName(app, session, direct);
        RecyclerView rooms = forward.findViewById(R.id.roomList);
        await("the recent chats", () -> rooms.getAdapter().getItemCount() > 0);
        idle(600);
        rooms.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rooms.layout(0, 0, 480, 2000);
        View row = null;
        for (int i = 0; i < rooms.getChildCount(); i++) {
            if (name.equals(((TextView) rooms.getChildAt(i).findViewById(R.id.contacts_name)).getText().toString())) row = rooms.getChildAt(i);
        }
        assertNotNull("the chat with bob among the recent chats", row);
        click(row);

        DialogFragment confirm = (DialogFragment) forward.getSupportFragmentManager().findFragmentByTag("ForwardConfirmFragment");
        assertNotNull(confirm);
        View dialog = confirm.requireView();
        assertEquals(forward.getString(R.string.finocontacts_send_to_single), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        click(dialog.findViewById(R.id.btnConfirm));
        assertTrue(forward.isFinishing());
        String roomId = direct.getRoomId();
        await("the forwarded text at the server", () -> messages(session, roomId).contains("lunch at noon"));
    }

    /** A caller that shows the confirmation with a forward callback hears of the forward once it is confirmed. */
    @Test
    public void aConfirmedForwardTellsTheCallbackGivenToTheDialog() throws Exception {
        loggedIn("alice", "alice-pass");
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        String[] roomId = new String[1];
        for (Room room : session.getDataHandler().getStore().getRooms()) {
            if (room.getState().getMember(BOB) != null && room.getState().getMember(BOB).membership.equals("join")) roomId[0] = room.getRoomId();
        }
        ForwardText text = new ForwardText("call me", null);
        text.setRoom(roomId[0]);
        ForwardActivity.Companion.start(app, text, null);
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, started(ForwardActivity.class)).setup().get();
        boolean[] told = {false};
        ForwardConfirmFragment.Launcher.show(0, forward.getSupportFragmentManager(), text, new ForwardCallback() {
            @Override
            public void onSuccess() {
                told[0] = true;
            }

            @Override
            public void onError(int code, String reason) {
            }
        });
        idle(100);
        DialogFragment confirm = (DialogFragment) forward.getSupportFragmentManager().findFragmentByTag("ForwardConfirmFragment");
        click(confirm.requireView().findViewById(R.id.btnConfirm));
        assertTrue(told[0]);
        await("the forwarded text at the server", () -> messages(session, roomId[0]).contains("call me"));
    }

    @Test
    public void contactsPickedThroughTheSelectorServiceGetTheForward() throws Exception {
        loggedIn("alice", "alice-pass");
        // the contact book caches alice's friends (bob) as the contacts tab does
        launch(SplashActivity.class);
        started(StaffHomeActivity.class);
        StaffHomeActivity home = Robolectric.buildActivity(StaffHomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs)).getChildAt(1).performClick();
        await("bob in the contact book", () -> DbService.getDaoSession().getFriendDao().load(BOB) != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home itself started
        }
        ARouter.getInstance().navigation(IForwardManager.class).sendForward(home, new ForwardText("see you", null));
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, started(ForwardActivity.class)).setup().get();

        // "选择联系人": the picker, reached through the SelectorService route
        click(forward.findViewById(R.id.sendToContacts));
        Intent request = shadowOf(forward).getNextStartedActivityForResult().intent;
        assertEquals(SelectorActivity.class.getName(), request.getComponent().getClassName());
        SelectorActivity picker = Robolectric.buildActivity(SelectorActivity.class, request).setup().get();
        // a stranger can't be picked here: only friends
        picker.onClicked(CAROL, "Carol");
        SelectorContainerView candidates = picker.findViewById(R.id.contracts_candidate_container);
        assertFalse(candidates.getConfirmBtn().isEnabled());
        picker.onClicked(BOB, "Bob");
        click(candidates.getConfirmBtn());
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(java.util.Collections.singletonList(BOB), result.getStringArrayListExtra("EXTRA_RESULT_LIST"));

        shadowOf(forward).receiveResult(request, android.app.Activity.RESULT_OK, result);
        idle(100);
        DialogFragment confirm = (DialogFragment) forward.getSupportFragmentManager().findFragmentByTag("ForwardConfirmFragment");
        View dialog = confirm.requireView();
        assertEquals(String.format(forward.getString(R.string.finocontacts_send_to_multiple), "(1)"),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        click(dialog.findViewById(R.id.btnConfirm));
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        String roomId = DbService.getDaoSession().getFriendDao().load(BOB).roomId;
        await("the forwarded text at the server", () -> messages(session, roomId).contains("see you"));
    }

    @Test
    public void aNewChatWithAPickedStrangerGetsTheForward() throws Exception {
        loggedIn("alice", "alice-pass");
        Intent intent = new Intent(app, ForwardActivity.class).putExtra("FORWARD_KEY_BASE_MODEL", new ForwardText("welcome", null));
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
        // "创建新的聊天": the picker, where strangers may be picked
        click(forward.findViewById(R.id.sendToNew));
        Intent request = shadowOf(forward).getNextStartedActivityForResult().intent;
        SelectorActivity picker = Robolectric.buildActivity(SelectorActivity.class, request).setup().get();
        picker.onClicked(CAROL, "Carol");
        click(((SelectorContainerView) picker.findViewById(R.id.contracts_candidate_container)).getConfirmBtn());
        shadowOf(forward).receiveResult(request, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        Intent creating = shadowOf(forward).getNextStartedActivityForResult().intent;
        assertEquals(ForwardCreatingActivity.class.getName(), creating.getComponent().getClassName());
        ForwardCreatingActivity screen = Robolectric.buildActivity(ForwardCreatingActivity.class, creating).setup().get();
        await("the new chat's confirmation", () -> screen.getSupportFragmentManager().findFragmentByTag("ForwardConfirmFragment") != null);
        idle(100);
        DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ForwardConfirmFragment");
        click(confirm.requireView().findViewById(R.id.btnConfirm));
        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        String[] roomId = new String[1];
        await("the forwarded text in a chat", () -> {
            for (Room room : session.getDataHandler().getStore().getRooms()) {
                if (messages(session, room.getRoomId()).contains("welcome")) roomId[0] = room.getRoomId();
            }
            return roomId[0] != null;
        });
        // carol is invited to it
        String members = get(session, "/_matrix/client/r0/rooms/" + roomId[0] + "/state");
        assertTrue(members.contains(CAROL));
    }

    /** "选择群聊": the chat picked in the chat selector gets the forward. */
    @Test
    public void aGroupChatPickedInTheChatSelectorGetsTheForward() throws Exception {
        loggedIn("alice", "alice-pass");
        String team = groupRoom("bob");
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        await("the group chat", () -> session.getDataHandler().getStore().getSummary(team) != null);
        Intent intent = new Intent(app, ForwardActivity.class).putExtra("FORWARD_KEY_BASE_MODEL", new ForwardText("agenda", null));
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
        click(forward.findViewById(R.id.sendToGroup));
        Intent request = shadowOf(forward).getNextStartedActivityForResult().intent;
        assertEquals(ChatSelectorForwardActivity.class.getName(), request.getComponent().getClassName());
        ChatSelectorForwardActivity selector = Robolectric.buildActivity(ChatSelectorForwardActivity.class, request).setup().get();
        RecyclerView rooms = selector.findViewById(com.syvonix.finochatmessage.R.id.rvRoomSelect);
        await("the group chats", () -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() > 0);
        rooms.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rooms.layout(0, 0, 480, 2000);
        View row = null;
        for (int i = 0; i < rooms.getChildCount(); i++) {
            if ("Team".equals(((TextView) rooms.getChildAt(i).findViewById(R.id.contacts_name)).getText().toString())) row = rooms.getChildAt(i);
        }
        assertNotNull("the group chat among the chats", row);
        click(row);
        android.widget.Button confirmPick = selector.findViewById(com.syvonix.finochatmessage.R.id.btnConfirm);
        assertEquals("确定(1)", confirmPick.getText().toString());
        click(confirmPick);
        assertTrue(selector.isFinishing());
        Intent result = shadowOf(selector).getResultIntent();
        assertEquals(java.util.Collections.singletonList(team), result.getStringArrayListExtra("EXTRA_RESULT_LIST"));

        shadowOf(forward).receiveResult(request, android.app.Activity.RESULT_OK, result);
        idle(100);
        DialogFragment confirm = (DialogFragment) forward.getSupportFragmentManager().findFragmentByTag("ForwardConfirmFragment");
        click(confirm.requireView().findViewById(R.id.btnConfirm));
        await("the forwarded text in the group chat", () -> messages(session, team).contains("agenda"));
    }

    /** A group chat picked in the chat selector joins the picked strip as a new avatar. */
    @Test
    public void aGroupChatPickedInTheChatSelectorJoinsThePickedStrip() throws Exception {
        loggedIn("alice", "alice-pass");
        String team = groupRoom("bob");
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        await("the group chat", () -> session.getDataHandler().getStore().getSummary(team) != null);
        Intent intent = new Intent(app, ForwardActivity.class).putExtra("FORWARD_KEY_BASE_MODEL", new ForwardText("agenda", null));
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
        click(forward.findViewById(R.id.sendToGroup));
        ChatSelectorForwardActivity selector = Robolectric.buildActivity(ChatSelectorForwardActivity.class,
                shadowOf(forward).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView rooms = selector.findViewById(com.syvonix.finochatmessage.R.id.rvRoomSelect);
        await("the group chats", () -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() > 0);
        rooms.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rooms.layout(0, 0, 480, 2000);
        RecyclerView.Adapter<?> strip = ((RecyclerView) selector.findViewById(com.syvonix.finochatmessage.R.id.rvSelectedChats)).getAdapter();
        int[] inserted = {0};
        strip.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        click(rooms.getChildAt(0));
        assertEquals(1, strip.getItemCount());
        assertEquals(1, inserted[0]);
    }

    /** The room's latest messages as the stand-in homeserver holds them. */
    private String messages(MXSession session, String roomId) {
        return get(session, "/_matrix/client/r0/rooms/" + roomId + "/messages?dir=b&limit=20");
    }

    private String get(MXSession session, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + path + (path.contains("?") ? "&" : "?")
                    + "access_token=" + session.getCredentials().accessToken).openConnection();
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
