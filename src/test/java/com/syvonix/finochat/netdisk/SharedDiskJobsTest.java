package com.syvonix.finochat.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;
import com.kennyc.bottomsheet.BottomSheet;
import com.google.gson.JsonObject;
import com.syvonix.finochat.netdisk.shareddisk.SharedDetailActivity;
import com.syvonix.finochat.netdisk.shareddisk.SharedDiskActivity;
import com.syvonix.finochat.netdisk.shareddisk.SharedDiskFileAdapter;
import com.syvonix.finochat.netdisk.shareddisk.SharedDiskFragment;
import com.syvonix.finochat.netdisk.shareddisk.SharedDiskSearchFragment;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The company's shared disk through the running app: /finonetdisk/sharedDisk and its detail at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SharedDiskJobsTest extends AppStart {

    /** Uploads bytes as the shared disk's uploader does: to the media repository with the file's group and type. */
    private void upload(String name, String group, String groupName, String type) throws Exception {
        upload(name, group, groupName, type, "m.file", "application/pdf");
    }

    private void upload(String name, String group, String groupName, String type, String msgtype, String mime) throws Exception {
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + "/_matrix/media/r0/upload?access_token=" + token
                + "&filename=" + name + "&fileName=" + name + "&msgtype=" + msgtype + "&group=" + group
                + "&groupName=" + URLEncoder.encode(groupName, "UTF-8") + "&netdiskType=" + type).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", mime);
        try (OutputStream out = c.getOutputStream()) {
            out.write("%PDF-1.4 plan".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The disk as a room's function menu opens it. */
    private SharedDiskActivity openSharedDisk(String roomId) {
        ARouter.getInstance().build("/finonetdisk/sharedDisk")
                .withBoolean("sharedDiskPermission", true)
                .withBoolean("hasCustomer", false)
                .withString("roomId", roomId)
                .navigation(app);
        return Robolectric.buildActivity(SharedDiskActivity.class, started(SharedDiskActivity.class)).setup().get();
    }

    /** The list of the pager's page on show, once the page is there. */
    private static SharedDiskFileAdapter shownFiles(SharedDiskActivity screen) {
        await("the groups' pages", () -> ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter().getCount() == 3);
        await("the first page", () -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        Fragment page = screen.getSupportFragmentManager().getFragments().get(0);
        return ((SharedDiskFragment) page).fileAdapter;
    }

    /** The disk's file list, laid out so that its rows are there to tap. */
    private static RecyclerView laidOutList(SharedDiskActivity screen) {
        RecyclerView list = screen.findViewById(R.id.rv_file);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void aTapOnASharedFileWithARoomSendsItThere() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        upload("plan.pdf", "g1", "Products", "2");
        SharedDiskActivity screen = openSharedDisk(roomId);
        SharedDiskFileAdapter files = shownFiles(screen);
        await("the uploaded file in the whole disk", () -> files.getItemCount() == 1);
        RecyclerView list = laidOutList(screen);
        assertEquals("plan", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
        String netdiskId = files.getFiles().get(0).getNetdiskId();
        click(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(screen.isFinishing());
        await("the file message in the room", () -> {
            try {
                for (JsonElement e : matrix("bob", "GET", "/rooms/" + roomId + "/messages?dir=b&limit=20", null).getAsJsonArray("chunk")) {
                    JsonObject content = e.getAsJsonObject().getAsJsonObject("content");
                    if (content != null && "plan.pdf".equals(content.has("body") ? content.get("body").getAsString() : null)) {
                        return netdiskId.equals(content.get("url").getAsString());
                    }
                }
                return false;
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
        });
    }

    @Test
    public void aTapWithoutARoomOpensTheDetailWithTheFilesGroupAndType() throws Exception {
        loggedIn("alice", "alice-pass");
        upload("notes.pdf", "g2", "Research", "1");
        SharedDiskActivity screen = openSharedDisk("");
        SharedDiskFileAdapter files = shownFiles(screen);
        await("the file", () -> files.getItemCount() == 1);
        String id = files.getFiles().get(0).getNetdiskId();
        // a tap without a room opens the detail
        RecyclerView list = laidOutList(screen);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent intent = started(SharedDetailActivity.class);
        assertEquals(id, intent.getStringExtra("EXTRA_NETDISK_ID"));
        SharedDetailActivity detail = Robolectric.buildActivity(SharedDetailActivity.class, intent).setup().get();
        TextView group = detail.findViewById(R.id.tv_group);
        await("the detail", () -> "Research".contentEquals(group.getText()));
        assertEquals("内部", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
    }

    @Test
    public void searchingTheSharedDiskFindsFilesByName() throws Exception {
        loggedIn("alice", "alice-pass");
        upload("budget.pdf", "g1", "Products", "2");
        upload("minutes.pdf", "g2", "Research", "2");
        SharedDiskActivity screen = openSharedDisk("");
        SharedDiskFileAdapter files = shownFiles(screen);
        await("both files", () -> files.getItemCount() == 2);
        click(screen.findViewById(R.id.ll_search));
        SharedDiskSearchFragment search = (SharedDiskSearchFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(SharedDiskSearchFragment.class.getSimpleName());
        ((EditText) search.requireView().findViewById(R.id.et_search)).setText("minu");
        idle(500);
        RecyclerView found = search.requireView().findViewById(R.id.rv_file_searched);
        await("the match", () -> found.getAdapter().getItemCount() == 1);
        assertEquals("minutes.pdf", ((SharedDiskFileAdapter) found.getAdapter()).files.get(0).getFileName());
    }

    @Test
    public void deletingASharedFileFromItsMenuRemovesItAtTheServer() throws Exception {
        loggedIn("alice", "alice-pass");
        upload("old.pdf", "g1", "Products", "2");
        SharedDiskActivity screen = openSharedDisk("");
        SharedDiskFileAdapter files = shownFiles(screen);
        await("the file", () -> files.getItemCount() == 1);
        RecyclerView list = laidOutList(screen);
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_share_more));
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        AbsListView entries = find(sheet.getWindow().getDecorView(), AbsListView.class);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (app.getString(R.string.delete).contentEquals(((MenuItem) entries.getAdapter().getItem(i)).getTitle())) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, entries.getAdapter().getItemId(i));
            }
        }
        idle(100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        Button delete = confirm instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE);
        click(delete);
        assertEquals(0, files.getItemCount());
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        await("the file gone at the server", () -> {
            try {
                return new String(new URL(serverUrl() + "/api/v1/swan/manager/netdisk/file?group=&access_token=" + token)
                        .openStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"total\":0");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void leavingTheSharedDiskDropsItsUploadCountListener() throws Exception {
        loggedIn("alice", "alice-pass");
        java.lang.reflect.Field field = com.syvonix.finochat.netdisk.shareddisk.upload.UploadTaskCounter.class.getDeclaredField("listeners");
        field.setAccessible(true);
        java.util.List<?> listeners = (java.util.List<?>) field.get(null);
        int before = listeners.size();
        ARouter.getInstance().build("/finonetdisk/sharedDisk").withBoolean("sharedDiskPermission", true).navigation(app);
        Robolectric.buildActivity(SharedDiskActivity.class, started(SharedDiskActivity.class)).setup().pause().stop().destroy();
        assertEquals(before, listeners.size());
    }

    @Test
    public void filesChosenForAGroupAndTypeUploadThroughTheUploaderIntoThatGroup() throws Exception {
        loggedIn("alice", "alice-pass");
        java.io.File chosen = new java.io.File(app.getCacheDir(), "offer.pdf");
        java.nio.file.Files.write(chosen.toPath(), "%PDF-1.4 offer".getBytes(StandardCharsets.UTF_8));
        // The host's part: the upload service the list binds runs, as on a device.
        com.syvonix.finochat.netdisk.shareddisk.upload.ShareFileUploadService uploads =
                Robolectric.setupService(com.syvonix.finochat.netdisk.shareddisk.upload.ShareFileUploadService.class);
        Intent bind = new Intent(app, com.syvonix.finochat.netdisk.shareddisk.upload.ShareFileUploadService.class);
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(app, com.syvonix.finochat.netdisk.shareddisk.upload.ShareFileUploadService.class), uploads.onBind(bind));
        // as the upload screen hands the chosen files on, with the group and the type picked there
        java.util.ArrayList<com.syvonix.finochat.model.space.SharedDiskGroup> groups = new java.util.ArrayList<>(java.util.Arrays.asList(
                new com.syvonix.finochat.model.space.SharedDiskGroup("g1", "Products"), new com.syvonix.finochat.model.space.SharedDiskGroup("g2", "Research")));
        Intent intent = new Intent(app, com.syvonix.finochat.netdisk.shareddisk.UploadListActivity.class)
                .putExtra("EXTRA_FILE_GROUPS", groups)
                .putExtra("EXTRA_FILE_TYPE", new com.syvonix.finochat.model.space.NetDiskType(0, app.getString(R.string.net_inner), "1"))
                .putExtra("EXTRA_FILE_GROUP", groups.get(1))
                .putExtra("EXTRA_FILES", new java.util.ArrayList<>(java.util.Collections.singletonList(
                        new com.syvonix.finochat.repository.upload.SharedDataItem(android.net.Uri.fromFile(chosen)))));
        android.app.Activity list = Robolectric.buildActivity(com.syvonix.finochat.netdisk.shareddisk.UploadListActivity.class, intent).setup().get();
        uploads.onStartCommand(awaitUploadStart(), 0, 1);
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        await("the file in its group at the server", () -> {
            try {
                String body = new String(new URL(serverUrl() + "/api/v1/swan/manager/netdisk/file?group=g2&netdiskType=1&access_token=" + token)
                        .openStream().readAllBytes(), StandardCharsets.UTF_8);
                return body.contains("\"fileName\":\"offer.pdf\"") && body.contains("\"size\":14");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aRecreatedUploadListDoesNotQueueItsFilesAgain() throws Exception {
        loggedIn("alice", "alice-pass");
        Intent bind = new Intent(app, com.syvonix.finochat.netdisk.shareddisk.upload.ShareFileUploadService.class);
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(com.syvonix.finochat.netdisk.shareddisk.upload.ShareFileUploadService.class).onBind(bind));
        Intent intent = new Intent(app, com.syvonix.finochat.netdisk.shareddisk.UploadListActivity.class)
                .putExtra("EXTRA_FILE_TYPE", new com.syvonix.finochat.model.space.NetDiskType(0, app.getString(R.string.net_inner), "1"))
                .putExtra("EXTRA_FILE_GROUP", new com.syvonix.finochat.model.space.SharedDiskGroup("g1", "Products"))
                .putExtra("EXTRA_FILES", new java.util.ArrayList<>(java.util.Collections.singletonList(
                        new com.syvonix.finochat.repository.upload.SharedDataItem(android.net.Uri.fromFile(new java.io.File(app.getCacheDir(), "offer.pdf"))))));
        org.robolectric.android.controller.ActivityController<?> list =
                Robolectric.buildActivity(com.syvonix.finochat.netdisk.shareddisk.UploadListActivity.class, intent).setup();
        awaitUploadStart();
        list.recreate();
        idle(100);
        // the first hand-over was taken above; the rotated screen hands the files over no more
        assertEquals(0, org.robolectric.Shadows.shadowOf(app).getAllStartedServices().stream()
                .filter(started -> "action.start.by.shared.data".equals(started.getAction())).count());
    }

    @Test
    public void leavingTheUploadListUnbindsTheUploadService() throws Exception {
        loggedIn("alice", "alice-pass");
        Intent bind = new Intent(app, com.syvonix.finochat.netdisk.shareddisk.upload.ShareFileUploadService.class);
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(com.syvonix.finochat.netdisk.shareddisk.upload.ShareFileUploadService.class).onBind(bind));
        org.robolectric.Shadows.shadowOf(openSharedDisk("")).clickMenuItem(R.id.menu_upload_task);
        Robolectric.buildActivity(com.syvonix.finochat.netdisk.shareddisk.UploadListActivity.class,
                started(com.syvonix.finochat.netdisk.shareddisk.UploadListActivity.class)).setup().pause().stop().destroy();
        assertEquals(1, org.robolectric.Shadows.shadowOf(app).getUnboundServiceConnections().size());
    }

    /** The detail of the only shared file, opened by a tap as the disk opens it. */
    private SharedDetailActivity openDetail() {
        SharedDiskActivity screen = openSharedDisk("");
        SharedDiskFileAdapter files = shownFiles(screen);
        await("the file", () -> files.getItemCount() == 1);
        RecyclerView list = laidOutList(screen);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        SharedDetailActivity detail = Robolectric.buildActivity(SharedDetailActivity.class, started(SharedDetailActivity.class)).setup().get();
        await("the detail", () -> ((TextView) detail.findViewById(R.id.tv_group)).length() > 0);
        return detail;
    }

    /** Taps the entry of the detail's "more" menu with the given title. */
    private void more(SharedDetailActivity detail, String title) {
        org.robolectric.Shadows.shadowOf(detail).clickMenuItem(R.id.menu_more);
        AbsListView entries = find(((BottomSheet) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), AbsListView.class);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (title.contentEquals(((MenuItem) entries.getAdapter().getItem(i)).getTitle())) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, entries.getAdapter().getItemId(i));
            }
        }
        idle(100);
    }

    @Test
    public void publishingAnOuterPictureFromItsDetailOpensTheAdviserZonesNewTweetWithIt() throws Exception {
        loggedIn("alice", "alice-pass");
        upload("photo.png", "g1", "Products", "2", "m.image", "image/png");
        SharedDetailActivity detail = openDetail();
        Button publish = detail.findViewById(R.id.bt_publish_view);
        await("the publish button", () -> publish.getVisibility() == View.VISIBLE);
        click(publish);
        Intent applet = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("/appid/adviser_zone", applet.getData().getPath());
        assertEquals("/pages/tweet/tweet-create", applet.getData().getQueryParameter("path"));
        String query = applet.getData().getQueryParameter("query");
        assertTrue(query, query.startsWith("fcid=@alice:localhost&fileContent=") && query.contains("\"url\":\"sd"));
    }

    @Test
    public void forwardingASharedFileFromItsDetailHandsTheForwardScreenItsDiskId() throws Exception {
        loggedIn("alice", "alice-pass");
        upload("plan.pdf", "g1", "Products", "2");
        SharedDetailActivity detail = openDetail();
        more(detail, app.getString(R.string.forward));
        Intent forward = started(com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity.class);
        com.syvonix.finochat.model.forward.ForwardContent content = forward.getParcelableExtra("FORWARD_KEY_BASE_MODEL");
        com.google.gson.JsonObject message = com.google.gson.JsonParser.parseString(content.getContent()).getAsJsonObject();
        assertEquals("plan.pdf", message.get("body").getAsString());
        assertTrue(message.get("url").getAsString().startsWith("sd"));
    }

    @Test
    public void savingASharedFileFromItsDetailWritesItIntoDownloads() throws Exception {
        loggedIn("alice", "alice-pass");
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        upload("plan.pdf", "g1", "Products", "2");
        SharedDetailActivity detail = openDetail();
        more(detail, app.getString(R.string.fc_save_to_phone));
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), "plan.pdf");
        await("the saved file", () -> {
            try {
                return saved.exists() && "%PDF-1.4 plan".equals(new String(java.nio.file.Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
