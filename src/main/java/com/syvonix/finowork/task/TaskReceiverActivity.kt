/*
 * Shows the receivers of one task on two pages, unfinished and finished, and lets the task's
 * creator send a reminder to unfinished receivers. `loadTask` fetches the task into
 * `taskLiveData`. The observer on that LiveData then rebuilds the pager adapter, sets up the
 * reminder button and restarts its countdown. The button opens `UserSelectActivity`; an OK result
 * there sends the reminder request, and a reload runs the observer again. The single `timer` is
 * shared state: it is cancelled before each replacement and again in `onDestroy`.
 */
package com.syvonix.finowork.task

import com.syvonix.finochat.components.recyclerview.item
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.text.dateFormat
import com.syvonix.finochat.components.text.formatDate
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.view.emptyLayout
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.isMe
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.utils.Log
import com.syvonix.finowork.R
import com.syvonix.finowork.api.createTaskApi
import com.syvonix.finowork.model.HurryReq
import com.syvonix.finowork.model.NoticeUser
import com.syvonix.finowork.model.Task
import com.syvonix.finowork.model.TaskReceiver
import com.syvonix.finowork.model.TaskStatus
import io.reactivex.functions.Action
import kotlinx.android.synthetic.main.activity_task_receiver.*
import kotlinx.android.synthetic.main.item_task_receiver.view.*
import org.jetbrains.anko.startActivityForResult

class TaskReceiverActivity : BaseActivity() {

    /**
     * Read lazily from the "taskId" extra on first use; both the detail request and the reminder
     * request use it.
     */
    private val taskId by lazy { intent.getStringExtra("taskId") }
    /**
     * Holds the latest loaded task. The observer in `onCreate` reacts to each new value, and the
     * page listener reads the current value.
     */
    val taskLiveData = MutableLiveData<Task>()

    /**
     * At most one countdown is kept; each task emission replaces it.
     */
    var timer: CountDownTimer? = null

