package com.syvonix.finochat.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.components.text.FileFormatKt;
import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.model.space.Operation;
import com.syvonix.finochat.model.space.SpaceType;
import com.syvonix.finochat.netdisk.detail.FileTagsActivity;
import com.syvonix.finochat.netdisk.search.ui.FileSearchActivity;
import com.syvonix.finochat.netdisk.detail.SpaceDetailOperationMonitorViewActivity;
import com.syvonix.finochat.repository.netdisk.NetdiskService;
import com.syvonix.finochat.netdisk.adapter.BaseViewHolder;
import com.syvonix.finochat.netdisk.adapter.SpaceFileAdapter;
import com.syvonix.finochat.repository.DbService;
import com.syvonix.finochat.repository.upload.FileUploadService;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;

import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The net disk's jobs through the running app: its routes /finonetdisk/... at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetdiskJobsTest extends AppStart {

    private static final String ALICE = "@alice:localhost";

    private String token() {
        return ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
    }

    /** Saves a file message into the caller's disk at the stand-in (as a favourite from a chat); answers its id. */
    private String saveToDisk(String body, long size) throws Exception {
        return saveToDisk(body, size, "mxc://localhost/none");
    }

    private String saveToDisk(String body, long size, String url) throws Exception {
        String content = "{\\\"msgtype\\\":\\\"m.file\\\",\\\"body\\\":\\\"" + body + "\\\",\\\"url\\\":\\\"" + url + "\\\",\\\"info\\\":{\\\"size\\\":" + size + ",\\\"mimetype\\\":\\\"application/pdf\\\"}}";
        String rsp = send("POST", "/api/v1/netdisk/favorite", token(),
                "{\"msgtype\":\"m.file\",\"content\":\"" + content + "\",\"userId\":\"" + ALICE + "\"}");
        return rsp.replaceAll(".*\"netDiskID\":\"([^\"]+)\".*", "$1");
    }

    /** The upload service the disk screen binds. */
    private FileUploadService uploads;

    /** The disk screen, opened as the app opens it. */
    private FileSpaceActivity openMyFiles() {
        // The host's part: the upload service the screen binds runs, as on a device.
        uploads = Robolectric.setupService(FileUploadService.class);
        Intent bind = new Intent(app, FileUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FileUploadService.class), uploads.onBind(bind));
        ARouter.getInstance().build("/finonetdisk/space").navigation(app);
        Intent intent = started(FileSpaceActivity.class);
        return Robolectric.buildActivity(FileSpaceActivity.class, intent).setup().get();
    }

    /** The screen's file list adapter, of its first tab (the list itself stands in the layout once it has rows). */
    private static SpaceFileAdapter files(FileSpaceActivity screen) {
        androidx.fragment.app.Fragment tabs = screen.getSupportFragmentManager().getFragments().get(0);
        return ((FileSpaceFragment) tabs.getChildFragmentManager().getFragments().get(0)).filesAdapter;
    }

    @Test
    public void myFilesListTheDiskCacheItAndShowTheCapacity() throws Exception {
        loggedIn("alice", "alice-pass");
        String id = saveToDisk("report.pdf", 2048);
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my file and the capacity row", () -> files.getSpaceFiles().size() == 1 && files.getItemCount() == 2);
        RecyclerView list = screen.findViewById(R.id.rvFiles);
        assertEquals(id, files.getSpaceFiles().get(0).getNetdiskID());
        assertTrue(files.getSpaceFiles().get(0).getContent().contains("\"body\":\"report.pdf\""));
        // cached in the database, as the next start reads it before the server answers
        assertEquals(1, DbService.getDaoSession().getSpaceFileDao().queryBuilder()
                .where(SpaceFileDao.Properties.SpaceType.eq("private")).list().size());
        assertEquals(SpaceFileAdapter.TYPE_SPACE_CAPACITY, files.getItemViewType(1));
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        TextView capacity = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvCapacity);
        assertEquals(app.getString(R.string.netdisk_capacity, FileFormatKt.formatFileSize(2048), FileFormatKt.formatFileSize(1L << 30)),
                capacity.getText().toString());
    }

    /** A file whose name has no extension shows only its size under its title. */
    @Test
    public void aFileWithoutAnExtensionShowsOnlyItsSize() throws Exception {
        loggedIn("alice", "alice-pass");
        saveToDisk("README", 2048);
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my file", () -> files.getSpaceFiles().size() == 1);
        RecyclerView list = screen.findViewById(R.id.rvFiles);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        TextView desc = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDesc);
        assertEquals(FileFormatKt.formatFileSize(2048), desc.getText().toString());
    }

    /** A row with neither icon nor picture, bound into the holder of a file's row, shows no picture. */
    @Test
    public void aRowWithoutAPictureDropsTheIconItsRecycledHolderShowed() throws Exception {
        loggedIn("alice", "alice-pass");
        saveToDisk("report.pdf", 2048);
        send("POST", "/api/v1/netdisk/favorite", token(),
                "{\"msgtype\":\"m.businesscard\",\"content\":\"{\\\"msgtype\\\":\\\"m.businesscard\\\",\\\"body\\\":\\\"Bob\\\"}\",\"userId\":\"" + ALICE + "\"}");
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("both rows", () -> files.getSpaceFiles().size() == 2);
        int file = "m.file".equals(files.getSpaceFiles().get(0).getType()) ? 0 : 1;
        RecyclerView list = screen.findViewById(R.id.rvFiles);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        BaseViewHolder<?> holder = (BaseViewHolder<?>) list.findViewHolderForAdapterPosition(file);
        ImageView image = holder.itemView.findViewById(R.id.ivImage);
        await("the file's icon", () -> image.getDrawable() != null);
        // The list scrolls and hands the file row's holder to the card row.
        files.bindViewHolder(holder, 1 - file);
        assertNull(image.getDrawable());
    }

    @Test
    public void deletingAFileFromTheMenuRemovesItAtTheServerAndFromTheList() throws Exception {
        loggedIn("alice", "alice-pass");
        String id = saveToDisk("old.pdf", 10);
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my file", () -> files.getSpaceFiles().size() == 1);
        // the file menu's delete entry, as the menu runs it
        new ConfirmDeleteFile(screen, SpaceType.Private, files.getSpaceFiles().get(0), files, true, null).invoke();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        await("the file gone from the list", () -> files.getSpaceFiles().isEmpty());
        assertEquals(0, DbService.getDaoSession().getSpaceFileDao().queryBuilder()
                .where(SpaceFileDao.Properties.ResourceID.eq(id)).list().size());
        String events = new String(new URL(serverUrl() + "/api/v1/netdisk/event/self?start=0&access_token=" + token()).openStream().readAllBytes());
        assertTrue(events, events.contains("\"event\":\"delete\""));
    }

    @Test
    public void aSavedFileShowsInItsOperationLog() throws Exception {
        loggedIn("alice", "alice-pass");
        String id = saveToDisk("plan.pdf", 10);
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my file", () -> files.getSpaceFiles().size() == 1);
        // saving to the phone reports the download as the menu's action does, then the log opens from the menu
        NetdiskService.INSTANCE.reportTrace(null, Operation.DOWNLOAD, id, null);
        idle(500);
        new OpenMonitorAction(screen, files.getSpaceFiles().get(0)).invoke();
        Intent intent = started(SpaceDetailOperationMonitorViewActivity.class);
        SpaceDetailOperationMonitorViewActivity log = Robolectric.buildActivity(SpaceDetailOperationMonitorViewActivity.class, intent).setup().get();
        RecyclerView records = log.findViewById(R.id.recyclerview);
        await("the download record", () -> records.getAdapter().getItemCount() == 1);
        records.measure(1080, 1920);
        records.layout(0, 0, 1080, 1920);
        TextView record = records.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.record);
        assertTrue(record.getText().toString(), record.getText().toString().contains(Operation.DOWNLOAD.getDesc()));
    }

    @Test
    public void editingTagsSavesThemAtTheServerAndInTheCache() throws Exception {
        loggedIn("alice", "alice-pass");
        String id = saveToDisk("budget.pdf", 10);
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my file", () -> files.getSpaceFiles().size() == 1);
        new OpenFileTagsAction(screen, files.getSpaceFiles().get(0)).invoke();
        Intent intent = started(FileTagsActivity.class);
        FileTagsActivity tags = Robolectric.buildActivity(FileTagsActivity.class, intent).setup().get();
        ViewGroup typed = tags.findViewById(R.id.flowLayout);
        ((EditText) typed.getChildAt(typed.getChildCount() - 1)).setText("finance");
        shadowOf(tags).clickMenuItem(R.id.complete);
        await("the tags in the cache", () -> {
            List<String> saved = DbService.getDaoSession().getSpaceFileDao().load(id).getTags();
            return saved != null && saved.equals(Collections.singletonList("finance"));
        });
        String events = new String(new URL(serverUrl() + "/api/v1/netdisk/event/self?start=0&access_token=" + token()).openStream().readAllBytes());
        assertTrue(events, events.contains("\"tag\":[\"finance\"]"));
    }

    @Test
    public void sendingAFileBehindASecurityWallTakesASixDigitPasswordThenPicksTheChat() throws Exception {
        loggedIn("alice", "alice-pass");
        java.io.File shared = new java.io.File(app.getCacheDir(), "secret.pdf");
        java.nio.file.Files.write(shared.toPath(), new byte[64]);
        // as the share-by-security-wall screen hands the shared file on
        ARouter.getInstance().build("/finonetdisk/spaceSendSettingActivity")
                .withParcelableArrayList("sharedDataItems", new java.util.ArrayList<>(Collections.singletonList(
                        new com.syvonix.finochat.repository.upload.SharedDataItem(android.net.Uri.fromFile(shared)))))
                .navigation(app);
        Intent intent = started(com.syvonix.finochat.netdisk.securityWall.SpaceSendSettingActivity.class);
        com.syvonix.finochat.netdisk.securityWall.SpaceSendSettingActivity screen = Robolectric.buildActivity(
                com.syvonix.finochat.netdisk.securityWall.SpaceSendSettingActivity.class, intent).setup().get();
        await("the wall's switches", () -> screen.findViewById(R.id.btnSecureWall) != null);
        ((android.widget.Checkable) screen.findViewById(R.id.btnSecureWall)).setChecked(true);
        ((EditText) screen.findViewById(R.id.etPassword)).setText("12345");
        click(screen.findViewById(R.id.send));
        assertEquals(app.getString(R.string.fino_net_disk_security_wall_6_password), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
        ((EditText) screen.findViewById(R.id.etPassword)).setText("123456");
        click(screen.findViewById(R.id.send));
        assertTrue(screen.isFinishing());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        com.syvonix.finochat.modules.room.select.chatselector.ChatSelectorConfig config = chooser.getParcelableExtra("EXTRA_CONFIG");
        com.syvonix.finochat.model.share.SharedFile file = (com.syvonix.finochat.model.share.SharedFile) config.getParams1();
        assertEquals("123456", file.getSecurityWall().getPassword());
        assertTrue(file.getSpaceFile().getContent(), file.getSpaceFile().getContent().contains("secret.pdf"));
    }

    @Test
    public void completingTheSecurityWallOfARoomsFileLeavesTheScreenStanding() throws Exception {
        loggedIn("alice", "alice-pass");
        saveToDisk("room.pdf", 10);
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my file", () -> files.getSpaceFiles().size() == 1);
        // a room's file has no wall editor: its complete item has nothing to save
        Class<com.syvonix.finochat.netdisk.detail.SpaceDetailSecurityWall> wallScreen = com.syvonix.finochat.netdisk.detail.SpaceDetailSecurityWall.class;
        com.syvonix.finochat.netdisk.detail.SpaceDetailSecurityWall wall = Robolectric.buildActivity(wallScreen, new Intent(app, wallScreen)
                .putExtra("ARG_SPACE_FILE", files.getSpaceFiles().get(0)).putExtra("ARG_SPACE_IS_GROUP", true)).setup().get();
        shadowOf(wall).clickMenuItem(R.id.complete);
        assertTrue(!wall.isFinishing());
    }

    @Test
    public void otherPartsReadMyPrivateFilesThroughTheDiskApi() throws Exception {
        loggedIn("alice", "alice-pass");
        String id = saveToDisk("keys.txt", 10);
        // as the security key screen (mine) asks for them
        List<?>[] got = new List<?>[1];
        ARouter.getInstance().navigation(com.syvonix.finochat.netdisk.api.NetDiskApi.class)
                .getPrivateFiles().subscribe(files -> got[0] = (List<?>) files);
        await("my private files", () -> got[0] != null && !got[0].isEmpty());
        assertEquals(id, ((com.syvonix.finochat.model.space.SpaceFile) got[0].get(0)).getNetdiskID());
    }

    @Test
    public void friendsArePickedPerRoomTagAndHandedBackByTag() throws Exception {
        loggedIn("alice", "alice-pass");
        org.gallarel.androidsdk.MXDataHandler data = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler();
        // bob is alice's friend: the server answers their direct chat, which the contact book holds
        String roomId = new com.google.gson.Gson().fromJson(send("POST", "/api/v1/fed/friendship/invite", data.getCredentials().accessToken,
                "{\"fcid\":\"@alice:localhost\",\"toFcid\":\"@bob:localhost\"}"), com.google.gson.JsonObject.class).get("roomId").getAsString();
        await("bob in the contact book", () -> DbService.getDaoSession().getFriendDao().load("@bob:localhost") != null);
        assertEquals(roomId, DbService.getDaoSession().getFriendDao().load("@bob:localhost").getRoomId());
        matrix("alice", "PUT", "/user/@alice:localhost/rooms/" + roomId + "/tags/fino@Clients", new com.google.gson.JsonObject());
        await("the room's tag at the app", () -> {
            org.gallarel.androidsdk.data.Room room = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler().getRoom(roomId, false);
            return room != null && room.getAccountData().getKeys().contains("fino@Clients");
        });
        // the manifest's tag picker (no screen of the first commit starts it)
        com.syvonix.finochat.netdisk.tagselector.TagsMiddleActivity tags = Robolectric.buildActivity(
                com.syvonix.finochat.netdisk.tagselector.TagsMiddleActivity.class).setup().get();
        RecyclerView rows = tags.findViewById(R.id.rvTags);
        await("the tag row", () -> rows.getAdapter().getItemCount() == 1);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        click(rows.findViewHolderForAdapterPosition(0).itemView);
        Intent intent = shadowOf(tags).getNextStartedActivityForResult().intent;
        com.syvonix.finochat.netdisk.tagselector.TagsSelectorActivity selector = Robolectric.buildActivity(
                com.syvonix.finochat.netdisk.tagselector.TagsSelectorActivity.class, intent).setup().get();
        RecyclerView friends = selector.findViewById(R.id.rvSelect);
        await("the tag's friend", () -> friends.getAdapter().getItemCount() == 1);
        click(selector.findViewById(R.id.rlSelectAll));
        click(selector.findViewById(R.id.btnConfirm));
        assertTrue(selector.isFinishing());
        shadowOf(tags).receiveResult(intent, android.app.Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        tags.onBackPressed();
        com.syvonix.finochat.netdisk.tagselector.SelectedTags picked = shadowOf(tags).getResultIntent().getParcelableExtra("EXTRA_RESULT_LIST_MODEL");
        assertEquals(Collections.singletonList("@bob:localhost"), picked.getTags().get("fino@Clients"));
    }

    /** A friend picked in a tag's list joins the avatar strip as a new avatar. */
    @Test
    public void aFriendPickedInATagJoinsTheAvatarStrip() throws Exception {
        com.syvonix.finochat.netdisk.tagselector.TagsSelectorActivity selector = tagSelector();
        RecyclerView friends = selector.findViewById(R.id.rvSelect);
        RecyclerView strip = selector.findViewById(R.id.rvSelectedChats);
        int[] shown = notifiedCount(strip.getAdapter());
        click(friends.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals(1, shown[0]);
    }

    /** Select-all tapped twice clears the picks and keeps every friend's row in the list. */
    @Test
    public void clearingAllPicksInATagKeepsTheFriendsRows() throws Exception {
        com.syvonix.finochat.netdisk.tagselector.TagsSelectorActivity selector = tagSelector();
        RecyclerView friends = selector.findViewById(R.id.rvSelect);
        click(selector.findViewById(R.id.rlSelectAll));
        int[] shown = notifiedCount(friends.getAdapter());
        click(selector.findViewById(R.id.rlSelectAll));
        assertEquals(0, ((RecyclerView) selector.findViewById(R.id.rvSelectedChats)).getAdapter().getItemCount());
        assertEquals(1, shown[0]);
    }

    /** The friend picker of a tag holding bob, opened as the tag list opens it. */
    private com.syvonix.finochat.netdisk.tagselector.TagsSelectorActivity tagSelector() throws Exception {
        loggedIn("alice", "alice-pass");
        java.util.ArrayList<com.syvonix.finochat.model.db.Friend> members = new java.util.ArrayList<>(Collections.singletonList(
                new com.syvonix.finochat.model.db.Friend("@bob:localhost", "!bob:localhost", "Bob", false)));
        Intent intent = new Intent(app, com.syvonix.finochat.netdisk.tagselector.TagsSelectorActivity.class)
                .putExtra("EXTRA_DATA", new com.syvonix.finochat.model.contact.Tag("fino@Clients", members))
                .putExtra("EXTRA_DATA_SELECTED", new java.util.ArrayList<String>());
        com.syvonix.finochat.netdisk.tagselector.TagsSelectorActivity selector = Robolectric.buildActivity(
                com.syvonix.finochat.netdisk.tagselector.TagsSelectorActivity.class, intent).setup().get();
        RecyclerView friends = selector.findViewById(R.id.rvSelect);
        await("bob's row", () -> friends.getAdapter().getItemCount() == 1);
        friends.measure(1080, 1920);
        friends.layout(0, 0, 1080, 1920);
        return selector;
    }

    /** The row count a list learns from the adapter's notifications, from now on. */
    private static int[] notifiedCount(RecyclerView.Adapter<?> adapter) {
        int[] shown = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                shown[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                shown[0] -= count;
            }
        });
        return shown;
    }

    @Test
    public void forwardingAFileToAGroupChatCopiesItThereAndSendsIt() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        saveToDisk("brief.pdf", 10);
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my file", () -> files.getSpaceFiles().size() == 1);
        // the file menu's forward entry, then the group chats picked for it
        new ForwardFileAction(files.getSpaceFiles().get(0), screen, SpaceType.Private).invoke();
        Intent intent = started(com.syvonix.finochat.netdisk.securityWall.SpaceForwardActivity.class);
        com.syvonix.finochat.netdisk.securityWall.SpaceForwardActivity forward = Robolectric.buildActivity(
                com.syvonix.finochat.netdisk.securityWall.SpaceForwardActivity.class, intent).setup().get();
        click(forward.findViewById(R.id.sendToGroup));
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(forward).getNextStartedActivityForResult();
        shadowOf(forward).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", new java.util.ArrayList<>(Collections.singletonList(roomId))));
        shadowOf(forward).clickMenuItem(R.id.complete);
        await("the copy in the room's disk", () -> {
            try {
                return new String(new URL(serverUrl() + "/api/v1/netdisk/list/room/" + roomId + "?access_token=" + token()).openStream().readAllBytes()).contains("brief.pdf");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        await("the file message in the room", () -> {
            try {
                return matrixRaw("bob", "GET", "/rooms/" + roomId + "/messages?dir=b&limit=20", null).contains("brief.pdf");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aFilePickedFromTheRoomsDiskClosesThePickerOnceSent() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        saveToDisk("brief.pdf", 10);
        uploads = Robolectric.setupService(FileUploadService.class);
        Intent bind = new Intent(app, FileUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FileUploadService.class), uploads.onBind(bind));
        // the room's net disk item, as the room's plus menu opens it
        android.os.Bundle args = new android.os.Bundle();
        args.putString("type", SpaceType.Private.name());
        args.putString("roomId", roomId);
        Class<com.syvonix.finochat.modules.common.FragmentContainerActivity> container = com.syvonix.finochat.modules.common.FragmentContainerActivity.class;
        com.syvonix.finochat.modules.common.FragmentContainerActivity picker = Robolectric.buildActivity(container, new Intent(app, container)
                .putExtra("fragment", "com.syvonix.finochat.netdisk.SelectFileSpaceFragment").putExtra("args", args)).setup().get();
        FileSpaceFragment disk = (FileSpaceFragment) picker.getSupportFragmentManager().getFragments().get(0);
        await("my file", () -> disk.filesAdapter.getSpaceFiles().size() == 1);
        RecyclerView list = disk.requireView().findViewById(R.id.rvFiles);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        org.robolectric.shadows.ShadowActivity.IntentForResult send = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(com.syvonix.finochat.netdisk.securityWall.SpaceSendActivity.class.getName(), send.intent.getComponent().getClassName());
        // the send screen reports the file sent
        shadowOf(picker).receiveResult(send.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aRoomsFilesReachedFromTheDiskScreenListBothMembersFiles() throws Exception {
        String roomId = groupRoom("bob", "carol");
        loggedIn("alice", "alice-pass");
        // bob sends a file into the room: its upload names the room
        String bob = send("POST", "/_matrix/client/r0/login", null, "{\"type\":\"m.login.password\",\"user\":\"bob\",\"password\":\"bob-pass\"}")
                .replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        send("POST", "/_matrix/media/r0/upload?filename=minutes.pdf&msgtype=m.file&room_id=" + roomId + "&access_token=" + bob, null, "%PDF-1.4 minutes");
        // alice forwards a file of her disk into the room
        saveToDisk("brief.pdf", 10);
        send("POST", "/api/v1/netdisk/multi-forward", token(), "{\"msgType\":\"m.file\",\"list\":[\"" + roomId
                + "\"],\"content\":\"{\\\"msgtype\\\":\\\"m.file\\\",\\\"body\\\":\\\"brief.pdf\\\",\\\"url\\\":\\\"mxc://localhost/none\\\"}\"}");
        await("the room with its three members", () -> {
            org.gallarel.androidsdk.data.Room room = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getDataHandler().getRoom(roomId, false);
            return room != null && room.getJoinedMembers().size() == 3;
        });
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter mine = files(screen);
        // her disk holds her file once (the room's copy is not hers)
        await("my file", () -> mine.getSpaceFiles().size() == 1);
        ((com.google.android.material.tabs.TabLayout) screen.findViewById(R.id.tl_file_space)).getTabAt(1).select();
        idle(100);
        RecyclerView rooms = screen.findViewById(R.id.rvGroups);
        // the seed's "General" and this "Team", by name
        await("the rooms", () -> rooms.getAdapter().getItemCount() == 2);
        rooms.measure(1080, 1920);
        rooms.layout(0, 0, 1080, 1920);
        View team = rooms.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Team", ((TextView) team.findViewById(R.id.tvTitle)).getText().toString());
        click(team);
        Class<com.syvonix.finochat.modules.common.FragmentContainerActivity> container = com.syvonix.finochat.modules.common.FragmentContainerActivity.class;
        SpaceFileAdapter files = ((FileSpaceFragment) Robolectric.buildActivity(container, started(container)).setup().get()
                .getSupportFragmentManager().getFragments().get(0)).filesAdapter;
        await("both members' files", () -> files.getSpaceFiles().size() == 2);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(ALICE, "@bob:localhost")), files.getSpaceFiles().stream()
                .map(com.syvonix.finochat.model.space.SpaceFile::getOwner).collect(java.util.stream.Collectors.toSet()));
    }

    @Test
    public void aTapOnMyFileShowsItsDetailAndATapOnThatPreviewsIt() throws Exception {
        loggedIn("alice", "alice-pass");
        saveToDisk("report.pdf", 2048);
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my file", () -> files.getSpaceFiles().size() == 1);
        RecyclerView list = screen.findViewById(R.id.rvFiles);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent intent = started(com.syvonix.finochat.netdisk.detail.SpaceDetailActivity.class);
        android.app.Activity detail = Robolectric.buildActivity(com.syvonix.finochat.netdisk.detail.SpaceDetailActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.title);
        assertEquals("report.pdf", title.getText().toString());
        assertEquals(FileFormatKt.formatFileSize(2048), ((TextView) detail.findViewById(R.id.size)).getText().toString());
        click((android.view.View) title.getParent().getParent());
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(preview), preview.getComponent().getClassName().endsWith("SecurityViewerActivity"));
    }

    @Test
    public void aTapOnMyKeptLocationOpensTheMapAtThatPlace() throws Exception {
        loggedIn("alice", "alice-pass");
        com.google.gson.JsonObject kept = new com.google.gson.JsonObject();
        kept.addProperty("msgtype", "m.location");
        kept.addProperty("content", "{\"msgtype\":\"m.location\",\"body\":\"Harbour\",\"geo_uri\":\"geo:31.2,121.5\","
                + "\"info\":{\"name\":\"Harbour office\",\"address\":\"1 Quay Road\",\"latitude\":31.2,\"longitude\":121.5}}");
        send("POST", "/api/v1/netdisk/favorite", token(), kept.toString());
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my location", () -> files.getSpaceFiles().size() == 1);
        RecyclerView list = screen.findViewById(R.id.rvFiles);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent intent = started(com.syvonix.finochatmessage.chat.ui.LocationActivity.class);
        assertEquals(31.2, intent.getDoubleExtra("latitude", 0), 0);
        assertEquals(121.5, intent.getDoubleExtra("longitude", 0), 0);
        android.app.Activity map = Robolectric.buildActivity(com.syvonix.finochatmessage.chat.ui.LocationActivity.class, intent).setup().get();
        assertEquals("Harbour office", ((TextView) map.findViewById(R.id.name)).getText().toString());
        assertEquals("1 Quay Road", ((TextView) map.findViewById(R.id.address)).getText().toString());
    }

    @Test
    public void favouritingAFileFromTheMenuSavesACopyInMyDisk() throws Exception {
        loggedIn("alice", "alice-pass");
        saveToDisk("memo.pdf", 10);
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my file", () -> files.getSpaceFiles().size() == 1);
        new FavoriteFileAction(screen, files.getSpaceFiles().get(0), SpaceType.Private, null, null).invoke();
        await("the copy at the server", () -> {
            try {
                return new String(new URL(serverUrl() + "/api/v1/netdisk/event/self?start=0&access_token=" + token()).openStream().readAllBytes())
                        .split("\"event\":\"insert\"", -1).length == 3;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void switchingOperationMonitoringOnSetsItAtTheServer() throws Exception {
        loggedIn("alice", "alice-pass");
        saveToDisk("ledger.pdf", 10);
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my file", () -> files.getSpaceFiles().size() == 1);
        String id = files.getSpaceFiles().get(0).getNetdiskID();
        // the manifest's monitoring screen (no screen of the first commit starts it)
        Intent intent = new Intent(app, com.syvonix.finochat.netdisk.detail.SpaceDetailOperationMonitorActivity.class)
                .putExtra("EXTRA_DATA_OBJ", files.getSpaceFiles().get(0));
        android.app.Activity monitor = Robolectric.buildActivity(com.syvonix.finochat.netdisk.detail.SpaceDetailOperationMonitorActivity.class, intent).setup().get();
        android.widget.CompoundButton traceable = monitor.findViewById(R.id.btnTraceable);
        await("the loaded state", traceable::isEnabled);
        traceable.setChecked(true);
        await("monitoring on at the server", () -> {
            try {
                return new String(new URL(serverUrl() + "/api/v1/netdisk/attributes/monitor/" + id + "?access_token=" + token()).openStream().readAllBytes())
                        .contains("\"traceable\":true");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void searchingMyFilesByAWordThenAFileTypeFindsTheMatchingFile() throws Exception {
        loggedIn("alice", "alice-pass");
        saveToDisk("report.pdf", 10);
        saveToDisk("plan.pdf", 10);
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my files", () -> files.getSpaceFiles().size() == 2);
        click(screen.findViewById(R.id.etSearch));
        FileSearchActivity search = Robolectric.buildActivity(FileSearchActivity.class, started(FileSearchActivity.class)).setup().get();
        // a typed word, then the file type's chip
        ((EditText) search.findViewById(R.id.edtSearch)).setText("report");
        RecyclerView filters = search.findViewById(R.id.rvFilters);
        filters.measure(1080, 1920);
        filters.layout(0, 0, 1080, 1920);
        click(filters.findViewHolderForAdapterPosition(0).itemView);
        SpaceFileAdapter found = (SpaceFileAdapter) ((RecyclerView) search.findViewById(R.id.rvSearchResult)).getAdapter();
        await("the match", () -> found.getSpaceFiles().size() == 1);
        assertTrue(found.getSpaceFiles().get(0).getContent().contains("\"body\":\"report.pdf\""));
    }

    @Test
    public void aFilePickedFromTheUploadMenuUploadsIntoMyDisk() throws Exception {
        loggedIn("alice", "alice-pass");
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File picked = new java.io.File(app.getCacheDir(), "offer.pdf");
        java.nio.file.Files.write(picked.toPath(), "%PDF-1.4 offer".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        shadowOf(screen).clickMenuItem(R.id.upload);
        pick((com.kennyc.bottomsheet.BottomSheet) org.robolectric.shadows.ShadowDialog.getLatestDialog(), app.getString(R.string.fc_upload_files_from_native));
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        shadowOf(screen).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        uploads.onStartCommand(awaitUploadStart(), 0, 1);
        await("the uploaded file in my list", () -> files.getSpaceFiles().size() == 1);
        String id = files.getSpaceFiles().get(0).getNetdiskID();
        assertTrue(files.getSpaceFiles().get(0).getContent().contains("\"body\":\"offer.pdf\""));
        assertEquals("%PDF-1.4 offer", new String(new URL(serverUrl() + "/api/v1/netdisk/download/" + id + "?access_token=" + token()).openStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void savingAFileToThePhoneFromItsMenuWritesItsBytesAndLogsTheDownload() throws Exception {
        loggedIn("alice", "alice-pass");
        String url = send("POST", "/_matrix/media/r0/upload", token(), "%PDF-1.4 plan").replaceAll(".*\"content_uri\":\"([^\"]+)\".*", "$1");
        String id = saveToDisk("plan.pdf", 13, url);
        FileSpaceActivity screen = openMyFiles();
        SpaceFileAdapter files = files(screen);
        await("my file", () -> files.getSpaceFiles().size() == 1);
        // the phone's Downloads collection: the first entry the media store hands out
        org.robolectric.shadows.ShadowContentResolver downloads = shadowOf(app.getContentResolver());
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        downloads.registerOutputStream(android.net.Uri.parse(android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), saved);
        RecyclerView list = screen.findViewById(R.id.rvFiles);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivMore));
        pick((com.kennyc.bottomsheet.BottomSheet) org.robolectric.shadows.ShadowDialog.getLatestDialog(), app.getString(R.string.fc_save_to_phone));
        await("the saved toast", () -> "保存成功".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals("plan.pdf", downloads.getInsertStatements().stream()
                .filter(insert -> android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI.equals(insert.getUri())).findFirst().get()
                .getContentValues().getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("%PDF-1.4 plan", saved.toString("UTF-8"));
        await("the download in the file's log", () -> {
            try {
                return new String(new URL(serverUrl() + "/api/v1/netdisk/trace/" + id + "?access_token=" + token()).openStream().readAllBytes()).contains("\"total\":1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void unsharingAFileFromMyPublicSpaceKeepsItInMyDisk() throws Exception {
        loggedIn("alice", "alice-pass");
        String id = saveToDisk("deck.pdf", 10);
        send("PUT", "/api/v1/netdisk/attributes/public/" + id, token(), "{\"public\":true}");
        // The host's part: the upload service the private tab binds runs, as on a device.
        uploads = Robolectric.setupService(FileUploadService.class);
        Intent bind = new Intent(app, FileUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FileUploadService.class), uploads.onBind(bind));
        // my public space, as the adviser space shows it
        com.syvonix.finochat.sdk.FinoChatClient.getInstance().chatUIManager().startAdviserZone(app, ALICE);
        android.app.Activity space = Robolectric.buildActivity(com.syvonix.finochat.finocontacts.contact.adviser.AdviserSpaceActivity.class,
                started(com.syvonix.finochat.finocontacts.contact.adviser.AdviserSpaceActivity.class)).setup().get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) space.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.file);
        idle(100);
        androidx.viewpager.widget.ViewPager tabs = space.findViewById(R.id.vp_file_space);
        tabs.setCurrentItem(1);
        idle(100);
        FileSpaceFragment open = (FileSpaceFragment) tabs.getAdapter().instantiateItem(tabs, 1);
        await("my public file", () -> open.filesAdapter.getSpaceFiles().size() == 1);
        RecyclerView list = open.requireView().findViewById(R.id.rvFiles);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivMore));
        pick((com.kennyc.bottomsheet.BottomSheet) org.robolectric.shadows.ShadowDialog.getLatestDialog(), app.getString(R.string.delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        await("the file gone from my public space", () -> open.filesAdapter.getSpaceFiles().isEmpty());
        // still in my disk, no longer public
        assertEquals("{\"public\":false}", new String(new URL(serverUrl() + "/api/v1/netdisk/attributes/public/" + id + "?access_token=" + token()).openStream().readAllBytes()));
    }

    /** Taps a bottom sheet's entry by its title. */
    private static void pick(com.kennyc.bottomsheet.BottomSheet sheet, String title) {
        android.widget.AbsListView entries = find(sheet.getWindow().getDecorView(), android.widget.AbsListView.class);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (title.contentEquals(((android.view.MenuItem) entries.getAdapter().getItem(i)).getTitle())) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, entries.getAdapter().getItemId(i));
            }
        }
        idle(100);
    }
}
