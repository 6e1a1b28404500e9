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
import com.syvonix.finowork.notice.NoticeDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices: one read, replied to, its reply deleted and the notice recalled; pushed notices and task reminders show their banners over the home. */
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

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aNoticeIsReadRepliedToItsReplyDeletedAndTheNoticeRecalled() throws Exception {
        aliceLoggedIn();
        String id = publish("fire drill at three");
        ARouter.getInstance().build("/finowork/noticeDetailActivity").withString("noticeId", id)
                .withString("EXTRA_CREATOR", "@alice:localhost").withString("EXTRA_STATUS", "unread").navigation(app);
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, started(NoticeDetailActivity.class)).setup().get();
        TextView receipt = detail.findViewById(R.id.receipt);
        await("the notice", () -> "fire drill at three".equals(((TextView) detail.findViewById(R.id.notice_content)).getText().toString()));
        await("alice's read", () -> "1人未读".equals(receipt.getText().toString()));

        InputKeyboard input = detail.findViewById(R.id.inputKeyboard);
        input.getEmotionEditText().setText("noted");
        click(input.getBtnSend());
        RecyclerView replies = detail.findViewById(R.id.rv_reply);
        await("the reply", () -> replies.getAdapter().getItemCount() == 1 && replies.getChildCount() == 1);
        assertEquals("全部(1)", ((TextView) detail.findViewById(R.id.reply_count)).getText().toString());
        assertEquals("", input.getEmotionEditText().getText().toString());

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

    /** The home with its work tab, which starts the pushes' listener; the launcher stands at the task's base as on a device. */
    private StaffHomeActivity home() throws Exception {
        aliceLoggedIn();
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
}
