package com.syvonix.finochatmessage.chat;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.sdkcore.services.FinoLicenseServiceStandIn;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.utils.SecurityWallReplace;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.adapter.holders.CommonInfoViewHolder;
import com.syvonix.finochatmessage.chat.ui.MessageListFragment;
import com.syvonix.finochatmessage.chat.ui.RoomActivity;

import org.gallarel.androidsdk.adapters.MessageRow;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message actions of the room's long-press menu, the multi-select bar and the taps on a message. */
public class MessageActionsJobsTest extends AppStart {
    private FinoLicenseServiceStandIn licence;

    @After
    public void handBackTheLicence() {
        if (licence != null) licence.handFeatureForTest(null);
    }

    /**
     * Copy puts a message's text on the clipboard. Favourite, forward and save wait for the message's
     * security wall: a plain message goes through,
     * a net disk file whose wall forbids them is refused, and the owner's own file is saved with a trace.
     */
    @Test
    public void favouriteForwardAndSaveFollowTheSecurityWall() throws Exception {
        String roomId = groupRoom("bob");
        say("bob", roomId, text("plain words"));
        String walled = netdiskFile("bob", roomId, "walled.pdf");
        send("PUT", "/api/v1/netdisk/attributes/securityWall/" + walled, token("bob"),
                "{\"securityWall\":{\"forwardable\":false,\"downlowdable\":false,\"favoriteable\":false,\"deadline\":0}}");
        say("bob", roomId, walledFile(walled, "walled.pdf"));
        String mine = netdiskFile("alice", roomId, "mine.pdf");
        say("alice", roomId, walledFile(mine, "mine.pdf"));
        MessageListFragment list = openRoom(roomId);
        await("the messages", () -> row(list, "mine.pdf") != null && row(list, "walled.pdf") != null && row(list, "plain words") != null);

        choose(list, "plain words", R.id.favorite);
        await("the favourite in alice's disk", () -> get("/api/v1/netdisk/event/self", token("alice")).contains("plain words"));
        choose(list, "plain words", R.id.forward);
        Intent forward = shadowOf(app).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());

        choose(list, "plain words", R.id.copy);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("plain words", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(list, "walled.pdf", R.id.favorite);
        await("the refusal", () -> SecurityWallReplace.INSTANCE.replace("此文件是保密墙文件，已设置禁止收藏").equals(ShadowToast.getTextOfLatestToast()));
        choose(list, "walled.pdf", R.id.forward);
        await("the refusal", () -> SecurityWallReplace.INSTANCE.replace("此文件是保密墙文件，已设置禁止转发").equals(ShadowToast.getTextOfLatestToast()));
        choose(list, "walled.pdf", R.id.save);
        await("the refusal", () -> SecurityWallReplace.INSTANCE.replace("此文件是保密墙文件，禁止保存").equals(ShadowToast.getTextOfLatestToast()));

        choose(list, "mine.pdf", R.id.save);
        await("the download's trace", () -> get("/api/v1/netdisk/trace/" + mine + "?page=0", token("alice")).contains("DOWNLOAD"));
        assertTrue(!get("/api/v1/netdisk/event/self", token("alice")).contains("walled.pdf"));
    }

    /** A wall that forbids forwarding but allows download lets another member save the file. */
    @Test
    public void aWallThatAllowsDownloadLetsOthersSave() throws Exception {
        String roomId = groupRoom("bob");
        String walled = netdiskFile("bob", roomId, "open.pdf");
        send("PUT", "/api/v1/netdisk/attributes/securityWall/" + walled, token("bob"),
                "{\"securityWall\":{\"forwardable\":false,\"downlowdable\":true,\"favoriteable\":false,\"deadline\":0}}");
        say("bob", roomId, walledFile(walled, "open.pdf"));
        MessageListFragment list = openRoom(roomId);
        await("the message", () -> row(list, "open.pdf") != null);

        choose(list, "open.pdf", R.id.save);
        await("the download's trace", () -> get("/api/v1/netdisk/trace/" + walled + "?page=0", token("bob")).contains("DOWNLOAD"));
    }

