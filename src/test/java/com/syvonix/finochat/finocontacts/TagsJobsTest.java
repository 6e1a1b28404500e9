package com.syvonix.finochat.finocontacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.finocontacts.api.contacts.ContactsApiExtKt;
import com.syvonix.finochat.finocontacts.contact.tags.advanced.views.AdvancedFilterActivity;
import com.syvonix.finochat.finocontacts.contact.tags.browser.view.TagsBrowserActivity;
import com.syvonix.finochat.finocontacts.contact.tags.manager.views.TagManagerActivity;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity;
import com.syvonix.finochat.finocontacts.contact.tags.preview.view.TagsUsersPreviewActivity;
import com.syvonix.finochat.model.tags.AllTags;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.create.ui.RoomCreateSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Alice's tags: renamed and deleted from the tag list, a tag's members previewed, a group made from a tag's members. */
@RunWith(RobolectricTestRunner.class)
public class TagsJobsTest extends ContactsJobs {

    private static final String BOB = "@bob:localhost";

    /** A tag tapped in the tag list opens its editor; the new name is kept at the server with the members and listed. */
    @Test
    public void aTagIsRenamedFromTheTagList() throws Exception {
        TagsBrowserActivity browser = tagList();
        click(row(browser));
        Intent edit = shadowOf(browser).getNextStartedActivityForResult().intent;
        TagManagerActivity manager = Robolectric.buildActivity(TagManagerActivity.class, edit).setup().get();
        EditText name = manager.findViewById(R.id.tagName);
        assertEquals("VIP", name.getText().toString());
        RecyclerView members = manager.findViewById(R.id.roomMembers);
        await("the tag's member", () -> members.getAdapter().getItemCount() > 0);
        name.setText("Golf");
        shadowOf(manager).clickMenuItem(R.id.complete);
        await("the renamed tag", manager::isFinishing);
        AllTags all = ContactsApiExtKt.getContactsApi().getAllTags("@alice:localhost").blockingFirst();
        assertEquals(1, all.getCust().size());
        assertEquals("Golf", all.getCust().get(0).getTag());
        assertEquals(BOB, all.getCust().get(0).getResult().get(0).getToFcid());
        shadowOf(browser).receiveResult(edit, Activity.RESULT_OK, shadowOf(manager).getResultIntent());
        await("the new name listed", () -> ((TextView) row(browser).findViewById(R.id.name)).getText().toString().startsWith("Golf"));
    }

