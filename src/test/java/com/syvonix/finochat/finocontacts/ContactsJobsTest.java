package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationActivity;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationSearchActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivityNew;
import com.syvonix.finochat.finocontacts.contact.relationship.adding.views.FriendAddingActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.adding.views.OrganizationSelectActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.tags.views.FriendRemarkActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.tags.views.FriendTagsActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.finocontacts.api.contacts.ContactsApiExtKt;
import com.syvonix.finochat.model.tags.AllTags;
import android.view.inputmethod.EditorInfo;
import com.syvonix.finochat.repository.contacts.RemarkManager;
import com.syvonix.finochat.rest.RemarkApiKt;
import com.syvonix.finochat.model.contact.ContactGroupWrapper;
import com.syvonix.finochat.model.db.ExternalUser;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochat.finocontacts.contact.recent.view.GroupsCenterActivity;
import com.syvonix.finochat.finocontacts.contact.recent.view.RecentContactsActivity;
import com.syvonix.finochat.finosearch.model.ContactSearchResult;
import com.syvonix.finochat.finosearch.ui.SearchActivity;
import com.syvonix.finochat.finosearch.category.SearchViewModel;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;
import com.syvonix.utility.views.AnimatedExpandableListView;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contact book's jobs through the running app: the home's contacts tab, a profile, adding a friend, a remark, tags. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest extends AppStart {

    private static final String BOB = "@bob:localhost";
    private static final String CAROL = "@carol:localhost";

    @Test
    public void theContactsTabListsTheFriendsFromTheServer() throws Exception {
        loggedIn("alice", "alice-pass");
        launch(SplashActivity.class);
        started(StaffHomeActivity.class);
        StaffHomeActivity home = Robolectric.buildActivity(StaffHomeActivity.class).setup().get();
        ViewGroup tabs = home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs);
        tabs.getChildAt(1).performClick();
        ViewPager pager = home.findViewById(com.syvonix.finochatapp.R.id.vp_home);
        assertEquals(1, pager.getCurrentItem());
        // the seed's direct room of alice and bob is their friendship; the tab caches it and lists it
        await("bob in the contact book", () -> DbService.getDaoSession().getFriendDao().load(BOB) != null);
        AnimatedExpandableListView list = home.findViewById(R.id.contact_list);
        assertNotNull(list);
        await("the friends group", () -> friendsGroup(list) != null);
        ContactGroupWrapper friends = friendsGroup(list);
        assertEquals(1, friends.contacts.size());
        Friend bob = friends.contacts.get(0);
        assertEquals(BOB, bob.toFcid);
        assertFalse(bob.roomId.isEmpty());
    }

    @Test
    public void aProfileOfAStrangerSendsAFriendRequest() throws Exception {
        loggedIn("alice", "alice-pass");
        // as the net disk's detail page opens a person's profile
        ARouter.getInstance().build("/finocontacts/friendInfo").withString("userId", CAROL)
                .withString("name", "Carol").withBoolean("PEOPLE_NAME_FIRST", false).withInt("state", -1).navigation(app);
        Intent intent = started(FriendInfoActivityNew.class);
        FriendInfoActivityNew profile = Robolectric.buildActivity(FriendInfoActivityNew.class, intent).setup().get();
        assertEquals(CAROL, ((TextView) profile.findViewById(R.id.user_id)).getText().toString());
        TextView button = profile.findViewById(R.id.send_message);
        assertEquals(profile.getString(R.string.finocontacts_add_friend), button.getText().toString());
        click(button);
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        // the request is a direct room with carol invited
        await("carol's invitation", () -> {
            for (Room room : session.getDataHandler().getStore().getRooms()) {
                if (room.getState().getMember(CAROL) != null && "invite".equals(room.getState().getMember(CAROL).membership)) {
                    return true;
                }
            }
            return false;
        });
        // the click turns the button off at once; the request's answer names it sent
        await("the button's answer", () -> profile.getString(R.string.have_been_invited_as_friend).equals(button.getText().toString()));
        assertFalse(button.isEnabled());
    }

    @Test
    public void addingAFriendFindsStaffByNamePhoneOrIdAndOpensTheirProfile() throws Exception {
        loggedIn("alice", "alice-pass");
        ARouter.getInstance().build("/finocontacts/friendAddingActivity").navigation(app);
        FriendAddingActivity adding = Robolectric.buildActivity(FriendAddingActivity.class,
                started(FriendAddingActivity.class)).setup().get();
        ((EditText) adding.findViewById(R.id.edt_search)).setText("caro");
        RecyclerView results = adding.findViewById(R.id.rv_search_result);
        await("the search result", () -> results.getAdapter().getItemCount() == 1);
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 480, 800);
        View row = results.getChildAt(0);
        assertEquals("Carol", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        click(row);
        Intent profile = shadowOf(adding).getNextStartedActivity();
        assertEquals(FriendInfoActivityNew.class.getName(), profile.getComponent().getClassName());
        assertEquals(CAROL, profile.getStringExtra("userId"));
        assertTrue(adding.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE);
        // by phone and by id (the keyboard's done key searches at once)
        assertEquals(BOB, found(adding, "13800000002", "Bob"));
        assertEquals(CAROL, found(adding, CAROL, "Carol"));
    }

    /** Searches the keyword; once the list shows just the named person, their row opens the profile of the id answered. */
    private static String found(FriendAddingActivity adding, String keyword, String name) {
        EditText input = adding.findViewById(R.id.edt_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView results = adding.findViewById(R.id.rv_search_result);
        await(name + " found by " + keyword, () -> {
            results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            results.layout(0, 0, 480, 800);
            return results.getChildCount() == 1 && name.contentEquals(((TextView) results.getChildAt(0).findViewById(R.id.nickname)).getText());
        });
        click(results.getChildAt(0));
        return shadowOf(adding).getNextStartedActivity().getStringExtra("userId");
    }

    /** The search inside the external contacts lists only the stored ones whose name holds the key. */
    @Test
    public void theExternalContactsSearchFindsByTheKey() throws Exception {
        loggedIn("alice", "alice-pass");
        DbService.getDaoSession().getExternalUserDao().insertOrReplaceInTx(
                new ExternalUser("@dave:partner.org", "Dave"), new ExternalUser("@erin:partner.org", "Erin"));
        android.app.Activity contacts = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        OrganizationActivity.LAUNCHER.start(contacts, "com.syvonix.ExternalContacts.REQ");
        OrganizationActivity window = Robolectric.buildActivity(OrganizationActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        click(window.getSupportFragmentManager().findFragmentById(R.id.container).requireView().findViewById(R.id.searcher));
        OrganizationSearchActivity search = Robolectric.buildActivity(OrganizationSearchActivity.class,
                shadowOf(window).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("dav");
        // the search waits for a pause in the typing
        idle(500);
        RecyclerView found = search.findViewById(R.id.list);
        await("the contacts found", () -> found.getAdapter().getItemCount() > 0);
        assertEquals(1, found.getAdapter().getItemCount());
    }

    @Test
    public void aFriendsRemarkIsSavedFromTheirProfile() throws Exception {
        FriendInfoActivityNew profile = bobsProfile();
        assertEquals(profile.getString(R.string.finocontacts_send_message),
                ((TextView) profile.findViewById(R.id.send_message)).getText().toString());
        click(profile.findViewById(R.id.remark));
        FriendRemarkActivity remark = Robolectric.buildActivity(FriendRemarkActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) remark.findViewById(R.id.remarkName)).setText("Bobby");
        shadowOf(remark).clickMenuItem(R.id.complete);
        await("the saved remark", () -> "Bobby".equals(RemarkManager.INSTANCE.getRemarkName(BOB)));
        assertEquals("Bobby", RemarkApiKt.getRemarkApi().getRemark("@alice:localhost").blockingGet().get(BOB).getRemarkName());
    }

    /** A friend's profile menu deletes the friend: the direct room is left on both sides and the profile closes. */
    @Test
    public void aFriendIsDeletedFromTheirProfileMenu() throws Exception {
        FriendInfoActivityNew profile = bobsProfile();
        String roomId = DbService.getDaoSession().getFriendDao().load(BOB).roomId;
        fromMenu(profile, "删除好友");
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        click(confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        await("the deleted friend", profile::isFinishing);
        String state = matrixRaw("bob", "GET", "/rooms/" + roomId + "/state/m.room.member/@alice:localhost", null);
        assertTrue(state, state.contains("\"leave\""));
    }

    /** A friend's profile menu forwards their card: the chat picked in the forward screen gets a business card. */
    @Test
    public void aFriendsCardIsForwardedFromTheirProfileMenu() throws Exception {
        FriendInfoActivityNew profile = bobsProfile();
        fromMenu(profile, "转发名片");
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, started(ForwardActivity.class)).setup().get();
        RecyclerView rooms = forward.findViewById(R.id.roomList);
        View[] general = new View[1];
        await("the group General among the recent chats", () -> {
            rooms.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            rooms.layout(0, 0, 480, 2000);
            for (int i = 0; i < rooms.getChildCount(); i++) {
                if ("General".equals(((TextView) rooms.getChildAt(i).findViewById(R.id.contacts_name)).getText().toString())) general[0] = rooms.getChildAt(i);
            }
            return general[0] != null;
        });
        click(general[0]);
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment) forward.getSupportFragmentManager().findFragmentByTag("ForwardConfirmFragment");
        click(confirm.requireView().findViewById(R.id.btnConfirm));
        String roomId = null;
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        for (Room room : session.getDataHandler().getStore().getRooms()) {
            if ("General".equals(room.getState().name)) roomId = room.getRoomId();
        }
        String group = roomId;
        await("the card in General", () -> lastMessage(group, "m.businesscard") != null);
        assertEquals(BOB, lastMessage(group, "m.businesscard").getAsJsonObject("info").get("user_id").getAsString());
    }

    /** A friend's profile menu opens the complaint page at the API address, naming the user and the person reported. */
    @Test
    public void aFriendIsReportedFromTheirProfileMenu() throws Exception {
        FriendInfoActivityNew profile = bobsProfile();
        fromMenu(profile, "投诉");
        Intent page = started(WebViewActivity.class);
        String base = ServiceFactory.getInstance().getOptions().getApiURL().replaceAll("/$", "");
        assertEquals(base + "/complaint/report/h5/#/report?userId=@alice:localhost&reportedUserId=" + BOB + "&id=&name=&type=",
                page.getStringExtra("EXTRA_URL"));
    }

    /** Alice's session with the contacts tab shown (which caches her friend bob), then bob's profile as the app opens it. */
    private FriendInfoActivityNew bobsProfile() throws Exception {
        loggedIn("alice", "alice-pass");
        launch(SplashActivity.class);
        started(StaffHomeActivity.class);
        StaffHomeActivity home = Robolectric.buildActivity(StaffHomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs)).getChildAt(1).performClick();
        await("bob in the contact book", () -> DbService.getDaoSession().getFriendDao().load(BOB) != null);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home itself started
        }
        ARouter.getInstance().build("/finocontacts/friendInfo").withString("userId", BOB).withString("name", "Bob").navigation(app);
        return Robolectric.buildActivity(FriendInfoActivityNew.class, started(FriendInfoActivityNew.class)).setup().get();
    }

    /** Taps the entry of the profile's "more" sheet. */
    private static void fromMenu(FriendInfoActivityNew profile, String title) {
        shadowOf(profile).clickMenuItem(R.id.more);
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView items = findList(sheet.getWindow().getDecorView());
        int entry = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.contentEquals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle())) entry = i;
        }
        assertTrue("the entry " + title, entry >= 0);
        items.performItemClick(null, entry, entry);
        idle(100);
    }

    private static android.widget.ListView findList(View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aFriendsTagsAreSetAndListed() throws Exception {
        loggedIn("alice", "alice-pass");
        // as the remark screen's tag row opens it
        Intent intent = new Intent(app, FriendTagsActivity.class).putExtra("EXTRA_USER_ID", BOB);
        FriendTagsActivity tags = Robolectric.buildActivity(FriendTagsActivity.class, intent).setup().get();
        ViewGroup chosen = tags.findViewById(R.id.flowLayout);
        // bob has no tags yet: once his tags and then all of alice's have loaded, the screen says so
        await("all tags loaded", () -> tags.findViewById(R.id.noTagHint).getVisibility() == View.VISIBLE);
        // the input joins the chosen tags half a second (of the screen's clock) after his tags have loaded
        await("the tag input", () -> {
            idle(100);
            return chosen.getChildCount() == 1;
        });
        EditText input = (EditText) chosen.getChildAt(chosen.getChildCount() - 1);
        input.setText("VIP");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(tags).clickMenuItem(R.id.complete);
        await("the saved tags", tags::isFinishing);
        assertEquals(java.util.Collections.singletonList("VIP"), ContactsApiExtKt.getContactsApi().getTagsFromFriend(BOB, "@alice:localhost").blockingFirst());
        AllTags all = ContactsApiExtKt.getContactsApi().getAllTags("@alice:localhost").blockingFirst();
        assertEquals("VIP", all.getCust().get(0).getTag());
        assertEquals(BOB, all.getCust().get(0).getResult().get(0).getToFcid());
    }

    @Test
    public void aContactFoundInTheGlobalSearchOpensTheirProfile() throws Exception {
        loggedIn("alice", "alice-pass");
        ARouter.getInstance().build("/finosearch/searchActivity").navigation(app);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started(SearchActivity.class)).setup().get();
        SearchViewModel model = search.obtainViewModel();
        ((EditText) search.findViewById(com.syvonix.finochat.finosearch.R.id.edt_search)).setText("bob");
        await("the search", () -> model.getController().getResultList().getValue() != null
                && Boolean.FALSE.equals(model.getController().isLoading().getValue()));
        search.onSearchSpecificMultiTypes("contact");
        await("the contacts", () -> Boolean.FALSE.equals(model.getController().isLoading().getValue())
                && !model.getController().getResultList().getValue().isEmpty());
        java.util.List<?> results = model.getController().getResultList().getValue();
        int position = 0;
        while (!(results.get(position) instanceof ContactSearchResult)) position++;
        ContactSearchResult bob = (ContactSearchResult) results.get(position);
        assertEquals(BOB, bob.getUserId());
        RecyclerView list = search.findViewById(com.syvonix.finochat.finosearch.R.id.rv_search_result);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // the row goes through the route /finocontacts/friendInfoManager to the profile
        click(list.findViewHolderForAdapterPosition(position).itemView);
        Intent intent = started(FriendInfoActivityNew.class);
        assertEquals(BOB, intent.getStringExtra("userId"));
        assertEquals(bob.getTitle(), intent.getStringExtra("name"));
    }

    @Test
    public void theGroupChatAndRecentContactListsSplitTheRooms() throws Exception {
        loggedIn("alice", "alice-pass");
        // the seed's chat of alice and bob, direct in her m.direct
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        String direct = null;
        for (Room room : session.getDataHandler().getStore().getRooms()) {
            if (room.getState().getMember(BOB) != null && !"General".equals(room.getState().name)) direct = room.getRoomId();
        }
        String directId = direct;
        await("the direct chat", () -> RoomSummaryUtils.isDirectRoom(session.getDataHandler(), directId));
        GroupsCenterActivity groups = Robolectric.buildActivity(GroupsCenterActivity.class, new Intent(app, GroupsCenterActivity.class)).setup().get();
        RecentContactsActivity recent = Robolectric.buildActivity(RecentContactsActivity.class, new Intent(app, RecentContactsActivity.class)).setup().get();
        // alice's seed rooms: the group "General" and the direct chat with bob
        assertEquals("General", onlyRow(groups));
        assertEquals("Bob", onlyRow(recent));
    }

    private static String onlyRow(android.app.Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_recent);
        await("the rooms of " + screen.getClass().getSimpleName(), () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) names.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.contacts_name)).getText());
        return names.toString();
    }

    private static ContactGroupWrapper friendsGroup(AnimatedExpandableListView list) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            ContactGroupWrapper g = (ContactGroupWrapper) list.getExpandableListAdapter().getGroup(i);
            if ("GroupContact".equals(g.groupType) && g.contacts != null && !g.contacts.isEmpty()) return g;
        }
        return null;
    }

    /** Adding a friend of another organisation: the picked organisation's directory finds its staff by phone; a result opens their profile. */
    @Test
    public void theFederationSearchFindsAnOrganisationsStaff() throws Exception {
        loggedIn("alice", "alice-pass");
        ARouter.getInstance().build("/finocontacts/friendAddingCategory").navigation(app);
        android.app.Activity category = Robolectric.buildActivity(com.syvonix.finochat.finocontacts.contact.relationship.adding.views.FriendAddingCategory.class,
                started(com.syvonix.finochat.finocontacts.contact.relationship.adding.views.FriendAddingCategory.class)).setup().get();
        View entry = category.findViewById(R.id.llSearchFederation);
        await("the other organisations' entry", () -> entry.getVisibility() == View.VISIBLE);
        click(entry);
        android.app.Activity screen = Robolectric.buildActivity(com.syvonix.finochat.finocontacts.contact.relationship.adding.views.FriendAddingFederationActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
        click(screen.findViewById(R.id.tvOrganizationName));
        Intent pick = shadowOf(screen).getNextStartedActivity();
        android.app.Activity picker = Robolectric.buildActivity(OrganizationSelectActivity.class, pick).setup().get();
        RecyclerView organizations = picker.findViewById(R.id.rvOrganization);
        await("the seed's organisation", () -> {
            ContactsJobs.layout(organizations);
            return organizations.getChildCount() == 1;
        });
        click(organizations.getChildAt(0));
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Stand-in", ((TextView) screen.findViewById(R.id.tvSelectedOrganization)).getText().toString());
        EditText input = screen.findViewById(R.id.etInput);
        assertTrue(input.isFocusableInTouchMode());
        input.setText("13800000003");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = screen.findViewById(R.id.rvResult);
        await("carol found", () -> {
            ContactsJobs.layout(results);
            return results.getChildCount() == 1 && "Carol".contentEquals(((TextView) results.getChildAt(0).findViewById(R.id.tvName)).getText());
        });
        click(results.getChildAt(0));
        assertEquals(CAROL, started(FriendInfoActivityNew.class).getStringExtra("userId"));
    }
}