    /** Several messages picked in multi-select mode: favourited at once, forwarded one by one or merged into one record. */
    @Test
    public void pickedMessagesAreFavouritedTogetherAndForwardedOneByOneOrMerged() throws Exception {
        String roomId = groupRoom("bob");
        say("bob", roomId, text("first pick"));
        say("bob", roomId, text("second pick"));
        MessageListFragment list = openRoom(roomId);
        RoomActivity room = (RoomActivity) list.requireActivity();
        await("the messages", () -> row(list, "first pick") != null && row(list, "second pick") != null);

        String[] sheets = {"批量收藏", "逐条转发", "合并转发"};
        int[] bars = {R.id.tv_favorite, R.id.tv_forward, R.id.tv_forward};
        for (int i = 0; i < sheets.length; i++) {
            choose(list, "first pick", R.id.multi_select);
            assertEquals(View.VISIBLE, room.findViewById(R.id.multi_select_bar).getVisibility());
            click(holder(list, "second pick").itemView);
            assertEquals(2, list.getMessageAdapter().getPendingRows().size());
            click(room.findViewById(bars[i]));
            pick(sheets[i]);
            idle(100);
            if (i == 0) continue;
            Intent forward = shadowOf(app).getNextStartedActivity();
            assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
            Object payload = forward.getExtras().get(forward.getExtras().keySet().iterator().next());
            assertEquals(i == 1 ? "ForwardBatch" : "ForwardCombine", payload.getClass().getSimpleName());
            assertTrue(payload.toString(), new com.google.gson.Gson().toJson(payload).contains("second pick"));
        }
        await("both favourites in alice's disk", () -> {
            String disk = get("/api/v1/netdisk/event/self", token("alice"));
            return disk.contains("first pick") && disk.contains("second pick");
        });
    }

    /** A merged forward holding a file: the file is copied into alice's disk and the record, pointing at the copy, reaches the chosen room. */
    @Test
    public void aMergedForwardWithAFileReachesTheChosenRoom() throws Exception {
        String roomId = groupRoom("bob");
        String file = netdiskFile("bob", roomId, "plan.pdf");
        JsonObject plan = walledFile(file, "plan.pdf");
        plan.remove("flag");
        say("bob", roomId, plan);
        say("bob", roomId, text("see the plan"));
        MessageListFragment list = openRoom(roomId);
        await("the messages", () -> row(list, "plan.pdf") != null && row(list, "see the plan") != null);
        choose(list, "plan.pdf", R.id.multi_select);
        click(holder(list, "see the plan").itemView);
        click(list.requireActivity().findViewById(R.id.tv_forward));
        pick("合并转发");
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, started(ForwardActivity.class)).setup().get();
        // the chat picker (tested with the forward screen) hands back this room
        click(forward.findViewById(com.syvonix.finochat.finocontacts.R.id.sendToGroup));
        shadowOf(forward).receiveResult(shadowOf(forward).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", new java.util.ArrayList<>(java.util.List.of(roomId))));
        idle(100);
        androidx.fragment.app.DialogFragment confirm = (androidx.fragment.app.DialogFragment) forward.getSupportFragmentManager().findFragmentByTag("ForwardConfirmFragment");
        click(confirm.requireView().findViewById(com.syvonix.finochat.finocontacts.R.id.btnConfirm));
        await("the record in the room", () -> lastMessage(roomId, "m.combine_forward") != null);
        String copy = null;
        for (com.google.gson.JsonElement e : lastMessage(roomId, "m.combine_forward").getAsJsonArray("events")) {
            if (e.getAsJsonObject().getAsJsonObject("content").has("url")) copy = e.getAsJsonObject().getAsJsonObject("content").get("url").getAsString();
        }
        assertTrue(copy, !file.equals(copy) && get("/api/v1/netdisk/attributes/securityWall/" + copy, token("alice")).contains("@alice:localhost"));
    }

