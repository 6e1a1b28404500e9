package com.syvonix.finowork.todo

import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.syvonix.finochat.components.text.formatDate
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finowork.R
import com.syvonix.finowork.api.createTodoApi
import com.syvonix.finowork.model.Content
import com.syvonix.finowork.model.Ownership
import com.syvonix.finowork.model.RoomInfo
import com.syvonix.finowork.model.Todo
import com.syvonix.finowork.model.TodoRefreshEvent
import com.syvonix.utility.utils.hideSoftInput
import com.syvonix.utility.utils.attrColor
import io.reactivex.Completable
import kotlinx.android.synthetic.main.activity_todo.*
import com.alibaba.android.arouter.launcher.ARouter
import com.bigkoo.pickerview.TimePickerView
import com.jakewharton.rxbinding2.widget.RxTextView
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert
import java.util.Calendar

@Route(path = RouterMap.WORK_TODO_ACTIVITY)
internal class TodoActivity : BaseActivity() {

    /**
     * Assigned in onCreate, either at once or when the fetch returns, so the menu callbacks check
     * isInitialized before reading it.
     */
    private lateinit var todo: Todo

    private fun refreshView() {
        if (!isNewTodo()) {
            setTitle(R.string.todo_helper)
        }
        // A status of 3 locks the content and reminder fields, and onPrepareOptionsMenu hides save
        // for the same status.
        if (todo.ownership.status == 3) {
            et_content.isFocusable = false
            et_content.isEnabled = false
            notice_time.isEnabled = false
        }

        invalidateOptionsMenu()

        et_content.setText(todo.content.body)
        // Moves the cursor to the end of the loaded text.
        et_content.setSelection(et_content.text.length)
        // textChanges emits the current text on subscribe, so the body is first reset to the value
        // just loaded, then updated on every keystroke.
        RxTextView.textChanges(et_content)
                .subscribe {
                    todo.content.body = it.toString()
                }

        from.visibility = if (todo.roominfo?.room_id.isNullOrEmpty()) View.GONE else View.VISIBLE
        from.setContent(todo.roominfo?.name)
        from.setOnClickListener {
            ARouter.getInstance().build("/finoroom/roomActivity")
                    .withString("roomId", todo.roominfo?.room_id)
                    .withString("eventId", todo.roominfo?.event_id)
                    .navigation(this)
        }

        // A finish_time of 0 means no reminder: it shows placeholder text in grey; any other value
        // shows the formatted date in a darker color.
        fun updateNotice() {
            notice_time.setContent(
                    if (todo.ownership.finish_time == 0L) "不提醒" else formatDate(
                            todo.ownership.finish_time,
                            false, false, false, false,
                            true, true, false, false, false, false, false
                    )
            )
            notice_time.setContentTextColor(Color.parseColor(
                    if (todo.ownership.finish_time == 0L) "#9b9b9b" else "#333333"))
        }
        updateNotice()
        notice_time.setOnClickListener {
            hideSoftInput()
            // The picker's range starts at the current moment and has no upper bound.
            val pickerView = TimePickerView.Builder(this,
                    TimePickerView.OnTimeSelectListener { date, view ->
                        todo.ownership.finish_time = date.time
                        // Picking a time that is already past gives status 2, and a future time
                        // gives status 1; save still rejects a past time with the dialog.
                        todo.ownership.status = if (System.currentTimeMillis() > date.time) 2 else 1
                        updateNotice()
                    }
            ).setRangDate(Calendar.getInstance(), null)
                    .setCancelText("取消提醒").setSubmitColor(attrColor(this, R.attr.TP_color_normal))
                    .setCancelColor(attrColor(this, R.attr.TP_color_normal)).build()
            // The cancel button is rebound to clear the reminder (finish_time 0, status 1) instead
            // of only closing the picker.
            pickerView.findViewById(R.id.btnCancel).setOnClickListener {
                todo.ownership.finish_time = 0L
                todo.ownership.status = 1
                updateNotice()
                pickerView.dismiss()
            }
            pickerView.setDate(Calendar.getInstance())
            pickerView.show()
        }
    }

    private fun isNewTodo() = todo.memo_id == null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_todo)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val todoId = intent.getStringExtra("todoId")
        val roomId = intent.getStringExtra("roomId")
        if (todoId == null) {
            // currentSession!! throws if no session is active.
            todo = Todo(
                    type = null,
                    memo_id = null,
                    cur_user_id = ServiceFactory.getInstance().sessionManager
                            .currentSession!!.myUserId,
                    tags = null,
                    roominfo = if (roomId == null) null else RoomInfo(
                            room_id = roomId,
                            event_id = intent.getStringExtra("eventId"),
                            sender = intent.getStringExtra("sender"),
                            name = intent.getStringExtra("roomName")
                    ),
                    content = Content(
                            intent.getStringExtra("content") ?: "",
                            "m.text",
                            null,
                            null
                    ),
                    ownership = Ownership(0L, null, null, null, null))
            refreshView()
        } else {
            asyncIO(createTodoApi().getTodo(todoId)).subscribe({
                todo = it.first()
                refreshView()
            }, {
                Log.e("TodoActivity", "fetchTodo", it)
                Toast.makeText(this, "获取待办详情失败", Toast.LENGTH_SHORT).show()
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, R.id.save, 0, R.string.save)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.save).isVisible = ::todo.isInitialized && todo.ownership.status != 3
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.save -> {
                if (::todo.isInitialized) todo.run {
                    if (content.body.isEmpty()) {
                        Toast.makeText(this@TodoActivity, "请输入待办事项", Toast.LENGTH_SHORT).show()
                        return@run
                    }

                    // 待办提醒时间不能比现在早
                    if (ownership.finish_time != 0L && ownership.finish_time < System.currentTimeMillis()) {
                        alert(DeadlineExpiredDialog).show()
                        return@run
                    }

                    val saveRequest: Completable = if (isNewTodo()) createTodoApi().createTodo(this) else createTodoApi().updateTodo(this)
                    asyncIO(saveRequest).subscribe({
                                             Toast.makeText(this@TodoActivity, "保存成功", Toast.LENGTH_SHORT).show()
                                             RxBus.post(TodoRefreshEvent("", null))
                                             finish()
                                         }, {
                                             Log.e("TodoActivity", "createTodo", it)
                                             Toast.makeText(this@TodoActivity, "保存失败", Toast.LENGTH_SHORT).show()
                                         })
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Used as the alert's builder block; its only button just dismisses the dialog.
     */
    private object DeadlineExpiredDialog : (AlertBuilder<out DialogInterface>) -> Unit  {
        override fun invoke(receiver: AlertBuilder<out DialogInterface>) {
            receiver.message = "待办提醒时间已过,请重新设置"
            receiver.positiveButton(android.R.string.ok) {
                // do nothing
            }
        }

    }

    companion object
}
