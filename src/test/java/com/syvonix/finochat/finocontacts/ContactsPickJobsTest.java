package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationActivity;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationSearchActivity;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivityNew;
import com.syvonix.finochat.model.contact.ContactGroupWrapper;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;
import com.syvonix.utility.views.AnimatedExpandableListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvonix.finochat.finocontacts.contact.adviser.AdviserSpaceActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardToExternalActivity;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity;
import com.syvonix.finochat.finocontacts.contact.tags.browser.view.TagsBrowserActivity;
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity;
import com.syvonix.finochat.finocontacts.api.contacts.ContactsApiExtKt;
import com.syvonix.finochat.model.tags.AllTags;
import com.syvonix.finochat.finocontacts.contact.relationship.adding.views.FriendAddingCategory;
import com.syvonix.finochat.modules.common.QrCodeScanActivity;
import com.syvonix.finochat.finocontacts.contact.tags.advanced.views.AdvancedFilterActivity;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.netdisk.FileSpaceFragment;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;

import org.gallarel.androidsdk.MXSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The contacts jobs reached from other parts' callers: the adviser space, sharing outside the app, picking users by tags. */
@RunWith(RobolectricTestRunner.class)
public class ContactsPickJobsTest extends ContactsJobs {

    private static final String BOB = "@bob:localhost";
    private static final String CAROL = "@carol:localhost";

    /** The host app's chat UI manager opens an adviser's space: the web pages at the API address and the adviser's public files. */
    @Test
    public void theAdviserSpaceShowsTheAdvisersPagesAndFiles() throws Exception {
        loggedIn("alice", "alice-pass");
        FinoChatClient.getInstance().chatUIManager().startAdviserZone(app, BOB);
        AdviserSpaceActivity space = Robolectric.buildActivity(AdviserSpaceActivity.class, started(AdviserSpaceActivity.class)).setup().get();
        ViewPager pager = space.findViewById(R.id.viewPager);
        idle(100);
        String base = ServiceFactory.getInstance().getOptions().getApiURL().replaceAll("/$", "");
        Fragment tweets = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals(base + "/h5/investor/tweets.html#/" + BOB, tweets.getArguments().getString("EXTRA_URL"));
        Fragment files = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        assertTrue(files instanceof FileSpaceFragment);
        assertEquals(BOB, files.getArguments().getString("userId"));
        ((BottomNavigationView) space.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.file);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("文件空间", space.getTitle().toString());
    }

    /** The user's own adviser space shows her files in two tabs: her private files and her public space. */
    @Test
    public void theOwnAdviserSpaceShowsThePrivateAndPublicFiles() throws Exception {
        loggedIn("alice", "alice-pass");
        // The host's part: the upload service the private disk binds runs, as on a device.
        com.syvonix.finochat.repository.upload.FileUploadService uploads = Robolectric.setupService(com.syvonix.finochat.repository.upload.FileUploadService.class);
        Intent bind = new Intent(app, com.syvonix.finochat.repository.upload.FileUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(app, com.syvonix.finochat.repository.upload.FileUploadService.class), uploads.onBind(bind));
        FinoChatClient.getInstance().chatUIManager().startAdviserZone(app, "@alice:localhost");
        AdviserSpaceActivity space = Robolectric.buildActivity(AdviserSpaceActivity.class, started(AdviserSpaceActivity.class)).setup().get();
        ((BottomNavigationView) space.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.file);
        idle(100);
        ViewPager tabs = space.findViewById(R.id.vp_file_space);
        assertEquals(2, tabs.getAdapter().getCount());
        Fragment mine = (Fragment) tabs.getAdapter().instantiateItem(tabs, 0);
        assertEquals("Private", mine.getArguments().getString("type"));
        Fragment open = (Fragment) tabs.getAdapter().instantiateItem(tabs, 1);
        assertEquals("Public", open.getArguments().getString("type"));
        assertEquals("@alice:localhost", open.getArguments().getString("userId"));
    }

