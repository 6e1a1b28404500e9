package com.syvonix.finochat.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvonix.finochat.netdisk.shareddisk.SharedDetailActivity;
import com.syvonix.finochat.netdisk.shareddisk.SharedDiskActivity;
import com.syvonix.finochat.netdisk.shareddisk.SharedDiskFileAdapter;
import com.syvonix.finochat.netdisk.shareddisk.SharedDiskFragment;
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

/** The company's shared disk through the running app: /finonetdisk/sharedDisk and its detail at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SharedDiskJobsTest extends AppStart {

    /** Uploads bytes as the shared disk's uploader does: to the media repository with the file's group and type. */
    private void upload(String name, String group, String groupName, String type) throws Exception {
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + "/_matrix/media/r0/upload?access_token=" + token
                + "&filename=" + name + "&fileName=" + name + "&msgtype=m.file&group=" + group
                + "&groupName=" + URLEncoder.encode(groupName, "UTF-8") + "&netdiskType=" + type).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/pdf");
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

    @Test
    public void aTapOnASharedFileWithARoomSendsItThere() throws Exception {
        loggedIn("alice", "alice-pass");
        String roomId = groupRoom("bob");
        upload("plan.pdf", "g1", "Products", "2");
        SharedDiskActivity screen = openSharedDisk(roomId);
        SharedDiskFileAdapter files = shownFiles(screen);
        await("the uploaded file in the whole disk", () -> files.getItemCount() == 1);
        RecyclerView list = screen.findViewById(R.id.rv_file);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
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
        RecyclerView list = screen.findViewById(R.id.rv_file);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        click(list.findViewHolderForAdapterPosition(0).itemView);
        Intent intent = started(SharedDetailActivity.class);
        assertEquals(id, intent.getStringExtra("EXTRA_NETDISK_ID"));
        SharedDetailActivity detail = Robolectric.buildActivity(SharedDetailActivity.class, intent).setup().get();
        TextView group = detail.findViewById(R.id.tv_group);
        await("the detail", () -> "Research".contentEquals(group.getText()));
        assertEquals("内部", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
    }
}
