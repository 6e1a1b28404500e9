package com.syvonix.finochat.modules.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvonix.finochat.netdisk.PrivateFileSpaceFragment;
import com.syvonix.finochat.repository.upload.FileUploadService;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder;
import com.syvonix.finochatmessage.chat.ui.MessageListFragment;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import org.gallarel.androidsdk.adapters.MessageRow;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Shared screens other parts open: the fragment container, a voice message's text, the page's WeChat share. */
public class CommonScreensJobsTest extends AppStart {

    /** The chat UI opens the private disk in the fragment container, by its route, with the given title. */
    @Test
    public void theFragmentContainerHoldsTheRoutedFragment() throws Exception {
        loggedIn("alice", "alice-pass");
        // The host's part: the upload service the disk binds runs, as on a device.
        FileUploadService uploads = Robolectric.setupService(FileUploadService.class);
        Intent bind = new Intent(app, FileUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FileUploadService.class), uploads.onBind(bind));
        FinoChatClient.getInstance().chatUIManager().startPrivateNetDisk(app, "My files");
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class,
                started(FragmentContainerActivity.class)).setup().get();
        assertEquals("My files", screen.getTitle().toString());
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("/finonetdisk/privateFileSpaceFragment") instanceof PrivateFileSpaceFragment);
    }

    /** A voice message of bob's in a room of alice's, opened in alice's app: its row's holder. */
    private CommonInfoViewHolder voiceMessage(String words) throws Exception {
        String roomId = groupRoom("bob");
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "m.audio");
        content.addProperty("body", "voice.amr");
        // The stand-in's recogniser reads a recording stored as text as its words.
        content.addProperty("url", upload("bob", words));
        JsonObject info = new JsonObject();
        info.addProperty("mimetype", "audio/amr");
        info.addProperty("duration", 2000);
        content.add("info", info);
        matrix("bob", "PUT", "/rooms/" + roomId + "/send/m.room.message/v" + System.nanoTime(), content);

        loggedIn("alice", "alice-pass");
        await("alice's room", () -> ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getDataHandler().getRoom(roomId, false) != null);
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(app);
        roomScreen = Robolectric.buildActivity(RoomActivity.class, started(RoomActivity.class)).setup();
        list = roomScreen.get().messageListFragment();
        MessageRow[] voice = new MessageRow[1];
        await("the voice message", () -> {
            for (MessageRow row : list.getMessageAdapter().getRows()) {
                JsonObject c = row.getEvent().getContentAsJsonObject();
                if (c != null && c.has("msgtype") && "m.audio".equals(c.get("msgtype").getAsString())) voice[0] = row;
            }
            return voice[0] != null;
        });
        int position = list.getMessageAdapter().indexOfRow(voice[0]);
        list.getMessageListView().scrollToPosition(position);
        idle(100);
        CommonInfoViewHolder holder = (CommonInfoViewHolder) list.getMessageListView().findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder;
    }

    private MessageListFragment list;
    private org.robolectric.android.controller.ActivityController<RoomActivity> roomScreen;

    /** A voice message's menu turns it into text at the server and shows the text under it. */
    @Test
    public void aVoiceMessageIsTurnedIntoText() throws Exception {
        CommonInfoViewHolder holder = voiceMessage("see you at the station");
        assertTrue(holder.itemView.findViewById(R.id.msg_body).performLongClick());
        idle(100);
        android.view.MenuItem toText = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.audio_to_text);
        assertTrue(toText.isVisible());
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(toText);
        TextView text = holder.itemView.findViewById(R.id.tv_converted_content);
        await("the text", () -> text.getVisibility() == View.VISIBLE && "see you at the station".equals(text.getText().toString()));
    }

    /** A tap on a voice message downloads it and plays it. */
    @Test
    public void aTappedVoiceMessageIsDownloadedAndPlayed() throws Exception {
        // The device's player knows the recording's length.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        CommonInfoViewHolder holder = voiceMessage("hello");
        click(holder.itemView.findViewById(R.id.msg_body));
        // A single tap acts once no second tap has come (300 ms).
        idle(400);
        await("the voice playing", () -> list.getMessageAdapter().getAudioPlayService().isPlaying());
        // Leaving the room stops it.
        roomScreen.pause().stop().destroy();
        assertTrue(!list.getMessageAdapter().getAudioPlayService().isPlaying());
    }

    /** The page's "more" sheet shares it to WeChat; with no WeChat on the device the user is told. */
    @Test
    public void sharingAPageToWeChatWithoutWeChatSaysSo() throws Exception {
        loggedIn("alice", "alice-pass");
        ServiceFactory.getInstance().getOptions().finoWebView.isUrlPreview = false;
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WebViewActivity.start(caller, serverUrl() + "/page.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        shadowOf(activity).clickMenuItem(com.syvonix.finochat.sdkcommon.R.id.more);
        GridView sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        int wechat = -1;
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) sheet.getAdapter().getItem(i)).getItemId() == 5) wechat = i;
        }
        assertTrue("no WeChat entry", wechat >= 0);
        sheet.performItemClick(null, wechat, wechat);
        idle(10);
        assertEquals(app.getString(com.syvonix.finowechatshare.R.string.fino_share_wechat_not_installed), ShadowToast.getTextOfLatestToast());
    }

    /** Uploads a recording of the user's as text; answers its mxc URI. */
    private String upload(String user, String words) throws Exception {
        String token = new Gson().fromJson(send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}"), JsonObject.class)
                .get("access_token").getAsString();
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + "/_matrix/media/r0/upload?filename=voice.amr").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "text/plain");
        try (OutputStream out = c.getOutputStream()) {
            out.write(words.getBytes(StandardCharsets.UTF_8));
        }
        return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class)
                .get("content_uri").getAsString();
    }
}