    private fun loadTask() {
        // The subscription is added to `onDestroyDisposer` so it is disposed with the activity. On
        // error it only logs, so the previously shown task stays on screen.
        onDestroyDisposer += createTaskApi().getTaskDetail(taskId)
            .asyncIO()
            .subscribe({
                taskLiveData.value = it
            }, { Log.e("TaskReceiverActivity", "", it) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled selection sends nothing. The request code is not checked, so any OK result
        // reaching this activity triggers the reminder.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // The "users" extra is passed to the request as the fcids to remind.
        val users = data!!.getStringArrayListExtra("users")
        onDestroyDisposer += createTaskApi().hurryTask(HurryReq(
            taskId = taskId,
            fcids = users
        ))
            .asyncIO()
            .subscribe(Action {
                Toast.makeText(this@TaskReceiverActivity, "已确定", Toast.LENGTH_SHORT).show()
                // Reloading fetches the server's new `hurryTime`, so the button is disabled again
                // and the countdown restarts.
                loadTask()
            }, { Log.e("TaskReceiverActivity", "hurry", it) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_receiver)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Tab labels come from the adapter's `getPageTitle`, so the counts refresh whenever a new
        // adapter is set.
        tab.setupWithViewPager(view_pager)

        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The reminder is only offered on the unfinished page to the creator of a running task
                val task = taskLiveData.value
                val creatorId: String = task?.creator?.fcid ?: ""
                // On the finished page (position 1) the button is always hidden; on page 0 it
                // repeats the observer's visibility condition.
                hurry.isVisible = position == 0 &&
                    creatorId.isMe() &&
                    task!!.status == TaskStatus.STARTING.status &&
                    task.receiverUnfinished.isNotEmpty()
            }
        })

        observe(taskLiveData) { task ->
            view_pager.adapter = TaskPagerAdapter(task.receiverUnfinished, task.receiverFinished)
            // `hurryTime` is treated as seconds until the next reminder is allowed; zero or less
            // means a reminder can be sent now.
            hurry.isEnabled = task.hurryTime <= 0
            hurry.isVisible = task.creator.fcid.isMe() &&
                task.status == TaskStatus.STARTING.status &&
                task.receiverUnfinished.isNotEmpty()
            // For example, a `hurryTime` of 90 formats 90000 ms with the minutes/seconds pattern
            // and shows the countdown text instead of the ready label.
            hurry.text = if (task.hurryTime <= 0) {
                "催一下"
            } else {
                "约${dateFormat("mm分ss秒").format(task.hurryTime * 1000)}后可再次提醒"
            }
            // Cancelling first stops an earlier timer from overwriting the text of the new task.
            timer?.cancel()
            // Runs `hurryTime` seconds and ticks every second. With a `hurryTime` of 0, Android's
            // `CountDownTimer.start` calls `onFinish` at once, which leaves the button enabled.
            timer = object : CountDownTimer(task.hurryTime * 1000L, 1000L) {
                override fun onFinish() {
                    hurry.isEnabled = true
                    hurry.text = "催一下"
                }

                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    // `millisUntilFinished` shrinks on each tick, so the label counts down second
                    // by second.
                    hurry.text = "约${dateFormat("mm分ss秒").format(millisUntilFinished)}后可再次提醒"
                }

            }
            timer?.start()
            // The lambda captures this emission's task, so the users offered always match the
            // unfinished page currently shown; request code 1.
            hurry.setOnClickListener {
                startActivityForResult<UserSelectActivity>(1,
                    "users" to task.receiverUnfinished.map { NoticeUser(it.fcid, it.name, it.avatar) },
                    "title" to "催一下")
            }
        }
        // The load is started after the observer is registered, so the first result is rendered.
        loadTask()
    }

    override fun onDestroy() {
        // Cancelling keeps ticks from touching views after the activity is destroyed.
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Has exactly two pages: position 0 lists unfinished receivers and position 1 lists finished
     * ones.
     */
    class TaskPagerAdapter(
        private val unfinished: List<TaskReceiver>,
        private val finished: List<TaskReceiver>
    ) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // The page key is the view that `instantiateItem` returns.
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return 2
        }

        /**
         * The page label is followed by the list size in parentheses; for example, 3 unfinished
         * receivers give a "(3)" suffix on page 0.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return StringBuilder().apply {
                if (position == 0) {
                    append("未完成")
                } else {
                    append("已完成")
                }
                append("(")
                append(if (position == 0) unfinished.size else finished.size)
                append(")")
            }.toString()
        }

        @SuppressLint("SetTextI18n")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val list = if (position == 0) unfinished else finished
            // A non-empty list gets a scrolling list; an empty one gets a placeholder.
            val view: View = if (list.isNotEmpty()) {
                RecyclerView(container.context).apply {
                    layoutManager = LinearLayoutManager(context)
                    addItemDecoration(context.dividerItemDecoration())
                    adapter = BaseListAdapter(DiffItemCallback<TaskReceiver>()).apply {
                        item(R.layout.item_task_receiver, bind = { item, _ ->
                            itemView.unread_tips.text = when {
                                item.status == "finished" -> {
                                    ""
                                }
                                item.readStatus == "unread" -> {
                                    itemView.context.getText(R.string.unread_receipt)
                                }
                                item.readStatus == "read" -> {
                                    itemView.context.getText(R.string.read_receipt)
                                }
                                else -> {
                                    ""
                                }
                            }
                            val avatar = itemView.avatar
                            ImageLoaders.userAvatarLoader().loadByUserId(avatar.context, item.fcid, avatar)
                            itemView.username.text = item.name
                            itemView.status.visibility = if (position == 1) View.VISIBLE else View.GONE
                            itemView.status.text = "完成时间：${item.finishedTime.formatDate()}"
                        }, clickTo = { item, _ ->
                            ARouter.getInstance().navigation(IFriendInfoManager::class.java).toActivity(context, item.fcid, item.name)
                        })
                        submitList(list)
                    }
                }
            } else {
                // The placeholder image and message depend on which page is empty.
                emptyLayout(container.context, 
                    if (position == 0) {
                        R.drawable.sdk_blank_read
                    } else {
                        R.drawable.sdk_blank_unread
                    },
                    if (position == 0) {
                        "全部成员已完成"
                    } else {
                        "全部成员未完成"
                    }
                )
            }
            // The view must be added to the container and also returned, so that
            // `isViewFromObject` matches it and `destroyItem` can remove it.
            container.addView(view)
            return view
        }
    }

}
