package com.syvonix.finowork;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finowork.api.TaskApi;
import com.syvonix.finowork.api.TaskApiKt;
import com.syvonix.finowork.api.WorkApis;
import com.syvonix.finowork.model.NoticeContent;
import com.syvonix.finowork.model.NoticeUser;
import com.syvonix.finowork.model.PageData;
import com.syvonix.finowork.model.Task;
import com.syvonix.finowork.model.TaskReq;
import com.syvonix.finowork.task.TaskDetailActivity;
import com.syvonix.finowork.task.TaskStatusActions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import static org.junit.Assert.assertEquals;

/** Tasks: one that alice sent, opened as a task link opens it (FinoRouter's route), commented on and closed. */
public class TaskJobsTest extends AppStart {

    @Test
    public void aTaskIsOpenedCommentedOnAndClosed() throws Exception {
        loggedIn("alice", "alice-pass");
        TaskApi api = TaskApiKt.createTaskApi();
        NoticeUser alice = new NoticeUser("@alice:localhost", "alice", null);
        api.publishTask(new TaskReq(new NoticeContent("m.text", "prepare the slides", null), null, alice,
                Arrays.asList(alice, new NoticeUser("@bob:localhost", "bob", null)), Collections.emptyList(),
                false, 0L, 0, 0L)).blockingAwait();
        PageData<Task> sent = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> WorkApis.getTaskList(api, "sender", 1, 20, cont));
        String taskId = sent.getItems().get(0).getTaskId();

        ARouter.getInstance().build("/finowork/taskDetailActivity").withString("taskId", taskId).navigation(app);
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, started(TaskDetailActivity.class)).setup().get();
        TextView content = detail.findViewById(R.id.content);
        await("the task", () -> "prepare the slides".equals(content.getText().toString()));
        assertEquals("0/2人已完成", ((TextView) detail.findViewById(R.id.finished_status)).getText().toString());

        // A comment names its writer by the session user's display name; the SDK (sdk part) does not
        // load its own user's profile yet, so the test puts the seed's name where it would.
        com.syvonix.finochat.services.ServiceFactory.getInstance().getSessionManager()
                .getCurrentSession().getMyUser().displayname = "alice";
        ((EditText) detail.findViewById(R.id.et_reply)).setText("on it");
        click(detail.findViewById(R.id.send));
        RecyclerView comments = detail.findViewById(R.id.rv_reply);
        await("the comment", () -> comments.getAdapter().getItemCount() == 1);
        assertEquals("全部(1)", ((TextView) detail.findViewById(R.id.reply_count)).getText().toString());

        Button status = detail.findViewById(R.id.task_status);
        assertEquals("关闭任务", status.getText().toString());
        click(status);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        await("the task closed", () -> "重新开启".equals(status.getText().toString()));
    }

    private static Task task(String creator, int status, String personStatus) {
        NoticeUser user = new NoticeUser(creator, "x", null);
        return new Task("t1", new NoticeContent("m.text", "x", null), null, Collections.emptyList(), Collections.emptyList(),
                0L, user, 1, 0, 0L, 0L, status, -1, personStatus, 0, 0, 0, "read");
    }

    @Test
    public void theTickClosesOrReopensForTheCreatorAndFinishesOrTakesBackForAReceiver() throws Exception {
        loggedIn("alice", "alice-pass");
        assertEquals("closed", TaskStatusActions.INSTANCE.nextStatus(task("@alice:localhost", 1, "unfinished")));
        assertEquals("starting", TaskStatusActions.INSTANCE.nextStatus(task("@alice:localhost", 2, "unfinished")));
        assertEquals("finished", TaskStatusActions.INSTANCE.nextStatus(task("@bob:localhost", 1, "unfinished")));
        assertEquals("unfinished", TaskStatusActions.INSTANCE.nextStatus(task("@bob:localhost", 1, "finished")));
    }
}