    /** The forward screen's "send outside" lists the platforms the share config allows; without WeChat installed the share says so. */
    @Test
    public void aForwardSentOutsideTheAppGoesToTheSharePlatforms() throws Exception {
        loggedIn("alice", "alice-pass");
        ServiceFactory.getInstance().getOptions().appConfig.share.shareToOutside = true;
        Intent intent = new Intent(app, ForwardActivity.class).putExtra("FORWARD_KEY_BASE_MODEL", new ForwardText("hello outside", null));
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
        View external = forward.findViewById(R.id.sendToExternal);
        assertEquals(View.VISIBLE, external.getVisibility());
        click(external);
        Intent request = shadowOf(forward).getNextStartedActivityForResult().intent;
        assertEquals(ForwardToExternalActivity.class.getName(), request.getComponent().getClassName());
        ForwardToExternalActivity share = Robolectric.buildActivity(ForwardToExternalActivity.class, request).setup().get();
        RecyclerView platforms = share.findViewById(R.id.rvList);
        layout(platforms);
        // WeChat and Weibo are on by default, QQ off
        assertEquals(2, platforms.getChildCount());
        TextView wechat = platforms.getChildAt(0).findViewById(R.id.tvTitle);
        assertEquals(share.getString(R.string.fc_forward_to_where, share.getString(R.string.fc_wechat)), wechat.getText().toString());
        click(platforms.getChildAt(0));
        assertEquals(share.getString(R.string.fino_share_wechat_not_installed), ShadowToast.getTextOfLatestToast());
    }

