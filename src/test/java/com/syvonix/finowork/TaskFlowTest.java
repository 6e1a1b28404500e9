package com.syvonix.finowork;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.syvonix.finochatapp.AppStart;
import com.syvonix.finochatapp.modules.login.ui.SplashActivity;
import com.syvonix.finochatapp.modules.home.StaffHomeActivity;
import com.syvonix.finowork.api.TaskApi;
import com.syvonix.finowork.api.TaskApiKt;
import com.syvonix.finowork.api.WorkApis;
import com.syvonix.finowork.model.NoticeContent;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.model.PageData;
import com.syvonix.finowork.model.StatusReq;
import com.syvonix.finowork.model.Task;
import com.syvonix.finowork.model.TaskReq;
import com.syvonix.finowork.notice.NoticeSelectorActivity;
import com.syvonix.finowork.task.TaskActivity;
import com.syvonix.finowork.task.TaskCreateActivity;
import com.syvonix.finowork.task.TaskDetailActivity;
import com.syvonix.finowork.task.TaskReceiverActivity;
import com.syvonix.finowork.task.UserSelectActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tasks from the work tab: created with receivers and listed, a draft restored, who finished and the nudge of the rest. */
public class TaskFlowTest extends AppStart {

    /** alice's session; the SDK (sdk part) does not load its own user's profile yet, so her seed name is put where it would. */
    private void aliceLoggedIn() throws Exception {
        loggedIn("alice", "alice-pass");
        com.syvonix.finochat.services.ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getMyUser().displayname = "alice";
    }

    /** The work tab of the home, as a user reaches it. */
    private StaffHomeActivity workTab() throws Exception {
        aliceLoggedIn();
        launch(SplashActivity.class);
        started(StaffHomeActivity.class);
        StaffHomeActivity home = Robolectric.buildActivity(StaffHomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(com.syvonix.finochatapp.R.id.ll_tabs)).getChildAt(2).performClick();
        await("the work tab", () -> home.findViewById(R.id.work_task) != null);
        return home;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void aTaskIsCreatedForTheSenderAloneAndListed() throws Exception {
        StaffHomeActivity home = workTab();
        click(home.findViewById(R.id.work_task));
        Intent tasks = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), tasks.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<TaskActivity> listController = Robolectric.buildActivity(TaskActivity.class, tasks).create();
        TaskActivity list = listController.get();
        // Taken before the first page: while the list is empty its status layout stands in the list's place.
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        listController.start().postCreate(null).resume().visible();
        click(list.findViewById(R.id.fab_create_task));
        TaskCreateActivity create = open(shadowOf(list).getNextStartedActivity(), TaskCreateActivity.class);
        ((EditText) create.findViewById(R.id.et_notice)).setText("book the room");

        click(create.findViewById(R.id.rl_notice_receiver));
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        NoticeSelectorActivity selector = open(pick, NoticeSelectorActivity.class);
        click(selector.findViewById(R.id.rl_by_self));
        assertTrue(selector.isFinishing());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("1人", ((TextView) create.findViewById(R.id.tv_num)).getText().toString());

        // The send action listens on the toolbar's menu item itself (noMoreClick).
        ((androidx.appcompat.widget.Toolbar) create.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.send, 0);
        await("the task sent", create::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        await("the new task listed", () -> rows.getChildCount() > 0
                && rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.content) != null
                && "book the room".equals(((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.content)).getText().toString()));
    }

    @Test
    public void anUnsentTaskIsOfferedAsADraftNextTime() throws Exception {
        aliceLoggedIn();
        TaskCreateActivity first = Robolectric.buildActivity(TaskCreateActivity.class).setup().get();
        ((EditText) first.findViewById(R.id.et_notice)).setText("call the printer");
        first.finish();

        TaskCreateActivity again = Robolectric.buildActivity(TaskCreateActivity.class).setup().get();
        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("call the printer", ((EditText) again.findViewById(R.id.et_notice)).getText().toString());

        // The prompt is offered once: both answers clear the draft.
        TaskCreateActivity third = Robolectric.buildActivity(TaskCreateActivity.class).setup().get();
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertEquals("", ((EditText) third.findViewById(R.id.et_notice)).getText().toString());
    }

