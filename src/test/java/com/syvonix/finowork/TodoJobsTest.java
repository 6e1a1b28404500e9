package com.syvonix.finowork;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochatapp.AppStart;
import com.syvonix.finowork.api.TodoApi;
import com.syvonix.finowork.api.TodoApiKt;
import com.syvonix.finowork.model.Content;
import com.syvonix.finowork.model.Ownership;
import com.syvonix.finowork.model.Todo;
import com.syvonix.finowork.todo.TodoActivity;
import com.syvonix.finowork.todo.TodoListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** To-dos: one made from a chat message (as the message menu's to-do option opens the editor), listed and ticked done, sorted. */
public class TodoJobsTest extends AppStart {

    @Test
    public void aTodoFromAMessageIsListedAndTickedDone() throws Exception {
        loggedIn("alice", "alice-pass");
        ARouter.getInstance().build("/finowork/todoActivity")
                .withString("content", "send the report").withString("eventId", "$e1").withString("roomId", "!r1:localhost")
                .withString("roomName", "Team").withString("sender", "@bob:localhost").navigation(app);
        Intent editor = started(TodoActivity.class);
        TodoActivity todo = Robolectric.buildActivity(TodoActivity.class, editor).setup().get();
        assertEquals("send the report", ((TextView) todo.findViewById(R.id.et_content)).getText().toString());
        shadowOf(todo).clickMenuItem(R.id.save);
        await("the to-do saved", todo::isFinishing);

        ARouter.getInstance().build("/finowork/todoListActivity").navigation(app);
        TodoListActivity list = Robolectric.buildActivity(TodoListActivity.class, started(TodoListActivity.class)).setup().get();
        RecyclerView pending = list.findViewById(R.id.rv_todo_unfinished);
        await("the pending to-do", () -> pending.getAdapter().getItemCount() == 1 && pending.getChildCount() == 1);
        assertEquals("send the report", ((TextView) pending.getChildAt(0).findViewById(R.id.content)).getText().toString());
        assertEquals("待办(1)", ((TextView) list.findViewById(R.id.todo_title)).getText().toString());

        ((CheckBox) pending.getChildAt(0).findViewById(R.id.cb_select)).setChecked(true);
        // An empty list stands replaced by its empty layout.
        await("the to-do done", () -> pending.getAdapter().getItemCount() == 0
                && list.findViewById(R.id.rv_todo_finished) != null
                && ((RecyclerView) list.findViewById(R.id.rv_todo_finished)).getAdapter().getItemCount() == 1);
        assertEquals("待办(0)", ((TextView) list.findViewById(R.id.todo_title)).getText().toString());
    }

    /** A listed to-do opens in its editor, which leads back to the message it came from; a long press deletes it. */
    @Test
    public void aTodoLeadsBackToItsMessageAndIsDeleted() throws Exception {
        loggedIn("alice", "alice-pass");
        ARouter.getInstance().build("/finowork/todoActivity")
                .withString("content", "book the room").withString("eventId", "$e2").withString("roomId", "!r2:localhost")
                .withString("roomName", "Team").withString("sender", "@bob:localhost").navigation(app);
        TodoActivity made = Robolectric.buildActivity(TodoActivity.class, started(TodoActivity.class)).setup().get();
        shadowOf(made).clickMenuItem(R.id.save);
        await("the to-do saved", made::isFinishing);

        ARouter.getInstance().build("/finowork/todoListActivity").navigation(app);
        TodoListActivity list = Robolectric.buildActivity(TodoListActivity.class, started(TodoListActivity.class)).setup().get();
        RecyclerView pending = list.findViewById(R.id.rv_todo_unfinished);
        await("the pending to-do", () -> pending.getChildCount() == 1);
        click(pending.getChildAt(0));
        TodoActivity edit = Robolectric.buildActivity(TodoActivity.class, started(TodoActivity.class)).setup().get();
        await("its message's room", () -> edit.findViewById(R.id.from).getVisibility() == android.view.View.VISIBLE);
        click(edit.findViewById(R.id.from));
        // The room opens as the router hands it on: its start is waited for, not assumed at once.
        await("the room started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent room = started(com.syvonix.finochatmessage.chat.ui.RoomActivity.class);
        assertEquals("!r2:localhost", room.getStringExtra("roomId"));
        assertEquals("$e2", room.getStringExtra("eventId"));

        pending.getChildAt(0).performLongClick();
        android.widget.ListView entries = (android.widget.ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        idle(0);
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, entries.getAdapter().getItemId(0));
        await("the to-do deleted", () -> pending.getAdapter().getItemCount() == 0);
    }

    /** The pending to-dos' texts, top to bottom. */
    private static java.util.List<String> rows(RecyclerView list) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            texts.add(row == null ? null : ((TextView) row.itemView.findViewById(R.id.content)).getText().toString());
        }
        return texts;
    }

    /** The sort toggle: by remind time (those with one first, soonest first), then by creation time (newest first). */
    @Test
    public void theSortToggleReordersThePendingTodos() throws Exception {
        loggedIn("alice", "alice-pass");
        TodoApi api = TodoApiKt.createTodoApi();
        long now = System.currentTimeMillis();
        long[] reminders = {now + 3600_000L, 0L, now + 7200_000L};
        String[] texts = {"call the bank", "water the plants", "pay the rent"};
        for (int i = 0; i < texts.length; i++) {
            // The server stamps each to-do's creation time in milliseconds: one apart at least.
            long before = System.currentTimeMillis();
            while (System.currentTimeMillis() == before) Thread.onSpinWait();
            api.createTodo(new Todo(null, null, "@alice:localhost", null, null, new Content(texts[i], "m.text", null, null),
                    new Ownership(reminders[i], null, null, null, null))).blockingAwait();
        }
        ARouter.getInstance().build("/finowork/todoListActivity").navigation(app);
        TodoListActivity list = Robolectric.buildActivity(TodoListActivity.class, started(TodoListActivity.class)).setup().get();
        RecyclerView pending = list.findViewById(R.id.rv_todo_unfinished);
        TextView sortBy = list.findViewById(R.id.sort_by);
        assertEquals("提醒时间", sortBy.getText().toString());
        await("sorted by remind time", () -> Arrays.asList("call the bank", "pay the rent", "water the plants").equals(rows(pending)));

        click(sortBy);
        assertEquals("创建时间", sortBy.getText().toString());
        await("sorted by creation time", () -> Arrays.asList("pay the rent", "water the plants", "call the bank").equals(rows(pending)));
    }

    @Test
    public void anEmptyTodoIsNotSaved() throws Exception {
        loggedIn("alice", "alice-pass");
        ARouter.getInstance().build("/finowork/todoActivity").navigation(app);
        TodoActivity todo = Robolectric.buildActivity(TodoActivity.class, started(TodoActivity.class)).setup().get();
        shadowOf(todo).clickMenuItem(R.id.save);
        assertEquals("请输入待办事项", ShadowToast.getTextOfLatestToast());
        assertFalse(todo.isFinishing());
    }
}