    /** Unread messages beyond ten show a bar; its tap puts the divider after the last read message; the bottom reached marks all read. */
    @Test
    public void theUnreadBarJumpsToTheFirstUnreadAndTheBottomMarksAllRead() throws Exception {
        String roomId = groupRoom("bob");
        String read = say("bob", roomId, text("read before"));
        matrix("alice", "POST", "/rooms/" + roomId + "/receipt/m.read/" + read, new JsonObject());
        for (int i = 1; i <= 12; i++) say("bob", roomId, text("new " + i));
        loggedIn("alice", "alice-pass");
        await("the unread count", () -> {
            org.gallarel.androidsdk.data.RoomSummary summary = ServiceFactory.getInstance().getSessionManager()
                    .getCurrentSession().getDataHandler().getStore().getSummary(roomId);
            return summary != null && summary.getNotificationCount() == 12 && read.equals(summary.getReadReceiptEventId());
        });
        MessageListFragment list = openRoom(roomId);
        RoomActivity room = (RoomActivity) list.requireActivity();
        View bar = room.findViewById(R.id.new_message);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("12条新消息", ((android.widget.TextView) room.findViewById(R.id.new_message_text)).getText().toString());
        await("the read message", () -> row(list, "read before") != null);
        click(bar);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(list.getMessageAdapter().indexOfRow(row(list, "read before")) + 1, list.getMessageAdapter().indexOfRow(row(list, "以下为新消息")));

        await("all read at the server", () -> {
            try {
                JsonObject joined = matrix("alice", "GET", "/sync", null).getAsJsonObject("rooms").getAsJsonObject("join").getAsJsonObject(roomId);
                return joined.getAsJsonObject("unread_notifications").get("notification_count").getAsInt() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The read count under one's last message: a tap opens the list of who read it and who has not. */
    @Test
    public void aTapOnTheReadCountListsWhoReadTheMessage() throws Exception {
        String roomId = groupRoom("bob", "carol");
        MessageListFragment list = openRoom(roomId);
        FinoFeature feature = licence.getFeature();
        feature.setReadStatus(true);
        licence.handFeatureForTest(feature);
        list.getMessageSendService().sendTextMessage("did you see", null, null, null, null);
        await("the sent message", () -> row(list, "did you see") != null && row(list, "did you see").getEvent().isSent());
        String eventId = row(list, "did you see").getEvent().eventId;
        matrix("bob", "POST", "/rooms/" + roomId + "/receipt/m.read/" + eventId, new JsonObject());
        android.widget.TextView[] count = new android.widget.TextView[1];
        await("the read count", () -> {
            list.getMessageAdapter().notifyDataSetChanged();
            idle(50);
            count[0] = holder(list, "did you see").itemView.findViewById(R.id.read_receipt);
            return count[0].getVisibility() == View.VISIBLE && "1人已读".contentEquals(count[0].getText());
        });
        click(count[0]);
        Intent readers = shadowOf(app).getNextStartedActivity();
        assertEquals(com.syvonix.finochatmessage.chat.ui.ReadReceiptActivity.class.getName(), readers.getComponent().getClassName());
        com.syvonix.finochatmessage.chat.ui.ReadReceiptActivity screen = Robolectric.buildActivity(
                com.syvonix.finochatmessage.chat.ui.ReadReceiptActivity.class, readers).setup().get();
        androidx.viewpager.widget.PagerAdapter pages = ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.view_pager)).getAdapter();
        assertEquals("未读(1)", pages.getPageTitle(0).toString());
        assertEquals("已读(1)", pages.getPageTitle(1).toString());
    }

    /** A tap on a link in a message opens it in the app's web view; a tap on a #room opens that room. */
    @Test
    public void tapsOnALinkAndARoomMarkOpenThem() throws Exception {
        String roomId = groupRoom("bob");
        String other = groupRoom("bob");
        say("bob", roomId, text("see https://example.org/page"));
        JsonObject mark = text("join #Other now");
        mark.add("signals", JsonParser.parseString("[{\"type\":\"#\",\"val\":\"" + other + "\",\"start\":5,\"end\":11}]"));
        say("bob", roomId, mark);
        MessageListFragment list = openRoom(roomId);
        await("the messages", () -> row(list, "see https://example.org/page") != null && row(list, "join #Other now") != null);
        await("the other room", () -> ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getDataHandler().getRoom(other, false) != null);

        tapSpan(list, "see https://example.org/page");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(com.syvonix.finochat.modules.common.WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.org/page", web.getStringExtra("EXTRA_URL"));

        tapSpan(list, "join #Other now");
        Intent room = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(other, room.getStringExtra("roomId"));
    }

    /** A message the server refused shows the resend button; once sending is allowed again, its tap delivers the message. */
    @Test
    public void aRefusedMessageIsResentFromItsRow() throws Exception {
        JsonObject create = JsonParser.parseString("{\"name\":\"Bob's\",\"invite\":[\"@alice:localhost\"]}").getAsJsonObject();
        String roomId = matrix("bob", "POST", "/createRoom", create).get("room_id").getAsString();
        matrix("alice", "POST", "/rooms/" + roomId + "/join", new JsonObject());
        JsonObject levels = matrix("bob", "GET", "/rooms/" + roomId + "/state/m.room.power_levels", null);
        levels.addProperty("events_default", 50);
        matrix("bob", "PUT", "/rooms/" + roomId + "/state/m.room.power_levels", levels);
        MessageListFragment list = openRoom(roomId);
        list.getMessageSendService().sendTextMessage("let me in", null, null, null, null);
        await("the refusal", () -> row(list, "let me in") != null && row(list, "let me in").getEvent().canBeResent());

        levels.addProperty("events_default", 0);
        matrix("bob", "PUT", "/rooms/" + roomId + "/state/m.room.power_levels", levels);
        View resend = holder(list, "let me in").itemView.findViewById(R.id.ic_resend);
        assertEquals(View.VISIBLE, resend.getVisibility());
        click(resend);
        await("the message at the server", () -> {
            try {
                return matrix("bob", "GET", "/rooms/" + roomId + "/messages?dir=b&limit=5", null).toString().contains("let me in");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * While the server holds a file's upload open (the test keeps it busy), the row's cancel button,
     * confirmed, cancels the upload: the row can be resent and the file never reaches the room.
     */
    @Test
    public void anUploadInProgressIsCancelledFromItsRow() throws Exception {
        String roomId = groupRoom("bob");
        MessageListFragment list = openRoom(roomId);
        java.io.File file = new java.io.File(app.getCacheDir(), "report.pdf");
        java.nio.file.Files.write(file.toPath(), new byte[4096]);
        java.lang.reflect.Field store = server.getClass().getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(server)) {
            list.getMessageSendService().uploadFileContent(android.net.Uri.fromFile(file).toString(), "application/pdf", "report.pdf", false);
            View[] cancel = new View[1];
            await("the uploading row", () -> row(list, "report.pdf") != null
                    && (cancel[0] = holder(list, "report.pdf").itemView.findViewById(R.id.ic_cancel_upload)).getVisibility() == View.VISIBLE);
            click(cancel[0]);
            click(((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        }
        await("the cancelled row", () -> row(list, "report.pdf").getEvent().canBeResent());
        list.getMessageSendService().sendTextMessage("after the file", null, null, null, null);
        await("the text at the server", () -> lastMessage(roomId, "m.text") != null);
        assertNull(lastMessage(roomId, "m.file"));
    }

    /** A voice message's menu switches playback to the handset and back to the speaker, naming the mode it switches to. */
    @Test
    public void playbackIsSwitchedBetweenHandsetAndSpeaker() throws Exception {
        String roomId = groupRoom("bob");
        JsonObject voice = JsonParser.parseString("{\"msgtype\":\"m.audio\",\"body\":\"voice.amr\",\"url\":\"mxc://localhost/v1\","
                + "\"info\":{\"mimetype\":\"audio/amr\",\"duration\":2000}}").getAsJsonObject();
        say("bob", roomId, voice);
        MessageListFragment list = openRoom(roomId);
        await("the voice message", () -> row(list, "voice.amr") != null);
        String[] titles = {"听筒播放", "扬声器播放"};
        String[] toasts = {"已切换为听筒播放", "已切换为扬声器播放"};
        for (int i = 0; i < 2; i++) {
            choose(list, "voice.amr", R.id.switch_audio_play_mode);
            assertEquals(titles[i], ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.switch_audio_play_mode).getTitle().toString());
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(i == 0, com.syvonix.finochat.repository.Preferences.INSTANCE.isHandsetMode());
        }
    }

    /** In a dispatch room, 添加知识库 on bob's question opens the editor choice; once the knowledge base knows it, it says so. */
    @Test
    public void addKnowledgeChecksTheKnowledgeBase() throws Exception {
        String roomId = groupRoom("bob");
        dispatchRoom(roomId);
        say("bob", roomId, text("What is a fund?"));
        loggedIn("alice", "alice-pass");
        licence = (FinoLicenseServiceStandIn) FinoChatSDKCoreClient.getInstance().finoLicenseService();
        FinoFeature feature = licence.getFeature();
        feature.setSwan(true);
        licence.handFeatureForTest(feature);
        MessageListFragment list = openRoom(roomId);
        await("bob's question", () -> row(list, "What is a fund?") != null);
        choose(list, "What is a fund?", R.id.add_knowledge);
        await("the editor choice", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("What is a fund?", started(com.syvonix.finocustomerservice.orders.knowledge.EditorSelectActivity.class).getStringExtra("question"));

        String order = JsonParser.parseString(send("POST", "/api/v1/swan/workorder/knowledge", token("alice"),
                "{\"question\":\"What is a fund?\",\"staffId\":\"@alice:localhost\"}")).getAsJsonObject().get("orderId").getAsString();
        send("POST", "/api/v1/swan/workorder/knowledge/" + order + "/reply", token("alice"), "{\"standard\":\"What is a fund?\",\"answer\":\"A pool.\"}");
        choose(list, "What is a fund?", R.id.add_knowledge);
        await("the answer", () -> app.getString(R.string.same_question_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    /** A stock marked in a message (the stock keyboard's licence feature on) is a span whose tap opens the stock's page. */
    @Test
    public void aTapOnAStockOpensItsPage() throws Exception {
        String roomId = groupRoom("bob");
        loggedIn("alice", "alice-pass");
        licence = (FinoLicenseServiceStandIn) FinoChatSDKCoreClient.getInstance().finoLicenseService();
        FinoFeature feature = licence.getFeature();
        feature.setKeyboardStockPlugin(true);
        licence.handFeatureForTest(feature);
        MessageListFragment list = openRoom(roomId);
        ((android.widget.EditText) list.requireActivity().findViewById(R.id.et_chat)).setText("buy $");
        await("the stocks cached", () -> com.syvonix.finochat.repository.stock.StockManager.INSTANCE.find("buy $600000 Pudong Bank"));
        JsonObject stock = text("buy $600000 Pudong Bank");
        stock.addProperty("flag", 1);
        say("bob", roomId, stock);
        await("the stock's span", () -> {
            if (row(list, "buy $600000 Pudong Bank") == null) return false;
            CharSequence shown = ((android.widget.TextView) holder(list, "buy $600000 Pudong Bank").itemView.findViewById(R.id.msg_body)).getText();
            return shown instanceof android.text.Spanned && ((android.text.Spanned) shown).getSpans(0, shown.length(), android.text.style.ClickableSpan.class).length == 1;
        });
        tapSpan(list, "buy $600000 Pudong Bank");
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(com.syvonix.finochat.modules.common.WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("EXTRA_URL"), page.getStringExtra("EXTRA_URL").contains("600000"));
    }

    /** A tap on a picture in the chat opens the viewer on it, within the room (which the viewer pages through). */
    @Test
    public void aTapOnAPictureOpensTheViewer() throws Exception {
        String roomId = groupRoom("bob");
        String eventId = say("bob", roomId, JsonParser.parseString("{\"msgtype\":\"m.image\",\"body\":\"harbour.png\","
                + "\"url\":\"mxc://localhost/harbour\",\"info\":{\"mimetype\":\"image/png\"}}").getAsJsonObject());
        MessageListFragment list = openRoom(roomId);
        await("the picture", () -> row(list, "harbour.png") != null);
        click(holder(list, "harbour.png").itemView.findViewById(R.id.msg_body));
        Intent viewer = started(com.syvonix.finochatmessage.chat.ui.ImageVideoViewerActivity.class);
        assertEquals(roomId, viewer.getStringExtra("roomId"));
        assertEquals(eventId, viewer.<com.syvonix.finochat.model.room.MediaViewerData>getParcelableArrayListExtra("mediaData").get(0).getEventId());
    }

    // --- helpers

    /** Opens the room as the app does, alice logged in with the net disk licence feature handed in. */
    private MessageListFragment openRoom(String roomId) throws Exception {
        if (app == null) loggedIn("alice", "alice-pass");
        licence = (FinoLicenseServiceStandIn) FinoChatSDKCoreClient.getInstance().finoLicenseService();
        FinoFeature feature = licence.getFeature();
        feature.setNetDisk(true);
        licence.handFeatureForTest(feature);
        await("alice's room", () -> ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getDataHandler().getRoom(roomId, false) != null);
        ARouter.getInstance().build("/finoroom/roomActivity").withString("roomId", roomId).navigation(app);
        return Robolectric.buildActivity(RoomActivity.class, started(RoomActivity.class)).setup().get().messageListFragment();
    }

    private static CommonInfoViewHolder holder(MessageListFragment list, String body) {
        int position = list.getMessageAdapter().indexOfRow(row(list, body));
        list.getMessageListView().scrollToPosition(position);
        idle(100);
        CommonInfoViewHolder holder = (CommonInfoViewHolder) list.getMessageListView().findViewHolderForAdapterPosition(position);
        assertNotNull("no row view", holder);
        return holder;
    }

    /** Taps the one clickable span of the message's text. */
    private static void tapSpan(MessageListFragment list, String body) {
        android.widget.TextView text = holder(list, body).itemView.findViewById(R.id.msg_body);
        android.text.style.ClickableSpan[] spans = ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals(body, 1, spans.length);
        spans[0].onClick(text);
        idle(100);
    }

    /** Picks the bottom sheet's item with the title. */
    private static void pick(String title) {
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no bottom sheet", sheet);
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        sheet.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no item " + title, !found.isEmpty());
        View item = found.get(0);
        while (!item.isClickable() && item.getParent() instanceof View) {
            if (item.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> parent = (android.widget.AdapterView<?>) item.getParent();
                int position = parent.getPositionForView(item);
                parent.performItemClick(item, position, parent.getItemIdAtPosition(position));
                return;
            }
            item = (View) item.getParent();
        }
        click(item);
    }

    /** Long-presses the message with the body and picks the menu item, which must be offered. */
    private static void choose(MessageListFragment list, String body, int item) {
        View content = holder(list, body).itemView.findViewById(R.id.msg_body);
        assertTrue(content.performLongClick());
        idle(100);
        MenuItem menuItem = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item);
        assertTrue(body + " offers " + menuItem.getTitle(), menuItem.isVisible());
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menuItem);
        idle(100);
    }

    private static MessageRow row(MessageListFragment list, String body) {
        for (MessageRow row : list.getMessageAdapter().getRows()) {
            JsonObject content = row.getEvent().getContentAsJsonObject();
            if (content != null && content.has("body") && body.equals(content.get("body").getAsString())) return row;
        }
        return null;
    }

    private static JsonObject text(String body) {
        JsonObject content = new JsonObject();
        content.addProperty("msgtype", "m.text");
        content.addProperty("body", body);
        return content;
    }

    /** A net disk file's message in a room, as the net disk puts it there (flag 2, the url its id). */
    private static JsonObject walledFile(String netdiskId, String name) {
        return JsonParser.parseString("{\"msgtype\":\"m.file\",\"body\":\"" + name + "\",\"url\":\"" + netdiskId
                + "\",\"flag\":2,\"info\":{\"mimetype\":\"application/pdf\",\"size\":12}}").getAsJsonObject();
    }

    /** A file in the user's net disk; answers its id. */
    private String netdiskFile(String user, String roomId, String name) throws Exception {
        JsonObject req = new JsonObject();
        req.addProperty("msgtype", "m.file");
        req.addProperty("content", "{\"msgtype\":\"m.file\",\"body\":\"" + name + "\"}");
        req.addProperty("context_id", roomId);
        return JsonParser.parseString(send("POST", "/api/v1/netdisk/favorite", token(user), req.toString()))
                .getAsJsonObject().get("netDiskID").getAsString();
    }

    private String say(String user, String roomId, JsonObject content) throws Exception {
        return matrix(user, "PUT", "/rooms/" + roomId + "/send/m.room.message/t" + System.nanoTime(), content).get("event_id").getAsString();
    }

    private String get(String path, String token) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(serverUrl() + path
                    + (path.contains("?") ? "&" : "?") + "access_token=" + token).openConnection();
            return c.getResponseCode() == 200 ? new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private final java.util.Map<String, String> tokens = new java.util.HashMap<>();

    /** The user's access token (one login each). */
    private String token(String user) {
        return tokens.computeIfAbsent(user, u -> {
            try {
                return JsonParser.parseString(send("POST", "/_matrix/client/r0/login", null,
                        "{\"type\":\"m.login.password\",\"user\":\"" + u + "\",\"password\":\"" + u + "-pass\"}"))
                        .getAsJsonObject().get("access_token").getAsString();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