    /** A tag renamed to the name of another of the user's tags is refused: the editor says so and stays, both tags are kept. */
    @Test
    public void aTagIsNotRenamedToAnotherTagsName() throws Exception {
        TagsBrowserActivity browser = tagList();
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        send("POST", "/api/v1/tags", token, "{\"fcid\":\"@alice:localhost\",\"tag\":\"Lunch\",\"toFcid\":[\"" + BOB + "\"]}");
        click(row(browser));
        TagManagerActivity manager = Robolectric.buildActivity(TagManagerActivity.class, shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView members = manager.findViewById(R.id.roomMembers);
        await("the tag's member", () -> members.getAdapter().getItemCount() > 0);
        ((EditText) manager.findViewById(R.id.tagName)).setText("Lunch");
        shadowOf(manager).clickMenuItem(R.id.complete);
        await("the refusal", () -> "已有相同名称标签".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(manager.isFinishing());
        assertEquals(2, ContactsApiExtKt.getContactsApi().getAllTags("@alice:localhost").blockingFirst().getCust().size());
    }

    /** A tag's long-press menu deletes it at the server, and the list empties. */
    @Test
    public void aTagIsDeletedFromTheTagList() throws Exception {
        TagsBrowserActivity browser = tagList();
        row(browser).performLongClick();
        idle(100);
        ListView items = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        int delete = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if ("删除".contentEquals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle())) delete = i;
        }
        assertTrue("the delete entry", delete >= 0);
        items.performItemClick(null, delete, delete);
        await("the deletion", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        await("the empty list", () -> browser.findViewById(R.id.emptyTips).getVisibility() == View.VISIBLE);
        assertTrue(ContactsApiExtKt.getContactsApi().getAllTags("@alice:localhost").blockingFirst().getCust().isEmpty());
    }

    /** The home's "group by tags": the members of the tag picked go to the group's creation. */
    @Test
    public void aGroupIsCreatedFromATagsMembers() throws Exception {
        TagsTypesActivity tags = tagPicker();
        pickTheOnlyTag(tags);
        Intent creation = shadowOf(tags).getNextStartedActivityForResult().intent;
        assertEquals(RoomCreateSettingActivity.class.getName(), creation.getComponent().getClassName());
        assertEquals(Collections.singletonList(BOB), creation.getStringArrayListExtra("members"));
    }

    /** A tag tapped in the tag picker's advanced filter previews its members. */
    @Test
    public void aTagsMembersArePreviewedInTheAdvancedFilter() throws Exception {
        AdvancedFilterActivity filter = advancedFilter();
        View[] vip = new View[1];
        await("the tag", () -> (vip[0] = tagView(filter, "VIP")) != null);
        click(vip[0]);
        TagsUsersPreviewActivity preview = Robolectric.buildActivity(TagsUsersPreviewActivity.class,
                shadowOf(filter).getNextStartedActivity()).setup().get();
        assertEquals("VIP(1)", preview.getSupportActionBar().getTitle().toString());
        RecyclerView users = preview.findViewById(R.id.userList);
        layout(users);
        assertEquals(1, users.getAdapter().getItemCount());
        assertTrue(texts(users.getChildAt(0)).contains("Bob"));
    }

    /** A tag overlaid in the advanced filter, its editing left by the toolbar's home, lets the removal editing start. */
    @Test
    public void aTagOverlaidInTheAdvancedFilterLetsTheRemovalEditingStart() throws Exception {
        AdvancedFilterActivity filter = advancedFilter();
        ViewGroup overlay = filter.findViewById(R.id.flowLayoutOverlay);
        ViewGroup removal = filter.findViewById(R.id.flowLayoutRemoval);
        await("the tag", () -> tagView(filter, "VIP") != null);
        click(overlay.getChildAt(overlay.getChildCount() - 1));
        View[] vip = new View[1];
        await("the tag", () -> (vip[0] = tagView(filter, "VIP")) != null);
        click(vip[0]);
        await("the overlaid tag", () -> overlay.getChildCount() == 2);
        shadowOf(filter).clickMenuItem(android.R.id.home);
        assertTrue(removal.getChildAt(removal.getChildCount() - 1).isEnabled());
    }

    /** The tag picker's limit is a static that the picker resets when it closes. */
    @After
    public void closeTagPicker() {
        TagsTypesActivity.setSavedType(0);
    }

    /** Alice with her tag VIP (bob), and her tag list as the contacts tab opens it. */
    private TagsBrowserActivity tagList() throws Exception {
        vipTag();
        TagsBrowserActivity browser = Robolectric.buildActivity(TagsBrowserActivity.class, new Intent(app, TagsBrowserActivity.class)).setup().get();
        RecyclerView list = browser.findViewById(R.id.mTagsGroup);
        await("the tag listed", () -> list.getAdapter().getItemCount() == 1);
        return browser;
    }

    /** Alice with her tag VIP (bob), and the tag picker as the home's "group by tags" opens it. */
    private TagsTypesActivity tagPicker() throws Exception {
        vipTag();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FinoChatClient.getInstance().getSelectorService().createGroupByTag(home);
        return Robolectric.buildActivity(TagsTypesActivity.class, started(TagsTypesActivity.class)).setup().get();
    }

    /** The tag picker's advanced filter, opened by its "complete". */
    private AdvancedFilterActivity advancedFilter() throws Exception {
        TagsTypesActivity tags = tagPicker();
        shadowOf(tags).clickMenuItem(R.id.complete);
        return Robolectric.buildActivity(AdvancedFilterActivity.class,
                shadowOf(tags).getNextStartedActivityForResult().intent).setup().get();
    }

    private void vipTag() throws Exception {
        loggedIn("alice", "alice-pass");
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        send("POST", "/api/v1/tags", token, "{\"fcid\":\"@alice:localhost\",\"tag\":\"VIP\",\"toFcid\":[\"" + BOB + "\"]}");
    }

    private static View row(TagsBrowserActivity browser) {
        RecyclerView list = browser.findViewById(R.id.mTagsGroup);
        layout(list);
        return list.getChildAt(0);
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }
}
