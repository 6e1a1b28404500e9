package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.contact.contacts.views.ContactsSearcherActivity;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationFragment;
import com.syvonix.finochat.finocontacts.contact.contacts.views.SelectorActivity;
import com.syvonix.finochat.finocontacts.contact.customed.SelectorContainerView;
import com.syvonix.finochat.finocontacts.contacts.adapter.OrganizationAdapter;
import com.syvonix.finochat.model.contact.ContactGroupWrapper;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.Organization;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.create.ui.RoomCreateSettingActivity;
import com.syvonix.utility.views.AnimatedExpandableListView;

import org.gallarel.androidsdk.MXSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/** The contact picker (SelectorService) as its callers open it: a new group chat, an invitation to a room, a business card. */
@RunWith(RobolectricTestRunner.class)
public class SelectorJobsTest extends ContactsJobs {

    private static final String BOB = "@bob:localhost";
    private static final String CAROL = "@carol:localhost";

    /** The home's "new group chat": staff picked inside the picker's organisation go to the group's creation. */
    @Test
    public void aGroupChatIsCreatedWithStaffPickedInTheOrganisation() throws Exception {
        loggedIn("alice", "alice-pass");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FinoChatClient.getInstance().chatUIManager().createGroupChat(caller);
        SelectorActivity picker = Robolectric.buildActivity(SelectorActivity.class, started(SelectorActivity.class)).setup().get();
        AnimatedExpandableListView book = picker.findViewById(R.id.contact_list);
        int[] org = {-1};
        await("the organisation in the picker", () -> {
            for (int i = 0; i < book.getExpandableListAdapter().getGroupCount(); i++) {
                ContactGroupWrapper g = (ContactGroupWrapper) book.getExpandableListAdapter().getGroup(i);
                if (g.groupDynamic != null && "Head office".equals(g.groupDynamic.getName())) org[0] = i;
            }
            return org[0] >= 0;
        });
        book.performItemClick(null, book.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(org[0])), 0);
        idle(100);
        RecyclerView groups = organisations(picker).get(0).requireView().findViewById(R.id.organization_recycler_view);
        await("the head office", () -> groups.getAdapter().getItemCount() == 3);
        layout(groups);
        assertEquals("Sales", ((TextView) groups.getChildAt(0).findViewById(R.id.branch_name)).getText().toString());
        click(groups.getChildAt(0));
        idle(100);
        RecyclerView staff = organisations(picker).get(1).requireView().findViewById(R.id.organization_recycler_view);
        await("the sales staff", () -> staff.getAdapter().getItemCount() == 1);
        layout(staff);
        click(staff.getChildAt(0));
        SelectorContainerView picked = picker.findViewById(R.id.contracts_candidate_container);
        assertTrue(picked.getConfirmBtn().isEnabled());
        click(picked.getConfirmBtn());
        Intent creation = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(RoomCreateSettingActivity.class.getName(), creation.getComponent().getClassName());
        assertEquals(Collections.singletonList(BOB), creation.getStringArrayListExtra("members"));
    }

    /** A staff search in the picker that fails (the server is out of reach) leaves the search working: the next text finds bob. */
    @Test
    public void theSearchFindsStaffAgainAfterAFailedSearch() throws Exception {
        loggedIn("alice", "alice-pass");
        FinoChatClient.getInstance().chatUIManager().createGroupChat(Robolectric.buildActivity(Activity.class).setup().get());
        SelectorActivity picker = Robolectric.buildActivity(SelectorActivity.class, started(SelectorActivity.class)).setup().get();
        click(picker.findViewById(R.id.searcher));
        ContactsSearcherActivity search = Robolectric.buildActivity(ContactsSearcherActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        int port = server.port();
        server.stop();
        EditText text = search.findViewById(R.id.et_search);
        text.setText("bo");
        // the debounce and the refused connection
        Thread.sleep(2000);
        try (java.net.ServerSocket back = new java.net.ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (java.net.Socket s = back.accept()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                    while (!in.readLine().isEmpty()) ;
                    String body = "[{\"fcid\":\"" + BOB + "\",\"name\":\"Bob\"}]";
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
                } catch (Exception closed) {
                }
            }).start();
            text.setText("bob");
            RecyclerView found = search.findViewById(R.id.list);
            await("bob found", () -> found.getAdapter().getItemCount() == 1);
        }
    }

    /** The picker opened for a room invites the picked contact; the members already in it are not invited again. */
    @Test
    public void aPickedContactIsInvitedToTheRoom() throws Exception {
        loggedIn("alice", "alice-pass");
        String team = groupRoom("bob");
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        await("the group chat", () -> session.getDataHandler().getStore().getSummary(team) != null
                && session.getDataHandler().getRoom(team).getState().getPowerLevels() != null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FinoChatClient.getInstance().getSelectorService().addMembers(caller, team);
        SelectorActivity picker = Robolectric.buildActivity(SelectorActivity.class, started(SelectorActivity.class)).setup().get();
        picker.onClicked(CAROL, "Carol");
        click(((SelectorContainerView) picker.findViewById(R.id.contracts_candidate_container)).getConfirmBtn());
        await("the invitation", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String carol = matrixRaw("alice", "GET", "/rooms/" + team + "/state/m.room.member/" + CAROL, null);
        assertTrue(carol, carol.contains("\"invite\""));
    }

    /** A contact picked for a room joins the picked strip as a new avatar. */
    @Test
    public void aContactPickedForARoomJoinsThePickedStrip() throws Exception {
        loggedIn("alice", "alice-pass");
        String team = groupRoom("bob");
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        await("the group chat", () -> session.getDataHandler().getStore().getSummary(team) != null);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FinoChatClient.getInstance().getSelectorService().addMembers(caller, team);
        SelectorActivity picker = Robolectric.buildActivity(SelectorActivity.class, started(SelectorActivity.class)).setup().get();
        RecyclerView.Adapter<?> strip = find(picker.findViewById(R.id.contracts_candidate_container), RecyclerView.class).getAdapter();
        int[] inserted = {0};
        strip.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        picker.onClicked(CAROL, "Carol");
        assertEquals(1, inserted[0]);
    }

    /** The room's "business card": a friend picked in the picker, once confirmed, goes back to the room. */
    @Test
    public void aFriendsBusinessCardIsPickedForTheRoom() throws Exception {
        loggedIn("alice", "alice-pass");
        SelectorActivity picker = businessCardPicker();
        AnimatedExpandableListView book = picker.findViewById(R.id.contact_list);
        int[] friends = {-1};
        await("the friends in the picker", () -> {
            for (int i = 0; i < book.getExpandableListAdapter().getGroupCount(); i++) {
                ContactGroupWrapper g = (ContactGroupWrapper) book.getExpandableListAdapter().getGroup(i);
                if ("GroupContact".equals(g.groupType) && g.contacts != null && !g.contacts.isEmpty()) friends[0] = i;
            }
            return friends[0] >= 0;
        });
        click(book.getExpandableListAdapter().getChildView(friends[0], 0, true, null, book));
        await("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(picker.isFinishing());
        Intent card = shadowOf(picker).getResultIntent();
        assertEquals(Collections.singletonList(BOB), card.getStringArrayListExtra("EXTRA_RESULT_LIST"));
        assertEquals(Collections.singletonList("Bob"), card.getStringArrayListExtra("EXTRA_RESULT_LIST_NAME"));
    }

    /** A friend stored without a remark: the business card's confirmation still opens and the card goes back under the shown name. */
    @Test
    public void aBusinessCardOfAFriendWithoutRemarkIsConfirmed() throws Exception {
        loggedIn("alice", "alice-pass");
        SelectorActivity picker = businessCardPicker();
        await("bob in the contact book", () -> DbService.getDaoSession().getFriendDao().load(BOB) != null);
        Friend bob = DbService.getDaoSession().getFriendDao().load(BOB);
        bob.remark = null;
        DbService.getDaoSession().getFriendDao().update(bob);
        picker.onClicked(BOB, "Bob");
        await("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(picker.isFinishing());
        assertEquals(Collections.singletonList("Bob"), shadowOf(picker).getResultIntent().getStringArrayListExtra("EXTRA_RESULT_LIST_NAME"));
    }

    /** A branch list loaded again into the same list (a bot list reloads on each resume) shows each branch once. */
    @Test
    public void aReloadedBranchListShowsEachBranchOnce() throws Exception {
        OrganizationAdapter adapter = new OrganizationAdapter(Robolectric.buildActivity(Activity.class).setup().get(), null, null);
        int[] loads = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        Organization sales = new Organization();
        sales.setName("Sales");
        adapter.loadData(Collections.singletonList(sales), Collections.emptyList(), null);
        await("the first load", () -> loads[0] == 1);
        adapter.loadData(Collections.singletonList(sales), Collections.emptyList(), null);
        await("the second load", () -> loads[0] == 2);
        assertEquals(1, adapter.getItemCount());
    }

    /** A branch list that comes without a user list shows its branches. */
    @Test
    public void aBranchListWithoutUsersShowsItsBranches() throws Exception {
        OrganizationAdapter adapter = new OrganizationAdapter(Robolectric.buildActivity(Activity.class).setup().get(), null, null);
        int[] loads = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        Organization sales = new Organization();
        sales.setName("Sales");
        adapter.loadData(Collections.singletonList(sales), null, null);
        await("the load", () -> loads[0] == 1);
        assertEquals(1, adapter.getItemCount());
    }

    private static List<Fragment> organisations(SelectorActivity picker) {
        List<Fragment> out = new java.util.ArrayList<>();
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrganizationFragment) out.add(f);
        }
        return out;
    }

    /** The picker that the room's "business card" opens. */
    private SelectorActivity businessCardPicker() {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        FinoChatClient.getInstance().getSelectorService().selectForBusinessCard(room, 14);
        Intent request = shadowOf(room).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SelectorActivity.class, request).setup().get();
    }
}