    /** The forward screen's "pick by tags": the users of the tag picked get the forward. */
    @Test
    public void usersPickedByTagGetTheForward() throws Exception {
        loggedIn("alice", "alice-pass");
        MXSession session = ServiceFactory.getInstance().getSessionManager().getCurrentSession();
        send("POST", "/api/v1/tags", session.getCredentials().accessToken, "{\"fcid\":\"@alice:localhost\",\"tag\":\"VIP\",\"toFcid\":[\"" + BOB + "\"]}");
        Intent intent = new Intent(app, ForwardActivity.class).putExtra("FORWARD_KEY_BASE_MODEL", new ForwardText("tagged news", null));
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
        click(forward.findViewById(R.id.sendToTag));
        Intent request = shadowOf(forward).getNextStartedActivityForResult().intent;
        assertEquals(TagsTypesActivity.class.getName(), request.getComponent().getClassName());
        TagsTypesActivity tags = Robolectric.buildActivity(TagsTypesActivity.class, request).setup().get();
        pickTheOnlyTag(tags);
        assertTrue(tags.isFinishing());
        // the confirmation names the picked friends from the contact book, which the app's start caches
        await("bob in the contact book", () -> com.syvonix.finochat.repository.DbService.getDaoSession().getFriendDao().load(BOB) != null);
        // and their chat in alice's store, where the forward is sent
        String chat = com.syvonix.finochat.repository.DbService.getDaoSession().getFriendDao().load(BOB).getRoomId();
        await("bob's chat in the store", () -> session.getDataHandler().getStore().getSummary(chat) != null);
        shadowOf(forward).receiveResult(request, android.app.Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        idle(100);
        DialogFragment dialog = (DialogFragment) forward.getSupportFragmentManager().findFragmentByTag("ForwardConfirmFragment");
        click(dialog.requireView().findViewById(R.id.btnConfirm));
        await("the forwarded text at bob's", () -> lastMessage(chat, "m.text") != null
                && lastMessage(chat, "m.text").get("body").getAsString().contains("tagged news"));
    }

    /** The contacts tab's organisation opens in a window: its groups, a group's staff, a profile, and the staff search inside the group. */
    @Test
    public void anOrganisationIsBrowsedFromTheContactsTab() throws Exception {
        loggedIn("alice", "alice-pass");
        launch(SplashActivity.class);
        started(StaffHomeActivity.class);
        StaffHomeActivity home = Robolectric.buildActivity(StaffHomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs)).getChildAt(1).performClick();
        AnimatedExpandableListView book = home.findViewById(R.id.contact_list);
        int[] org = {-1};
        await("the organisation in the contact book", () -> {
            for (int i = 0; i < book.getExpandableListAdapter().getGroupCount(); i++) {
                ContactGroupWrapper g = (ContactGroupWrapper) book.getExpandableListAdapter().getGroup(i);
                if (g.groupDynamic != null && "Head office".equals(g.groupDynamic.getName())) org[0] = i;
            }
            return org[0] >= 0;
        });
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home itself started
        }
        int flat = book.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(org[0]));
        book.performItemClick(null, flat, 0);
        OrganizationActivity window = Robolectric.buildActivity(OrganizationActivity.class, started(OrganizationActivity.class)).setup().get();
        RecyclerView rows = groups(window).get(0).requireView().findViewById(R.id.organization_recycler_view);
        // Head office: its groups Sales and Support, then its own staff (alice)
        await("the head office", () -> rows.getAdapter().getItemCount() == 3);
        layout(rows);
        assertEquals("Sales", ((TextView) rows.getChildAt(0).findViewById(R.id.branch_name)).getText().toString());
        click(rows.getChildAt(0));
        idle(100);
        Fragment sales = groups(window).get(1);
        RecyclerView staff = sales.requireView().findViewById(R.id.organization_recycler_view);
        await("the sales staff", () -> staff.getAdapter().getItemCount() == 1);
        layout(staff);
        click(staff.getChildAt(0));
        Intent profile = shadowOf(window).getNextStartedActivity();
        assertEquals(FriendInfoActivityNew.class.getName(), profile.getComponent().getClassName());
        assertEquals(BOB, profile.getStringExtra("userId"));

        // the search inside Sales finds its staff only ("o": bob, not carol of Support)
        click(sales.requireView().findViewById(R.id.searcher));
        OrganizationSearchActivity search = Robolectric.buildActivity(OrganizationSearchActivity.class,
                shadowOf(window).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("o");
        // the search waits for a pause in the typing
        idle(500);
        RecyclerView found = search.findViewById(R.id.list);
        await("the staff found", () -> found.getAdapter().getItemCount() > 0);
        layout(found);
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("Bob", ((TextView) found.getChildAt(0).findViewById(R.id.nickname)).getText().toString());
    }

    /** The tag picker's limit is a static that the picker resets when it closes. */
    @org.junit.After
    public void closeTagPicker() {
        TagsTypesActivity.setSavedType(0);
    }

    /** The tag picker's advanced filter: the users of one tag less those of another go back to the forward. */
    @Test
    public void theAdvancedFilterPicksOneTagsUsersLessAnothers() throws Exception {
        loggedIn("alice", "alice-pass");
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        send("POST", "/api/v1/tags", token, "{\"fcid\":\"@alice:localhost\",\"tag\":\"VIP\",\"toFcid\":[\"" + BOB + "\",\"" + CAROL + "\"]}");
        send("POST", "/api/v1/tags", token, "{\"fcid\":\"@alice:localhost\",\"tag\":\"Lunch\",\"toFcid\":[\"" + BOB + "\"]}");
        Intent intent = new Intent(app, ForwardActivity.class).putExtra("FORWARD_KEY_BASE_MODEL", new ForwardText("filtered news", null));
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
        click(forward.findViewById(R.id.sendToTag));
        TagsTypesActivity tags = Robolectric.buildActivity(TagsTypesActivity.class, shadowOf(forward).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(tags).clickMenuItem(R.id.complete);
        Intent request = shadowOf(tags).getNextStartedActivityForResult().intent;
        AdvancedFilterActivity filter = Robolectric.buildActivity(AdvancedFilterActivity.class, request).setup().get();
        ViewGroup overlay = filter.findViewById(R.id.flowLayoutOverlay), removal = filter.findViewById(R.id.flowLayoutRemoval);
        await("the tags", () -> tagView(filter, "Lunch") != null && tagView(filter, "VIP") != null);
        // the overlay area takes VIP, the removal area Lunch
        click(overlay.getChildAt(overlay.getChildCount() - 1));
        click(tagView(filter, "VIP"));
        click(overlay.getChildAt(overlay.getChildCount() - 1));
        idle(100);
        click(removal.getChildAt(removal.getChildCount() - 1));
        idle(100);
        click(tagView(filter, "Lunch"));
        click(removal.getChildAt(removal.getChildCount() - 1));
        TextView confirm = filter.findViewById(R.id.confirm);
        assertTrue(confirm.isEnabled());
        click(confirm);
        Intent picked = shadowOf(filter).getResultIntent();
        java.util.ArrayList<com.syvonix.finochat.model.tags.TagUser> users = picked.getParcelableArrayListExtra("EXTRA_TAGS_FOR_RESULT");
        assertEquals(1, users.size());
        assertEquals(CAROL, users.get(0).getToFcid());
        // the tag picker hands it on to the forward
        shadowOf(tags).receiveResult(request, android.app.Activity.RESULT_OK, picked);
        assertTrue(tags.isFinishing());
        java.util.ArrayList<com.syvonix.finochat.model.tags.TagUser> handedOn = shadowOf(tags).getResultIntent().getParcelableArrayListExtra("EXTRA_TAGS_FOR_RESULT");
        assertEquals(CAROL, handedOn.get(0).getToFcid());
    }

    /** The contacts tab's tag list: a tag made with a picked member is kept at the server and listed; a second of the same name is refused. */
    @Test
    public void aTagIsCreatedWithAPickedMemberAndListed() throws Exception {
        loggedIn("alice", "alice-pass");
        TagsBrowserActivity browser = Robolectric.buildActivity(TagsBrowserActivity.class, new Intent(app, TagsBrowserActivity.class)).setup().get();
        click(browser.findViewById(R.id.mCreateButton));
        Intent create = shadowOf(browser).getNextStartedActivityForResult().intent;
        TagManagerActivity manager = Robolectric.buildActivity(TagManagerActivity.class, create).setup().get();
        ((EditText) manager.findViewById(R.id.tagName)).setText("Golf");
        click(manager.findViewById(R.id.addMembers));
        Intent pick = shadowOf(manager).getNextStartedActivityForResult().intent;
        // the contact picker's answer: bob
        shadowOf(manager).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("EXTRA_RESULT_LIST", new java.util.ArrayList<>(java.util.List.of(BOB)))
                .putStringArrayListExtra("EXTRA_RESULT_LIST_NAME", new java.util.ArrayList<>(java.util.List.of("Bob"))));
        RecyclerView members = manager.findViewById(R.id.roomMembers);
        await("the member", () -> members.getAdapter().getItemCount() > 0);
        shadowOf(manager).clickMenuItem(R.id.complete);
        await("the tag made", manager::isFinishing);
        AllTags all = ContactsApiExtKt.getContactsApi().getAllTags("@alice:localhost").blockingFirst();
        assertEquals("Golf", all.getCust().get(0).getTag());
        assertEquals(BOB, all.getCust().get(0).getResult().get(0).getToFcid());
        shadowOf(browser).receiveResult(create, android.app.Activity.RESULT_OK, null);
        RecyclerView list = browser.findViewById(R.id.mTagsGroup);
        await("the tag listed", () -> list.getAdapter().getItemCount() > 0);

        // the same name again: the server refuses it and the screen says so
        TagManagerActivity again = Robolectric.buildActivity(TagManagerActivity.class, create).setup().get();
        ((EditText) again.findViewById(R.id.tagName)).setText("Golf");
        click(again.findViewById(R.id.addMembers));
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("EXTRA_RESULT_LIST", new java.util.ArrayList<>(java.util.List.of(CAROL)))
                .putStringArrayListExtra("EXTRA_RESULT_LIST_NAME", new java.util.ArrayList<>(java.util.List.of("Carol"))));
        RecyclerView others = again.findViewById(R.id.roomMembers);
        await("the other member", () -> others.getAdapter().getItemCount() > 0);
        shadowOf(again).clickMenuItem(R.id.complete);
        await("the refusal", () -> "已有相同名称标签".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    /** The add-friend menu's scanner: a person's QR code (as the mine part's QR screen makes it) opens their profile. */
    @Test
    public void aPersonsQrCodeScannedOpensTheirProfile() throws Exception {
        loggedIn("alice", "alice-pass");
        // as the chat UI manager's addFriend opens it
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/finocontacts/friendAddingCategory").navigation(app);
        FriendAddingCategory adding = Robolectric.buildActivity(FriendAddingCategory.class, started(FriendAddingCategory.class)).setup().get();
        click(adding.findViewById(R.id.scanContainer));
        QrCodeScanActivity scanner = Robolectric.buildActivity(QrCodeScanActivity.class, started(QrCodeScanActivity.class)).setup().get();
        // the camera's decoder hands on what it read (Robolectric has no camera)
        scanner.onScanQRCodeSuccess("{\"version\":1,\"type\":\"userAdding\",\"payload\":\"{\\\"senderId\\\":\\\"" + BOB
                + "\\\",\\\"domain\\\":\\\"localhost\\\"}\"}");
        assertEquals(BOB, started(FriendInfoActivityNew.class).getStringExtra("userId"));
    }

    /** The window's stack of groups shown. */
    private static java.util.List<Fragment> groups(OrganizationActivity window) {
        java.util.List<Fragment> out = new java.util.ArrayList<>();
        for (Fragment f : window.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationFragment) out.add(f);
        }
        return out;
    }
}