    @Test
    public void theCreatorSeesWhoFinishedAndNudgesTheRest() throws Exception {
        loggedIn("alice", "alice-pass");
        TaskApi api = TaskApiKt.createTaskApi();
        NoticeUser alice = new NoticeUser("@alice:localhost", "alice", null);
        api.publishTask(new TaskReq(new NoticeContent("m.text", "sign the form", null), null, alice,
                Arrays.asList(alice, new NoticeUser("@bob:localhost", "bob", null)), Collections.emptyList(),
                false, 0L, 0, 0L)).blockingAwait();
        PageData<Task> sent = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> WorkApis.getTaskList(api, "sender", 1, 20, cont));
        String taskId = sent.getItems().get(0).getTaskId();
        api.updateTaskStatus(new StatusReq(taskId, "@alice:localhost", "finished", 0)).blockingAwait();

        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent().putExtra("taskId", taskId)).setup().get();
        TextView finished = detail.findViewById(R.id.finished_status);
        await("the task", () -> "1/2人已完成".equals(finished.getText().toString()));
        click(finished);
        TaskReceiverActivity receivers = open(shadowOf(detail).getNextStartedActivity(), TaskReceiverActivity.class);
        ViewPager pages = receivers.findViewById(R.id.view_pager);
        await("the receivers", () -> pages.getAdapter() != null);
        assertEquals("未完成(1)", pages.getAdapter().getPageTitle(0).toString());
        assertEquals("已完成(1)", pages.getAdapter().getPageTitle(1).toString());

        Button hurry = receivers.findViewById(R.id.hurry);
        assertEquals("催一下", hurry.getText().toString());
        click(hurry);
        Intent pick = shadowOf(receivers).getNextStartedActivityForResult().intent;
        UserSelectActivity select = open(pick, UserSelectActivity.class);
        RecyclerView people = select.findViewById(R.id.rv);
        await("the unfinished", () -> people.getChildCount() == 1);
        click(people.getChildAt(0));
        Button confirm = select.findViewById(R.id.confirm);
        assertEquals("确定(1)", confirm.getText().toString());
        click(confirm);
        shadowOf(receivers).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        await("the nudge sent", () -> !hurry.isEnabled());
        assertEquals("已确定", ShadowToast.getTextOfLatestToast());
        assertTrue(hurry.getText().toString().endsWith("后可再次提醒"));
    }

    @Test
    public void aReminderLaterThanTheDeadlineAllowsIsRefusedAndCleared() throws Exception {
        aliceLoggedIn();
        TaskCreateActivity create = Robolectric.buildActivity(TaskCreateActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.et_notice)).setText("water the plants");
        TextView remind = create.findViewById(R.id.tvRemindTime);
        assertEquals("不提醒", remind.getText().toString());

        click(create.findViewById(R.id.task_remind));
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        com.syvonix.finowork.task.TaskRemindActivity remindScreen = open(pick, com.syvonix.finowork.task.TaskRemindActivity.class);
        click(remindScreen.findViewById(R.id.container_remind_before_1d));
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(remindScreen).getResultIntent());
        assertEquals("截止前1天 工作", remind.getText().toString());

        // A deadline half an hour away leaves no room for a reminder a day before it.
        androidx.lifecycle.ViewModelProviders.of(create).get(com.syvonix.finowork.task.TaskCreateViewModel.class)
                .getEndTime().setValue(System.currentTimeMillis() + 1800000L);
        ((androidx.appcompat.widget.Toolbar) create.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.send, 0);
        android.app.AlertDialog conflict = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("提醒时间与任务截止时间冲突，请修改任务提醒", shadowOf(conflict).getTitle().toString());
        click(conflict.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("不提醒", remind.getText().toString());
        assertFalse(create.isFinishing());
    }
    /** The list row's tick: the creator confirms and the task is closed at the server and leaves the unfinished list. */
    @Test
    public void aRowsTickClosesTheCreatorsTask() throws Exception {
        StaffHomeActivity home = workTab();
        TaskApi api = TaskApiKt.createTaskApi();
        NoticeUser alice = new NoticeUser("@alice:localhost", "alice", null);
        api.publishTask(new TaskReq(new NoticeContent("m.text", "renew the lease", null), null, alice,
                Arrays.asList(alice, new NoticeUser("@bob:localhost", "bob", null)), Collections.emptyList(),
                false, 0L, 0, 0L)).blockingAwait();
        click(home.findViewById(R.id.work_task));
        TaskActivity list = open(shadowOf(home).getNextStartedActivity(), TaskActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        android.view.View[] row = new android.view.View[1];
        await("the task's row", () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView content = rows.getChildAt(i).findViewById(R.id.content);
                if (content != null && "renew the lease".equals(content.getText().toString())) row[0] = rows.getChildAt(i);
            }
            return row[0] != null;
        });
        click(row[0].findViewById(R.id.cb_select));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        await("the task closed at the server", () -> {
            try {
                PageData<Task> sent = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                        (scope, cont) -> WorkApis.getTaskList(api, "sender", 1, 20, cont));
                return sent.getItems().get(0).getStatus() == 2;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // The list shows unfinished tasks: the closed one, the only one, leaves it (the empty layout
        // then stands in the list's place, which no longer lays out its rows).
        await("the row gone", () -> rows.getAdapter().getItemCount() == 0);
    }

    /** A list longer than its first page shows every task as it is scrolled. */
    @Test
    public void aLongTaskListShowsEveryTask() throws Exception {
        StaffHomeActivity home = workTab();
        TaskApi api = TaskApiKt.createTaskApi();
        NoticeUser alice = new NoticeUser("@alice:localhost", "alice", null);
        for (int i = 1; i <= 25; i++) {
            api.publishTask(new TaskReq(new NoticeContent("m.text", "task " + i, null), null, alice,
                    Collections.singletonList(alice), Collections.emptyList(), false, 0L, 0, 0L)).blockingAwait();
        }
        click(home.findViewById(R.id.work_task));
        RecyclerView rows = open(shadowOf(home).getNextStartedActivity(), TaskActivity.class).findViewById(R.id.recyclerview);
        await("all 25 tasks", () -> {
            rows.scrollToPosition(Math.max(0, rows.getAdapter().getItemCount() - 1));
            return rows.getAdapter().getItemCount() == 25;
        });
    }
}
