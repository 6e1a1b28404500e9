package com.syvonix.finowork;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kennyc.bottomsheet.BottomSheet;
import com.syvonix.finochat.widget.InputKeyboard;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;
import com.syvonix.finowork.api.NoticeApi;
import com.syvonix.finowork.api.NoticeApiKt;
import com.syvonix.finowork.api.TaskApi;
import com.syvonix.finowork.api.TaskApiKt;
import com.syvonix.finowork.api.WorkApis;
import com.syvonix.finowork.model.CreateNoticeReq;
import com.syvonix.finowork.model.HurryReq;
import com.syvonix.finowork.model.Notice;
import com.syvonix.finowork.model.NoticeContent;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.model.TaskReq;
import com.syvonix.finowork.notice.NoticeActivity;
import com.syvonix.finowork.notice.NoticeDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices: browsed with their unread badges; one read, replied to, its reply deleted and the notice recalled; pushed notices and task reminders show their banners over the home. */
public class NoticeJobsTest extends AppStart {
    private static final NoticeUser ALICE = new NoticeUser("@alice:localhost", "alice", null);
    private static final NoticeUser BOB = new NoticeUser("@bob:localhost", "bob", null);

    private void aliceLoggedIn() throws Exception {
        loggedIn("alice", "alice-pass");
        // The SDK (sdk part) does not load its own user's profile yet: the seed's stand where they would.
        org.gallarel.androidsdk.data.MyUser me = com.syvonix.finochat.services.ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getMyUser();
        me.displayname = "Alice";
        me.avatar_url = "";
    }

