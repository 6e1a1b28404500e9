package com.syvonix.finowork.task

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.text.formatDate
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.matrix.isMe
import com.syvonix.finochat.router.RouterMap
import com.syvonix.finochat.utils.Log
import com.syvonix.finowork.R
import com.syvonix.finowork.model.TaskFlow
import com.syvonix.finowork.model.TaskRefreshEvent
import com.syvonix.finowork.model.TaskReply
import com.syvonix.finowork.model.TaskStatus
import com.syvonix.finowork.notice.NoticeAttachmentBinder

/**
 * One task (extra "taskId"): its text, creator, deadline and attachment, how many finished it,
 * the tick of TaskStatusActions, and its comments with a box to add one.
 */
@Route(path = RouterMap.WORK_TASK_DETAIL_ACTIVITY)
class TaskDetailActivity : BaseActivity() {

    private val viewModel by lazy { ViewModelProviders.of(this).get(TaskDetailViewModel::class.java) }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_detail)
        initToolBar(findViewById(R.id.toolbar), "任务详情")
        viewModel.taskId = intent.getStringExtra("taskId") ?: ""

        val status = findViewById<Button>(R.id.task_status)
        observe(viewModel.task) { task ->
            findViewById<TextView>(R.id.content).text = task.content.message
            findViewById<TextView>(R.id.sender).text = if (task.creator.fcid.isMe()) "我" else task.creator.name
            findViewById<TextView>(R.id.end_time).text = if (task.endTime == 0L) "长期任务" else "${task.endTime.formatDate()}截止"
            NoticeAttachmentBinder.bindAttachment(this, findViewById(R.id.attachment), task.file)
            findViewById<TextView>(R.id.finished_status).text = "${task.finishedTotal}/${task.receiverTotal}人已完成"
            // Who finished and who not yet, with the nudge of the rest.
            findViewById<TextView>(R.id.finished_status).setOnClickListener {
                startActivity(Intent(this, TaskReceiverActivity::class.java).putExtra("taskId", task.taskId))
            }
            status.text = when (TaskStatusActions.nextStatus(task)) {
                "closed" -> "关闭任务"
                "starting" -> "重新开启"
                "finished" -> "完成任务"
                else -> "标记未完成"
            }
            status.isEnabled = task.creator.fcid.isMe() || task.status == TaskStatus.STARTING.status
            status.setOnClickListener {
                onDestroyDisposer += TaskStatusActions.confirmAndUpdateStatus(this, task).subscribe({ changed ->
                    if (changed) {
                        RxBus.post(TaskRefreshEvent())
                        viewModel.loadTask()
                    }
                }, { Toast.makeText(this, "更新失败", Toast.LENGTH_SHORT).show() })
            }
        }

        val comments = BaseAdapter<TaskReply>().apply {
            item(R.layout.item_task_reply, { holder, reply, _ ->
                holder.itemView.findViewById<TextView>(R.id.username).text = if (reply.from.fcid.isMe()) "我" else reply.from.name
                holder.itemView.findViewById<TextView>(R.id.date).text = (reply.createTime ?: 0L).formatDate(friendlyTime = true)
                holder.itemView.findViewById<TextView>(R.id.content).text = reply.content?.message
            })
        }
        findViewById<RecyclerView>(R.id.rv_reply).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = comments
        }
        observe(viewModel.replies) {
            findViewById<TextView>(R.id.reply_count).text = "全部(${it.size})"
            comments.setData(it)
        }

        val input = findViewById<EditText>(R.id.et_reply)
        findViewById<View>(R.id.send).setOnClickListener {
            val text = input.text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            onDestroyDisposer += viewModel.replyTask(TaskFlow("m.text", text), null).subscribe({
                input.setText("")
                RxBus.post(TaskRefreshEvent())
                viewModel.loadReplies(viewModel.taskId)
            }, {
                Log.e("TaskDetailActivity", "reply", it)
                Toast.makeText(this, "回复失败", Toast.LENGTH_SHORT).show()
            })
        }
        viewModel.loadTask()
    }
}
