package com.syvonix.finochatmessage.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvonix.finoapplet.view.AppletsActivity;
import com.syvonix.finochat.repository.stock.StockManager;
import com.syvonix.finochat.sdk.IPluginManager;
import com.syvonix.finochat.utils.SensitiveWordUtils;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;
import com.syvonix.finochatmessage.detail.view.RoomMembersActivity;
import com.syvonix.finocustomerservice.orders.transorder.TurnOrderActivity;
import com.syvonix.finowork.task.TaskCreateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room input's jobs (RoomActivity) and its "+" menu: typing, mentions, media and voice, stocks, funds, commands, bots, knowledge answers, sensitive words, the input's lock. */
@RunWith(RobolectricTestRunner.class)
public class SendJobsTest extends RoomJobs {
    private static final Gson GSON = new Gson();

    @After
    public void handBackFeatures() {
        if (app != null) licence().handFeatureForTest(null);
    }

    /** Typing in a group room (group typing is on by default) tells the server alice is typing; clearing the text stops it. */
    @Test
    public void typingIsReportedAndStopsWhenTheTextIsCleared() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        RoomActivity room = openRoom(roomId).get();
        EditText input = room.findViewById(R.id.et_chat);
        input.setText("hel");
        await("alice typing at the server", () -> typing(roomId).contains("@alice:localhost"));
        input.setText("");
        await("alice no longer typing", () -> !typing(roomId).contains("@alice:localhost"));
    }

    /** "@" offers all members and "#" the channels alice is in; the picked ones go out as the text's signals. */
    @Test
    public void atAllAndAChannelGoOutAsSignals() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", "News");
        JsonObject create = new JsonObject();
        create.addProperty("isChannel", true);
        body.add("creation_content", create);
        JsonArray invite = new JsonArray();
        invite.add("@alice:localhost");
        body.add("invite", invite);
        String channel = matrix("bob", "POST", "/createRoom", body).get("room_id").getAsString();
        matrix("alice", "POST", "/rooms/" + channel + "/join", new JsonObject());
        String roomId = groupRoom("bob");
        RoomActivity room = openRoom(roomId).get();
        await("the channel at alice's", () -> ServiceFactory.getInstance().getSessionManager().getCurrentSession()
                .getDataHandler().getRoom(channel, false) != null);
        EditText input = room.findViewById(R.id.et_chat);
        input.append("@");
        click(promptRow(room, room.getString(R.string.at_all)));
        input.append("see #");
        click(promptRow(room, "# News"));
        assertEquals("@" + room.getString(R.string.at_all) + " see #News ", input.getText().toString());
        click(room.findViewById(R.id.btn_send));
        JsonObject[] sent = new JsonObject[1];
        // A text that mentions goes out as an alert.
        await("the alert at the server", () -> (sent[0] = lastMessage(roomId, "m.alert")) != null);
        assertEquals("@" + room.getString(R.string.at_all) + " see #News ", sent[0].get("body").getAsString());
        String signals = sent[0].getAsJsonArray("signals").toString();
        assertTrue(signals, signals.contains("\"@all\"") && signals.contains(channel));
    }

    /** In a dispatch room, the "+" menu's "*" and a name offer the matching funds; the picked one goes out as a buy invitation (an applet card). */
    @Test
    public void aPickedFundGoesOutAsABuyInvitation() throws Exception {
        // The applet the app hosting the SDK shares products with.
        String roomId = dispatchRoomWithAvatar("{\"im\":{\"shareType\":\"SWAN_IM\",\"name\":\"Funds\",\"miniProgramId\":\"wx-funds\",\"path\":\"pages/fund\"}}");
        ServiceFactory.getInstance().getOptions().appConfig.roomMenu.fund = true;
        RoomActivity room = openRoom(roomId).get();
        tapPlusMenu(room, room.getString(R.string.fund));
        EditText input = room.findViewById(R.id.et_chat);
        assertEquals("*", input.getText().toString());
        input.append("steady");
        click(promptRow(room, "110001 Steady Bond Fund").findViewById(R.id.text));
        assertEquals("", input.getText().toString());
        JsonObject[] sent = new JsonObject[1];
        await("the invitation at the server", () -> (sent[0] = lastMessage(roomId, "fc.applet")) != null);
        assertEquals("F001", sent[0].get("body").getAsString());
        assertTrue(sent[0].toString(), sent[0].toString().contains("wx-funds") && sent[0].toString().contains("mxc://"));
    }

    /** In a dispatch room the "+" menu's customer-service items reach theirs: the order's transfer, product recommendation and the evaluation request. */
    @Test
    public void theDispatchRoomsItemsReachTheirTargets() throws Exception {
        String roomId = groupRoom("bob");
        JsonObject topic = new JsonObject();
        topic.addProperty("topic", "{\"custService\":{\"type\":\"dispatch\",\"orderId\":\"SO7\",\"staffId\":\"@alice:localhost\",\"retailId\":\"@bob:localhost\"}}");
        matrix("alice", "PUT", "/rooms/" + roomId + "/state/m.room.topic", topic);
        loggedIn("alice", "alice-pass");
        ServiceFactory.getInstance().getOptions().appConfig.roomMenu.productRecommend = true;
        RoomActivity room = openRoom(roomId).get();
        Intent transfer = plusMenuItem(room, R.string.trans_order, 10);
        assertEquals(TurnOrderActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("SO7", transfer.getStringExtra("orderId"));
        Intent products = plusMenuItem(room, R.string.products_recommend, 12);
        assertTrue(products.getStringExtra("EXTRA_URL"), products.getStringExtra("EXTRA_URL").contains("/webapps/pages/products?login=false"));
        tapPlusMenu(room, room.getString(R.string.reques_evaluate));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** A dispatch room of alice's with bob, alice given an avatar (which the cards show) and logged in, the app started with the given share applets. */
    private String dispatchRoomWithAvatar(String shareAppletParams) throws Exception {
        String roomId = groupRoom("bob");
        dispatchRoom(roomId);
        JsonObject avatar = new JsonObject();
        avatar.addProperty("avatar_url", uploadPng("alice"));
        matrix("alice", "PUT", "/profile/@alice:localhost/avatar_url", avatar);
        loggedIn("alice", "alice-pass", "shareAppletParams", shareAppletParams);
        return roomId;
    }

    /** Uploads a small picture as the user; answers its mxc URI. */
    private String uploadPng(String user) throws Exception {
        String token = token(user);
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl() + "/_matrix/media/r0/upload?filename=me.png").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "image/png");
        try (OutputStream out = c.getOutputStream()) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return GSON.fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class)
                .get("content_uri").getAsString();
    }

    /** In a dispatch room, with sensitive words on, a sensitive word goes out masked and the original text aside. */
    @Test
    public void aSensitiveWordIsMaskedInADispatchRoom() throws Exception {
        String roomId = groupRoom("bob");
        dispatchRoom(roomId);
        loggedIn("alice", "alice-pass");
        licensed(feature -> feature.setSwan(true));
        ServiceFactory.getInstance().getOptions().swan.sensitiveWords = true;
        try {
            RoomActivity room = openRoom(roomId).get();
            await("the sensitive words", () -> SensitiveWordUtils.hasSensitiveWord("a guaranteed return"));
            EditText input = room.findViewById(R.id.et_chat);
            input.setText("a guaranteed return for you");
            click(room.findViewById(R.id.btn_send));
            JsonObject[] sent = new JsonObject[1];
            await("the text at the server", () -> (sent[0] = lastMessage(roomId, "m.text")) != null);
            assertEquals("a **** for you", sent[0].get("body").getAsString());
            assertTrue(sent[0].toString(), sent[0].toString().contains("\"sensitiveOriginalText\":\"a guaranteed return for you\""));
        } finally {
            java.lang.reflect.Field words = SensitiveWordUtils.class.getDeclaredField("words");
            words.setAccessible(true);
            words.set(null, Collections.emptyList());
        }
    }

    /**
     * A video picked in the album goes up to the media repository and into the room. Robolectric's
     * MediaMetadataRetriever draws no frame, so there is no thumbnail, and the app sends the video as a file.
     */
    @Test
    public void aPickedVideoIsSentAsAVideo() throws Exception {
        String roomId = groupRoom("bob");
        RoomActivity room = openRoom(roomId).get();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent picker = plusMenuItem(room, R.string.album, 3);
        File video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[2048]);
        }
        shadowOf(room).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        JsonObject[] sent = new JsonObject[1];
        await("the video at the server", () -> (sent[0] = lastMessage(roomId, "m.file")) != null);
        assertTrue(sent[0].get("url").getAsString().startsWith("mxc://"));
        assertEquals("video/mp4", sent[0].getAsJsonObject("info").get("mimetype").getAsString());
    }

    /** With the stock plugin licensed, a typed "$" and code offer the market's stocks; the picked one goes out as a stock card. */
    @Test
    public void aPickedStockGoesOutAsAStockCard() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        licensed(feature -> feature.setKeyboardStockPlugin(true));
        RoomActivity room = openRoom(roomId).get();
        EditText input = room.findViewById(R.id.et_chat);
        // A bare "$" loads the market's stocks; then the typed code is looked up among them.
        input.setText("look at $");
        await("the market's stocks", () -> StockManager.INSTANCE.find("$600000 Pudong Bank"));
        input.append("6000");
        click(promptRow(room, "600000 Pudong Bank").findViewById(R.id.text));
        assertEquals("look at $600000 Pudong Bank", input.getText().toString());
        click(room.findViewById(R.id.btn_send));
        JsonObject[] sent = new JsonObject[1];
        await("the stock card at the server", () -> (sent[0] = lastMessage(roomId, "fc.convo.ui")) != null);
        assertEquals("look at $600000 Pudong Bank", sent[0].get("body").getAsString());
        assertTrue(sent[0].toString(), sent[0].toString().contains("code=600000"));
    }

    /** "/" offers the room's commands; the picked command, with its parameter typed, runs at the app center when sent; a failed one leaves the text. */
    @Test
    public void aSlashCommandRunsAtTheAppCenter() throws Exception {
        String roomId = groupRoom("bob");
        RoomActivity room = openRoom(roomId).get();
        EditText input = room.findViewById(R.id.et_chat);
        input.setText("/ren");
        click(promptRow(room, "/rename"));
        assertEquals("/rename ", input.getText().toString());
        // Without its parameter the command fails at the app center: the failure shows, the text stays.
        click(room.findViewById(R.id.btn_send));
        await("the failure", () -> "执行失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("/rename ", input.getText().toString());
        input.append("Plans");
        click(room.findViewById(R.id.btn_send));
        await("the room renamed at the server", () -> "Plans".equals(roomName(roomId)));
        await("the input cleared", () -> input.getText().length() == 0);
    }

    /** "@" and a bot member select the bot: what is typed after it goes to the bot, whose tip and options show; a picked option is added. */
    @Test
    public void aBotsInputOffersItsOptions() throws Exception {
        send("POST", "/_matrix/client/r0/register", null,
                "{\"username\":\"helper-bot\",\"password\":\"helper-bot-pass\",\"auth\":{\"type\":\"m.login.dummy\"}}");
        String roomId = groupRoom("bob", "helper-bot");
        RoomActivity room = openRoom(roomId).get();
        await("the bot among the members", () -> room.getRoom().getJoinedMembers().size() == 3);
        EditText input = room.findViewById(R.id.et_chat);
        input.append("@");
        click(promptRow(room, "helper-bot"));
        assertEquals("@helper-bot ", input.getText().toString());
        TextView hint = room.findViewById(R.id.input_hint);
        input.append("bo");
        click(promptRow(room, "@bob:localhost"));
        assertEquals("@helper-bot bo Bob ", input.getText().toString());
        // With nothing typed after the bot's name, the bot's tip shows.
        input.setText("@helper-bot ");
        await("the bot's tip", () -> hint.getVisibility() == View.VISIBLE && hint.getText().toString().contains("Type a name"));
    }

    /** With the knowledge base licensed, the search button looks the typed words up; an answer's send button posts it as a link. */
    @Test
    public void aKnowledgeAnswerIsSentAsALink() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        String token = ServiceFactory.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        String order = GSON.fromJson(send("POST", "/api/v1/swan/workorder/knowledge", token,
                "{\"question\":\"How do refunds work?\",\"staffId\":\"@alice:localhost\"}"), JsonObject.class).get("orderId").getAsString();
        send("POST", "/api/v1/swan/workorder/knowledge/" + order + "/reply", token,
                "{\"standard\":\"Refunds\",\"answer\":\"Refunds take three days.\",\"groupId\":\"666666\"}");
        licensed(feature -> { feature.setKnowledgeBase(true); feature.setSwan(true); });
        RoomActivity room = openRoom(roomId).get();
        EditText input = room.findViewById(R.id.et_chat);
        input.setText("refund");
        click(room.findViewById(R.id.btn_searcher));
        View[] send = new View[1];
        await("the answer", () -> {
            View found = findText(room.getWindow().getDecorView(), "Refunds take three days.");
            if (found == null) return false;
            send[0] = rowOf(found).findViewById(R.id.web_searcher_item_send);
            return true;
        });
        click(send[0]);
        JsonObject[] sent = new JsonObject[1];
        await("the answer at the server", () -> (sent[0] = lastMessage(roomId, "m.url")) != null);
        assertEquals("https://knowledge.invalid/K1", sent[0].get("body").getAsString());
        assertTrue(sent[0].toString(), sent[0].toString().contains("Refunds take three days."));
    }

    /** An archived room opens with its input locked; a room alice is removed from locks it while open. */
    @Test
    public void anArchivedRoomAndARemovalLockTheInput() throws Exception {
        String archived = bobsRoomWithAlice();
        JsonObject archive = new JsonObject();
        archive.addProperty("archive", true);
        matrix("bob", "PUT", "/rooms/" + archived + "/state/m.room.archive", archive);
        RoomActivity room = openRoom(archived).get();
        TextView cover = room.findViewById(R.id.tv_cover);
        await("the archive cover", () -> cover.getVisibility() == View.VISIBLE);
        assertEquals("该频道已归档", cover.getText().toString());

        String removed = bobsRoomWithAlice();
        RoomActivity other = openRoom(removed).get();
        TextView otherCover = other.findViewById(R.id.tv_cover);
        assertEquals(View.GONE, otherCover.getVisibility());
        JsonObject kick = new JsonObject();
        kick.addProperty("user_id", "@alice:localhost");
        matrix("bob", "POST", "/rooms/" + removed + "/kick", kick);
        await("the removal cover", () -> otherCover.getVisibility() == View.VISIBLE);
        assertEquals("你已不在此会话", otherCover.getText().toString());
        assertFalse(other.findViewById(R.id.et_chat).isFocusable());
    }

    /** A room of bob's that alice has joined. */
    private String bobsRoomWithAlice() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", "Bob's");
        JsonArray invite = new JsonArray();
        invite.add("@alice:localhost");
        body.add("invite", invite);
        String roomId = matrix("bob", "POST", "/createRoom", body).get("room_id").getAsString();
        matrix("alice", "POST", "/rooms/" + roomId + "/join", new JsonObject());
        return roomId;
    }

    /** With voice messages licensed, holding the voice button records: let go at once it is too short and nothing goes; after a second the recording goes out as audio. */
    @Test
    public void aHeldVoiceButtonRecordsAndSendsTheVoice() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        licensed(feature -> feature.setVoiceMessage(true));
        RoomActivity room = openRoom(roomId).get();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(room.findViewById(R.id.btn_voice_or_text));
        View button = room.findViewById(R.id.btn_voice);
        assertTrue(button.isShown());
        // Let go at once: too short, the indicator says so and nothing is sent.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        View indicator = room.findViewById(R.id.audio_record_indicator);
        assertEquals(room.getString(R.string.audio_too_short), ((TextView) indicator.findViewById(R.id.notice)).getText().toString());
        // The notice stays a second (of the looper's clock).
        idle(1000);
        assertEquals(View.GONE, indicator.getVisibility());

        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Robolectric's recorder writes no file: the test plays the microphone and puts the sound where the recorder writes.
        Object controller = field(shadowOf(button).getOnTouchListener(), "this$0");
        MediaRecorder recorder = field(field(controller, "audioRecordService"), "mediaRecorder");
        try (FileOutputStream out = new FileOutputStream(shadowOf(recorder).getOutputPath())) {
            out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            out.write(new byte[640]);
        }
        TextView time = indicator.findViewById(R.id.time);
        await("a second recorded", () -> time.getText().toString().compareTo("00:01") >= 0);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 10, 10, 0));
        JsonObject[] sent = new JsonObject[1];
        await("the voice at the server", () -> (sent[0] = lastMessage(roomId, "m.audio")) != null);
        assertEquals(1, audioMessages(roomId));
        assertTrue(sent[0].get("url").getAsString().startsWith("mxc://"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The "+" menu's camera, applet, task, call and plugin items each reach their target. */
    @Test
    public void thePlusMenusItemsReachTheirTargets() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        licensed(feature -> { feature.setApplet(true); feature.setExtensionPlugins(true); });
        // A plugin's item, as the app hosting the SDK registers it.
        List<Map<String, ?>> plugin = new ArrayList<>();
        ServiceFactory.getInstance().getPluginManager().registerRoomMenu(
                Collections.singletonList(new IPluginManager.MenuItem(7, "Workflow", R.drawable.input_add_applet)),
                (context, item, data) -> plugin.add(data));
        RoomActivity room = openRoom(roomId).get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        tapPlusMenu(room, room.getString(R.string.applet));
        started(AppletsActivity.class);
        tapPlusMenu(room, room.getString(R.string.fc_create_task));
        assertTrue(started(TaskCreateActivity.class).getStringArrayListExtra("receivers").toString().contains("@bob:localhost"));
        tapPlusMenu(room, room.getString(R.string.voice_call));
        started(RoomMembersActivity.class);
        tapPlusMenu(room, "Workflow");
        assertEquals(roomId, plugin.get(0).get("roomId"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, plusMenuItem(room, R.string.take_picture, 2).getAction());
    }

    /** The group room's video call, net disk and shared disk items each reach their target. */
    @Test
    public void theVideoCallAndDiskItemsReachTheirTargets() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        licensed(feature -> feature.setNetDisk(true));
        ServiceFactory.getInstance().getOptions().appConfig.roomMenu.shareNetdisk = true;
        RoomActivity room = openRoom(roomId).get();

        // The video call's members are picked for the video call's result (9; the voice call's is 8).
        tapPlusMenu(room, room.getString(R.string.video_call));
        started(RoomMembersActivity.class);
        assertEquals(9, shadowOf(room).getNextStartedActivityForResult().requestCode);
        tapPlusMenu(room, room.getString(R.string.security_disk));
        Intent disk = started(com.syvonix.finochat.modules.common.FragmentContainerActivity.class);
        assertEquals("com.syvonix.finochat.netdisk.SelectFileSpaceFragment", disk.getStringExtra("fragment"));
        assertEquals(roomId, disk.getBundleExtra("args").getString("roomId"));
        // The shared disk opens once the server has told alice's roles.
        tapPlusMenu(room, room.getString(R.string.chat_share_disk));
        await("the shared disk", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shared = started(com.syvonix.finochat.netdisk.shareddisk.SharedDiskActivity.class);
        assertTrue(shared.getBooleanExtra("sharedDiskPermission", false));
        assertEquals(roomId, shared.getStringExtra("roomId"));
    }

    /** A dispatch room's quick reply, invite, articles and virtual phone items send or open theirs. */
    @Test
    public void theDispatchRoomsConsultItemsSendOrOpenTheirs() throws Exception {
        String roomId = groupRoom("bob");
        dispatchRoom(roomId);
        // bob's order with alice, between whom the virtual phone may call.
        send("POST", "/api/v1/swan/bot/dispatch/queue", token("bob"),
                "{\"staffId\":\"@alice:localhost\",\"roomId\":\"" + roomId + "\",\"question\":\"my fund\"}");
        // The login page the app hosting the SDK invites to.
        loggedIn("alice", "alice-pass", "inviteParams", "{\"loginUrl\":\"https://broker.example/login\"}");
        // The quick replies are a Swan feature.
        licensed(feature -> feature.setSwan(true));
        com.syvonix.finochat.sdk.AppConfig.RoomMenu menu = ServiceFactory.getInstance().getOptions().appConfig.roomMenu;
        menu.recommendArticle = true;
        menu.inviteOpenAccount = true;
        menu.virtualPhone = true;
        RoomActivity room = openRoom(roomId).get();

        // Quick reply: the panel lists the server's replies; a tapped one is sent.
        tapPlusMenu(room, room.getString(R.string.quick_reply));
        RecyclerView replies = room.findViewById(R.id.rv_quick_reply);
        // the two system replies and the "add" footer
        await("the replies", () -> replies.getAdapter().getItemCount() == 3);
        replies.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        replies.layout(0, 0, 1000, 1000);
        click(rowOf(findText(replies, "请稍等，正在为您查询。")));
        JsonObject[] sent = new JsonObject[1];
        await("the reply at the server", () -> (sent[0] = lastMessage(roomId, "m.text")) != null);
        assertEquals("请稍等，正在为您查询。", sent[0].get("body").getAsString());

        // Invite: the popup's login invitation goes out as a link.
        tapPlusMenu(room, room.getString(R.string.invite));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_invite_login));
        await("the invitation at the server", () -> (sent[0] = lastMessage(roomId, "m.url")) != null);
        assertEquals("登录邀请", sent[0].get("body").getAsString());
        assertEquals("https://broker.example/login", sent[0].getAsJsonObject("info").get("url").getAsString());

        // Articles: the adviser's applet at its recommending page, for bob.
        tapPlusMenu(room, room.getString(R.string.feed_recommend));
        Intent articles = shadowOf(app).getNextStartedActivity();
        assertTrue(articles.getDataString(), articles.getDataString().contains("://applet/appid/adviser_zone?path=/pages/tweet/tweet-recommend"));
        assertTrue(articles.getDataString(), articles.getDataString().contains("bob"));

        // Virtual phone: the server places the call, and the system dialer takes over.
        tapPlusMenu(room, room.getString(R.string.fc_virtual_phone));
        await("the dialing hint", () -> room.getString(R.string.fc_system_dialing_hint).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** With no invite params given at the start, the invite popup's account opening invitation still goes out, its link empty. */
    @Test
    public void anInvitationWithoutInviteParamsGoesOutWithAnEmptyLink() throws Exception {
        String roomId = groupRoom("bob");
        dispatchRoom(roomId);
        loggedIn("alice", "alice-pass");
        ServiceFactory.getInstance().getOptions().appConfig.roomMenu.inviteOpenAccount = true;
        RoomActivity room = openRoom(roomId).get();
        tapPlusMenu(room, room.getString(R.string.invite));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_invite_open_account));
        JsonObject[] sent = new JsonObject[1];
        await("the invitation at the server", () -> (sent[0] = lastMessage(roomId, "m.url")) != null);
        assertEquals("开户邀请", sent[0].get("body").getAsString());
        assertEquals("", sent[0].getAsJsonObject("info").get("url").getAsString());
    }

    /** A dispatch room's account and review invitations and its online-staff item each send their applet card. */
    @Test
    public void theInvitationItemsSendTheirCards() throws Exception {
        // The applets the app hosting the SDK shares invitations (SWAN_IM) and its staff (STAFF) with.
        JsonObject applets = new JsonObject();
        for (String type : new String[]{"SWAN_IM", "STAFF"}) {
            JsonObject applet = new JsonObject();
            applet.addProperty("shareType", type);
            applet.addProperty("miniProgramId", "wx-" + type);
            applet.addProperty("path", "pages/share");
            applets.add(type, applet);
        }
        String roomId = dispatchRoomWithAvatar(applets.toString());
        com.syvonix.finochat.sdk.AppConfig.RoomMenu menu = ServiceFactory.getInstance().getOptions().appConfig.roomMenu;
        menu.accountInvitation = true;
        menu.reviewInvitation = true;
        menu.onlineStaff = true;
        RoomActivity room = openRoom(roomId).get();
        String[][] items = {{room.getString(R.string.account_invitation), "开户邀请", "wx-SWAN_IM"},
                {room.getString(R.string.review_invitation), "风险测评", "wx-SWAN_IM"},
                {room.getString(R.string.online_add_staff), "邀请您加入", "wx-STAFF"}};
        for (String[] item : items) {
            tapPlusMenu(room, item[0]);
            JsonObject[] sent = new JsonObject[1];
            await("the card of " + item[0], () -> (sent[0] = lastMessage(roomId, "fc.applet")) != null
                    && sent[0].get("body").getAsString().contains(item[1]));
            assertTrue(sent[0].toString(), sent[0].toString().contains(item[2]) && sent[0].toString().contains("mxc://"));
        }
    }

    /** In a customer's room with the smart bot, the "+" menu's leave-message item opens the leave-message screen. */
    @Test
    public void theLeaveMessageItemOpensItsScreen() throws Exception {
        String roomId = groupRoom("bob");
        JsonObject topic = new JsonObject();
        topic.addProperty("topic", "{\"swanBotType\":\"smart\"}");
        matrix("alice", "PUT", "/rooms/" + roomId + "/state/m.room.topic", topic);
        storeSession("bob", "bob-pass");
        start("appType", "RETAIL", "isFirstUse", false);
        await("the restored session", () -> com.syvonix.finochat.sdk.FinoChatClient.getInstance().isSessionInitSuccess());
        ServiceFactory.getInstance().getOptions().appConfig.roomMenu.leaveMessage = true;
        RoomActivity room = openRoom(roomId).get();
        tapPlusMenu(room, room.getString(R.string.leave_message));
        Intent leave = started(com.syvonix.finocustomerservice.orders.leavemessage.LeaveMessageActivity.class);
        assertEquals(roomId, leave.getStringExtra("roomId"));
        assertEquals("@bob:localhost", leave.getStringExtra("customId"));
    }

    private String token(String user) throws Exception {
        return GSON.fromJson(send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}"), JsonObject.class)
                .get("access_token").getAsString();
    }

    /** The row of the input's prompt list (members, commands, channels, stocks, a bot's options) whose text starts with the given one. */
    private static View promptRow(RoomActivity room, String text) {
        RecyclerView list = room.findViewById(R.id.membersList);
        View[] row = new View[1];
        await("the prompt " + text, () -> {
            if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) return false;
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 1000);
            View found = findTextStarting(list, text);
            return found != null && (row[0] = rowOf(found)) != null;
        });
        return row[0];
    }

    /** Taps the "+" menu's item of the title, on whichever page of the menu it stands. */
    static void tapPlusMenu(RoomActivity room, String title) {
        click(room.findViewById(R.id.btn_multimedia));
        // The menu's pages: the pager that holds the album item of its first page.
        View album = findText(room.getWindow().getDecorView(), room.getString(R.string.album));
        while (!(album instanceof ViewPager)) album = (View) album.getParent();
        ViewPager pages = (ViewPager) album;
        View item = null;
        for (int i = 0; item == null && i < pages.getAdapter().getCount(); i++) {
            pages.setCurrentItem(i, false);
            idle(10);
            item = findText(pages, title);
        }
        assertNotNull("no item " + title, item);
        click(rowOf(item));
    }

    /** Taps the "+" menu's item of the title; answers the screen it started for the request code. */
    private Intent plusMenuItem(RoomActivity room, int title, int requestCode) {
        tapPlusMenu(room, room.getString(title));
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(room).getNextStartedActivityForResult()) != null) if (next.requestCode == requestCode) return next.intent;
        throw new AssertionError("nothing started for request " + requestCode);
    }

    /** Who types in the room, as bob's first sync shows it. */
    private String typing(String roomId) {
        try {
            JsonObject room = matrix("bob", "GET", "/sync?timeout=0", null).getAsJsonObject("rooms")
                    .getAsJsonObject("join").getAsJsonObject(roomId);
            StringBuilder users = new StringBuilder();
            if (room != null) for (JsonElement e : room.getAsJsonObject("ephemeral").getAsJsonArray("events")) {
                if ("m.typing".equals(e.getAsJsonObject().get("type").getAsString())) users.append(e.getAsJsonObject().get("content"));
            }
            return users.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** How many voice messages the room holds, as bob reads it. */
    private int audioMessages(String roomId) throws Exception {
        int n = 0;
        for (JsonElement e : matrix("bob", "GET", "/rooms/" + roomId + "/messages?dir=b&limit=20", null).getAsJsonArray("chunk")) {
            JsonObject content = e.getAsJsonObject().getAsJsonObject("content");
            if (content != null && content.has("msgtype") && "m.audio".equals(content.get("msgtype").getAsString())) n++;
        }
        return n;
    }

    private String roomName(String roomId) {
        try {
            return matrix("bob", "GET", "/rooms/" + roomId + "/state/m.room.name", null).get("name").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The row of a list that holds the view. */
    private static View rowOf(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static View findTextStarting(View v, String text) {
        return findText(v, (java.util.function.Predicate<String>) s -> s.startsWith(text));
    }
}