    /** The host's part: the upload service the notice screen binds runs, as on a device. */
    private com.syvonix.finochat.repository.upload.FileUploadService uploadService() {
        com.syvonix.finochat.repository.upload.FileUploadService uploads =
                Robolectric.setupService(com.syvonix.finochat.repository.upload.FileUploadService.class);
        Intent bind = new Intent(app, com.syvonix.finochat.repository.upload.FileUploadService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, com.syvonix.finochat.repository.upload.FileUploadService.class), uploads.onBind(bind));
        return uploads;
    }

    private static String publish(String text) {
        NoticeApi api = NoticeApiKt.createNoticeApi();
        api.publishNotice(new CreateNoticeReq("notice", new NoticeContent("m.text", text, null), null, ALICE,
                Arrays.asList(ALICE, BOB), Collections.emptyList(), false)).blockingAwait();
        List<Notice> sent = NoticeApi.NoticeApiDefaults.noticeList(api, null, "sent", 1, 0, 9, null).blockingGet();
        return sent.get(0).getId();
    }

    /** Picks the entry of the bottom sheet on top, as a tap on it does. */
    private static void pick(String title) {
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        AbsListView list = find(sheet.getWindow().getDecorView(), AbsListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.contentEquals(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** alice's notice, published and opened in its detail as its row opens it. */
    private NoticeDetailActivity openNotice(String text) {
        String id = publish(text);
        ARouter.getInstance().build("/finowork/noticeDetailActivity").withString("noticeId", id)
                .withString("EXTRA_CREATOR", "@alice:localhost").withString("EXTRA_STATUS", "unread").navigation(app);
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, started(NoticeDetailActivity.class)).setup().get();
        await("the notice", () -> text.equals(((TextView) detail.findViewById(R.id.notice_content)).getText().toString()));
        return detail;
    }

    /** Types the reply and sends it; answers the replies' list once it shows the one reply. */
    private static RecyclerView reply(NoticeDetailActivity detail, String text) {
        InputKeyboard input = detail.findViewById(R.id.inputKeyboard);
        input.getEmotionEditText().setText(text);
        click(input.getBtnSend());
        RecyclerView replies = detail.findViewById(R.id.rv_reply);
        await("the reply", () -> replies.getAdapter().getItemCount() == 1 && replies.getChildCount() == 1);
        assertEquals("全部(1)", ((TextView) detail.findViewById(R.id.reply_count)).getText().toString());
        return replies;
    }

    @Test
    public void aNoticeIsReadRepliedToItsReplyDeletedAndTheNoticeRecalled() throws Exception {
        aliceLoggedIn();
        NoticeDetailActivity detail = openNotice("fire drill at three");
        TextView receipt = detail.findViewById(R.id.receipt);
        await("alice's read", () -> "1人未读".equals(receipt.getText().toString()));

        RecyclerView replies = reply(detail, "noted");
        assertEquals("", ((InputKeyboard) detail.findViewById(R.id.inputKeyboard)).getEmotionEditText().getText().toString());

        click(replies.getChildAt(0));
        pick("删除");
        await("the reply deleted", () -> replies.getAdapter().getItemCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        shadowOf(detail).clickMenuItem(R.id.more);
        pick("撤回");
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await("the notice recalled", detail::isFinishing);
        assertEquals("已撤回", ShadowToast.getTextOfLatestToast());
        NoticeApi api = NoticeApiKt.createNoticeApi();
        assertTrue(NoticeApi.NoticeApiDefaults.noticeList(api, null, "sent", 1, 0, 9, null).blockingGet().isEmpty());
    }

    /** The app's start loads alice's name from the homeserver, but she has no avatar: her reply is still sent. */
    @Test
    public void aReplyIsSentByAUserWithNoAvatar() throws Exception {
        loggedIn("alice", "alice-pass");
        reply(openNotice("fire drill at three"), "noted");
    }

    /** The home with its work tab, which starts the pushes' listener; the launcher stands at the task's base as on a device. */
    private StaffHomeActivity home() throws Exception {
        aliceLoggedIn();
        return workTab();
    }

    private StaffHomeActivity workTab() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, SplashActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        launch(SplashActivity.class);
        started(StaffHomeActivity.class);
        StaffHomeActivity home = Robolectric.buildActivity(StaffHomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs)).getChildAt(2).performClick();
        await("the work tab", () -> home.findViewById(R.id.work_task) != null);
        return home;
    }

    private static DialogFragment banner(StaffHomeActivity home, String tag) {
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String token(String user) throws Exception {
        return new com.google.gson.Gson().fromJson(send("POST", "/_matrix/client/r0/login", null,
                "{\"type\":\"m.login.password\",\"user\":\"" + user + "\",\"password\":\"" + user + "-pass\"}"),
                com.google.gson.JsonObject.class).get("access_token").getAsString();
    }

    /** The notice list's rows (content, then whether its unread dot and its unread-replies badge show), top to bottom. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row == null) return null;
            TextView feedBadge = row.itemView.findViewById(R.id.feed_badge);
            rows.add(((TextView) row.itemView.findViewById(R.id.notice_content)).getText()
                    + (row.itemView.findViewById(R.id.badge).getVisibility() == View.VISIBLE ? " unread" : "")
                    + (feedBadge.getVisibility() == View.VISIBLE ? " replies " + feedBadge.getText() : ""));
        }
        return rows;
    }

    /** Picks an entry of the notice list's filter menu, as a tap does. */
    private static void filter(NoticeActivity notices, int entry) {
        click(notices.findViewById(R.id.l_filter));
        RecyclerView menu = (RecyclerView) shadowOf(notices.getApplication()).getLatestPopupWindow().getContentView();
        await("the filter menu", () -> menu.findViewHolderForAdapterPosition(entry) != null);
        click(menu.findViewHolderForAdapterPosition(entry).itemView);
    }

    /** The work tab's unread count, then the notices browsed as all, received and sent, each row with its unread badges. */
    @Test
    public void noticesAreBrowsedAllReceivedOrSentWithTheirUnreadBadges() throws Exception {
        aliceLoggedIn();
        NoticeApi api = NoticeApiKt.createNoticeApi();
        api.publishNotice(new CreateNoticeReq("notice", new NoticeContent("m.text", "sign in at the desk", null), null, ALICE,
                Collections.singletonList(BOB), Collections.emptyList(), false)).blockingAwait();
        String sent = NoticeApi.NoticeApiDefaults.noticeList(api, null, "sent", 1, 0, 9, null).blockingGet().get(0).getId();
        String bob = token("bob");
        send("POST", "/api/v1/swan/fan/reply/add/@bob:localhost", bob,
                "{\"topicId\":\"" + sent + "\",\"content\":{\"msgtype\":\"m.text\",\"message\":\"done\"}}");
        send("POST", "/api/v1/swan/fan/publish", bob, "{\"fanType\":\"notice\",\"content\":{\"msgtype\":\"m.text\",\"message\":\"the printer is fixed\"},"
                + "\"receivers\":[{\"fcid\":\"@alice:localhost\",\"name\":\"alice\"}],\"organizations\":[],\"notifyAll\":false}");

        StaffHomeActivity home = workTab();
        TextView unread = home.findViewById(R.id.notice_badge);
        await("the unread notices' badge", () -> unread.getVisibility() == View.VISIBLE && "1".contentEquals(unread.getText()));
        click(home.findViewById(R.id.work_notice));
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, started(NoticeActivity.class)).setup().get();
        RecyclerView list = notices.findViewById(R.id.recyclerview);
        TextView filter = notices.findViewById(R.id.filter);
        assertEquals("全部", filter.getText().toString());
        await("all notices", () -> Arrays.asList("the printer is fixed unread", "sign in at the desk replies 1").equals(rows(list)));

        filter(notices, 2);
        assertEquals("我收到的", filter.getText().toString());
        await("the received", () -> Collections.singletonList("the printer is fixed unread").equals(rows(list)));
        filter(notices, 1);
        assertEquals("我发出的", filter.getText().toString());
        await("the sent", () -> Collections.singletonList("sign in at the desk replies 1").equals(rows(list)));
    }

    @Test
    public void aPushedNoticeShowsItsBannerAndIsPutOffForAnHour() throws Exception {
        StaffHomeActivity home = home();
        publish("lunch is served");
        await("the notice's banner", () -> banner(home, "NoticeDialogFragment") != null && banner(home, "NoticeDialogFragment").getView() != null);
        View view = banner(home, "NoticeDialogFragment").getView();
        assertEquals("lunch is served", ((TextView) view.findViewById(R.id.notice_content)).getText().toString());
        assertEquals("Alice", ((TextView) view.findViewById(R.id.creator)).getText().toString());

        click(view.findViewById(R.id.bt_process_later));
        pick("一个小时后提醒我");
        await("put off", () -> "已设置稍后提醒".equals(ShadowToast.getTextOfLatestToast()));
        await("the banner closed", () -> banner(home, "NoticeDialogFragment") == null);
    }

    /** The pushed notice's banner: confirmed (read at the server), opened (its detail) or ignored (closed, still unread). */
    @Test
    public void aPushedNoticeIsConfirmedOpenedOrIgnored() throws Exception {
        StaffHomeActivity home = home();
        NoticeApi api = NoticeApiKt.createNoticeApi();
        publish("badge photos on friday");
        await("the first banner", () -> banner(home, "NoticeDialogFragment") != null && banner(home, "NoticeDialogFragment").getView() != null);
        click(banner(home, "NoticeDialogFragment").getView().findViewById(R.id.bt_send_receipt));
        await("confirmed: read at the server", () -> banner(home, "NoticeDialogFragment") == null
                && api.getUnreadNoticeCount("@alice:localhost").blockingGet().getUnread() == 0);

        String opened = publish("the lift is serviced");
        await("the second banner", () -> banner(home, "NoticeDialogFragment") != null && banner(home, "NoticeDialogFragment").getView() != null);
        click(banner(home, "NoticeDialogFragment").getView().findViewById(R.id.l_content));
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(opened, detail.getStringExtra("noticeId"));
        await("the banner closed", () -> banner(home, "NoticeDialogFragment") == null);

        publish("parking is full");
        await("the third banner", () -> banner(home, "NoticeDialogFragment") != null && banner(home, "NoticeDialogFragment").getView() != null);
        click(banner(home, "NoticeDialogFragment").getView().findViewById(R.id.bt_process_later));
        pick("忽略");
        await("ignored", () -> "已忽略".equals(ShadowToast.getTextOfLatestToast()) && banner(home, "NoticeDialogFragment") == null);
        // Ignoring sends nothing: the two notices not confirmed stay unread.
        assertEquals(2, api.getUnreadNoticeCount("@alice:localhost").blockingGet().getUnread());
    }

    /** A receipt still on its way when the home is recreated (the device turned) calls nothing back into the banner that went. */
    @Test
    public void aReceiptInFlightWhenTheHomeIsRecreatedCallsNothingBack() throws Exception {
        StaffHomeActivity home = home();
        NoticeApi api = NoticeApiKt.createNoticeApi();
        publish("the canteen closes early");
        await("the banner", () -> banner(home, "NoticeDialogFragment") != null && banner(home, "NoticeDialogFragment").getView() != null);
        banner(home, "NoticeDialogFragment").getView().findViewById(R.id.bt_send_receipt).performClick();
        home.recreate();
        await("read at the server", () -> api.getUnreadNoticeCount("@alice:localhost").blockingGet().getUnread() == 0);
        Thread.sleep(500);
        idle(10);
        assertTrue(ShadowLog.getLogsForTag("FinoChatClient").stream().noneMatch(log -> log.msg.contains("NoticeDialogFragment")));
    }

    @Test
    public void aNudgedTaskShowsItsReminderWhichOpensTheTask() throws Exception {
        StaffHomeActivity home = home();
        TaskApi api = TaskApiKt.createTaskApi();
        api.publishTask(new TaskReq(new NoticeContent("m.text", "file the expenses", null), null, ALICE,
                Arrays.asList(ALICE, BOB), Collections.emptyList(), false, 0L, 0, 0L)).blockingAwait();
        com.syvonix.finowork.model.PageData<com.syvonix.finowork.model.Task> sent = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> WorkApis.getTaskList(api, "sender", 1, 20, cont));
        String taskId = sent.getItems().get(0).getTaskId();
        api.hurryTask(new HurryReq(taskId, Collections.singletonList("@alice:localhost"))).blockingAwait();

        await("the task's reminder", () -> banner(home, "TaskPushDialogFragment") != null && banner(home, "TaskPushDialogFragment").getView() != null);
        View view = banner(home, "TaskPushDialogFragment").getView();
        assertEquals("你有一个未完成的任务", ((TextView) view.findViewById(R.id.notice_content)).getText().toString());
        click(view.findViewById(R.id.bt_send_receipt));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(com.syvonix.finowork.task.TaskDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(taskId, opened.getStringExtra("taskId"));
    }
    /** A manager sends a notice by organisation: the members of the group and of the groups below it get it. */
    @Test
    public void aNoticeToAnOrganisationReachesTheMembersBelowIt() throws Exception {
        aliceLoggedIn();
        uploadService();
        ARouter.getInstance().build("/finowork/noticeCreateActivity").navigation(app);
        com.syvonix.finowork.notice.NoticeCreateActivity create = Robolectric.buildActivity(
                com.syvonix.finowork.notice.NoticeCreateActivity.class, started(com.syvonix.finowork.notice.NoticeCreateActivity.class)).setup().get();
        ((android.widget.EditText) create.findViewById(R.id.et_notice)).setText("all hands at five");
        click(create.findViewById(R.id.rl_notice_receiver));
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        com.syvonix.finowork.notice.NoticeSelectorActivity selector = Robolectric.buildActivity(
                com.syvonix.finowork.notice.NoticeSelectorActivity.class, pick).setup().get();
        View byOrganisation = selector.findViewById(R.id.rl_by_organization);
        await("sending by organisation offered", () -> byOrganisation.getVisibility() == View.VISIBLE);
        click(byOrganisation);
        Intent orgPick = shadowOf(selector).getNextStartedActivityForResult().intent;
        com.syvonix.finowork.notice.OrganizationActivity groups = Robolectric.buildActivity(
                com.syvonix.finowork.notice.OrganizationActivity.class, orgPick).setup().get();
        RecyclerView rows = groups.findViewById(R.id.rv_organization);
        await("the group alice manages", () -> rows.getChildCount() == 1);
        idle(10);
        assertEquals("Head office", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        click(rows.getChildAt(0).findViewById(R.id.cb_organization));
        click(groups.findViewById(R.id.bt_confirm));
        shadowOf(selector).receiveResult(orgPick, android.app.Activity.RESULT_OK, shadowOf(groups).getResultIntent());
        ((androidx.appcompat.widget.Toolbar) selector.findViewById(R.id.tb_notice_selector)).getMenu().performIdentifierAction(R.id.confirm, 0);
        shadowOf(create).receiveResult(pick, android.app.Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("1组", ((TextView) create.findViewById(R.id.tv_num)).getText().toString());
        ((androidx.appcompat.widget.Toolbar) create.findViewById(R.id.tb_notice_create)).getMenu().performIdentifierAction(R.id.send, 0);
        await("the notice sent", create::isFinishing);
        for (String user : new String[]{"bob", "carol"}) {
            String token = token(user);
            String received = new String(new java.net.URL(serverUrl() + "/api/v1/swan/fan/list/@" + user + ":localhost/received?access_token=" + token)
                    .openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(user + ": " + received, received.contains("all hands at five"));
        }
    }
    /** People chosen stay chosen when the organisation picker is left without a choice. */
    @Test
    public void cancellingTheOrganisationPickerKeepsThePeopleChosen() throws Exception {
        aliceLoggedIn();
        // As the notice's screen opens the picker once bob is chosen.
        Intent chosen = new Intent(app, com.syvonix.finowork.notice.NoticeSelectorActivity.class)
                .putParcelableArrayListExtra("EXTRA_RECEIVERS", new java.util.ArrayList<>(Collections.singletonList(BOB)))
                .putParcelableArrayListExtra("EXTRA_ORGANIZATIONS", new java.util.ArrayList<android.os.Parcelable>());
        com.syvonix.finowork.notice.NoticeSelectorActivity selector = Robolectric.buildActivity(
                com.syvonix.finowork.notice.NoticeSelectorActivity.class, chosen).setup().get();
        View byOrganisation = selector.findViewById(R.id.rl_by_organization);
        await("sending by organisation offered", () -> byOrganisation.getVisibility() == View.VISIBLE);
        click(byOrganisation);
        shadowOf(selector).receiveResult(shadowOf(selector).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
        ((androidx.appcompat.widget.Toolbar) selector.findViewById(R.id.tb_notice_selector)).getMenu().performIdentifierAction(R.id.confirm, 0);
        assertEquals(Collections.singletonList(BOB), shadowOf(selector).getResultIntent().getParcelableArrayListExtra("EXTRA_RECEIVERS"));
    }
    /** An upload still running from another screen (the net disk's) when a notice is written does not become its attachment. */
    @Test
    public void anUploadFromElsewhereDoesNotBecomeTheNoticesAttachment() throws Exception {
        aliceLoggedIn();
        com.syvonix.finochat.repository.upload.FileUploadService uploads = uploadService();
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        java.io.File file = new java.io.File(app.getCacheDir(), "minutes.pdf");
        java.nio.file.Files.write(file.toPath(), "%PDF minutes".getBytes());
        uploads.startUpload(app, new java.util.ArrayList<>(Collections.singletonList(
                new com.syvonix.finochat.repository.upload.SharedDataItem(android.net.Uri.fromFile(file)))));
        uploads.onStartCommand(awaitUploadStart(), 0, 1);

        ARouter.getInstance().build("/finowork/noticeCreateActivity").navigation(app);
        com.syvonix.finowork.notice.NoticeCreateActivity create = Robolectric.buildActivity(
                com.syvonix.finowork.notice.NoticeCreateActivity.class, started(com.syvonix.finowork.notice.NoticeCreateActivity.class)).setup().get();
        await("the other upload done", () -> uploads.getUploadFiles().isEmpty());
        idle(10);
        assertEquals(null, androidx.lifecycle.ViewModelProviders.of(create).get(com.syvonix.finowork.notice.NoticeCreateViewModel.class)
                .getSelectedFile().getValue());
    }
    /** A notice's attachment goes up through the upload service the screen binds, and is sent with the notice. */
    @Test
    public void aNoticesAttachmentIsUploadedThroughTheServiceAndSent() throws Exception {
        aliceLoggedIn();
        // The host's part: the upload service the screen binds runs, as on a device.
        com.syvonix.finochat.repository.upload.FileUploadService uploads = uploadService();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        java.io.File file = new java.io.File(app.getCacheDir(), "agenda.pdf");
        java.nio.file.Files.write(file.toPath(), "%PDF agenda".getBytes());

        ARouter.getInstance().build("/finowork/noticeCreateActivity").navigation(app);
        com.syvonix.finowork.notice.NoticeCreateActivity create = Robolectric.buildActivity(
                com.syvonix.finowork.notice.NoticeCreateActivity.class, started(com.syvonix.finowork.notice.NoticeCreateActivity.class)).setup().get();
        click(create.findViewById(R.id.iv_upload));
        pick(app.getString(R.string.fc_upload_files_from_native));
        Intent pickFile = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickFile.getAction());
        shadowOf(create).receiveResult(pickFile, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        // The service is started with the file, as the system starts it.
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && (start.getAction() == null || !start.getComponent().getClassName().equals(com.syvonix.finochat.repository.upload.FileUploadService.class.getName())));
        assertTrue(start != null);
        uploads.onStartCommand(start, 0, 1);
        com.syvonix.finowork.notice.NoticeCreateViewModel model = androidx.lifecycle.ViewModelProviders.of(create)
                .get(com.syvonix.finowork.notice.NoticeCreateViewModel.class);
        await("the attachment uploaded", () -> model.getSelectedFile().getValue() != null && model.getSelectedFile().getValue().getStatus() == 5);

        ((android.widget.EditText) create.findViewById(R.id.et_notice)).setText("the agenda");
        idle(10);
        ((androidx.appcompat.widget.Toolbar) create.findViewById(R.id.tb_notice_create)).getMenu().performIdentifierAction(R.id.send, 0);
        // No receiver chosen: the notice goes to the sender, after asking.
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await("the notice sent", create::isFinishing);
        List<Notice> sent = NoticeApi.NoticeApiDefaults.noticeList(NoticeApiKt.createNoticeApi(), null, "sent", 1, 0, 9, null).blockingGet();
        assertEquals("agenda.pdf", sent.get(0).getFile().getName());
    }
}
