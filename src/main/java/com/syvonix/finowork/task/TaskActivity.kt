/*
 * Shows the paged task list with a filter menu, pull to refresh, loading and empty states, and a
 * create button. TaskViewModel supplies the filter, the loading status and the PagedList. Every
 * reload path, whether a filter pick, a swipe, a checkbox status change or a TaskRefreshEvent from
 * RxBus, goes through one ListInvalidator. That invalidator invalidates the current DataSource and
 * relies on viewModel.tasks emitting a new list. Rows are split into two view types by whether the
 * value is a Task: task rows are fully bound and clickable, while header rows are static.
 */
package com.syvonix.finowork.task

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.AsyncDifferConfig

import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.content.showCheckedPopMenu
import com.syvonix.finochat.components.model.LoadingStatus
import com.syvonix.finochat.components.recyclerview.BasePagedListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.TypeData
import com.syvonix.finochat.components.text.formatDate
import com.syvonix.finochat.components.view.emptyLayout
import com.syvonix.finochat.components.view.showStatus
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.matrix.isMe
import com.syvonix.finochat.services.IFriendInfoManager
import com.syvonix.finochat.widget.SpaceItemDecoration
import com.syvonix.finowork.R
import com.syvonix.finowork.model.Task
import com.syvonix.finowork.model.TaskFilter
import com.syvonix.finowork.model.TaskRefreshEvent
import com.syvonix.finowork.model.TaskStatus
import com.syvonix.finowork.notice.NoticeAttachmentBinder
import com.syvonix.utility.utils.attrColor

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_task.*
import kotlinx.android.synthetic.main.item_task.view.*

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class TaskActivity : BaseActivity() {

    /**
     * Scoped to this activity and created on first access, so the filter menu, the observers and
     * the list all share one instance.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(TaskViewModel::class.java)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        fab_create_task.setOnClickListener {
            startActivity<TaskCreateActivity>()
        }
        // ListInvalidator reads recyclerview.adapter each time it runs, so it has an effect only
        // after the adapter is attached further down.
        val listInvalidator = ListInvalidator(this)
        l_filter.setOnClickListener {
            ic_filter.animate().rotation(180f).start()
            // The popup receives the filter labels and the index of the current filter; if the
            // current value is not among them, indexOf passes -1. Picking an entry stores the new
            // filter and reloads, and dismissing the popup rotates the arrow back.
            showCheckedPopMenu(
                l_filter,
                TaskFilter.values().map { it.value },
                TaskFilter.values().indexOf(viewModel.filter.value),
                {
                    viewModel.filter.value = TaskFilter.values()[it]
                    listInvalidator()
                },
                PopupWindow.OnDismissListener {
                    ic_filter.animate().rotation(0f).start()
                })
        }
        observe(viewModel.filter) {
            filter.text = it.value
        }
        swipeRefreshLayout.setOnRefreshListener(RefreshListener(listInvalidator))
        swipeRefreshLayout.setColorSchemeColors(attrColor(R.attr.TP_color_normal))
        val statusAdapter = StatusLayoutManager.Builder(recyclerview)
            .setEmptyLayout(emptyLayout(this, R.drawable.sdk_task_blank, "暂无任务"))
            .build()
        // The spinner follows isLoading, and the empty layout is shown for both empty and error
        // states; an error also toasts its message.
        observe(viewModel.loadingStatus) { status ->
            swipeRefreshLayout.isRefreshing = status.isLoading()
            statusAdapter.showStatus(
                status.isEmpty() || status.isError()
            )
            if (status is LoadingStatus.Error) {
                toast(status.msg)
            }
        }
        recyclerview.addItemDecoration(SpaceItemDecoration(recyclerview.dip(6)))
        val diffCallback = DiffItemCallback<TypeData>()
        // With AsyncDifferConfig, DiffItemCallback compares old and new lists off the main thread
        // when submitList is called.
        val adapter = BasePagedListAdapter<TypeData>(AsyncDifferConfig.Builder(diffCallback).build()).apply {

            item(R.layout.item_task,
                { holder, typeData, _ ->
                    val task = typeData.value as Task
                    // The highlight depends only on readStatus being "unread", so ItemClickHandler
                    // setting it to "read" clears the highlight on rebind.
                    holder.itemView.setBackgroundColor(if (task.readStatus == "unread") Color.parseColor("#F0F6FF") else Color.WHITE)
                    // Suppresses the checked-change listener while the state is set programmatically
                    val lock = BooleanArray(1)
                    val d = SelectCheckboxSetter(holder, lock)
                    // The checkbox can be toggled if the current user created the task or the task
                    // status equals STARTING.
                    holder.itemView.cb_select.isEnabled = task.creator.fcid.isMe() || task.status == TaskStatus.STARTING.status
                    // The listener is installed again on every bind, before the final applyChecked
                    // call; without the lock, that call would start the confirm flow whenever a
                    // recycled row is rebound.
                    holder.itemView.cb_select.setOnCheckedChangeListener { _, isChecked ->
                        if (lock[0]) return@setOnCheckedChangeListener
                        // A true result reloads the list to pick up the server state; false or an
                        // error puts the checkbox back to its previous value through the setter,
                        // so the listener does not fire again.
                        TaskStatusActions.confirmAndUpdateStatus(this@TaskActivity, task)
                            .subscribe({
                                if (it) {
                                    listInvalidator()
                                } else {
                                    d.applyChecked(!isChecked)
                                }
                            }, {
                                toast("更新失败")
                                d.applyChecked(!isChecked)
                            })
                    }
                    // The creator sees the box checked when the task is CLOSED; any other user
                    // sees it checked when their personStatus is "finished".
                    d.applyChecked(if (task.creator.fcid.isMe()) task.status == TaskStatus.CLOSED.status else task.personStatus == "finished")
                    // Only the first line of the message is shown: "a\nb" gives "a", and a message
                    // with no newline is shown whole.
                    holder.itemView.content.text = task.content.message.substringBefore("\n")
                    holder.itemView.content.setTextColor(
                        if (task.personStatus == "finished") Color.parseColor("#4d030d1e") else Color.parseColor(
                            "#030d1e"
                        )
                    )
                    holder.itemView.closed.visibility =
                        if (task.status == TaskStatus.CLOSED.status) View.VISIBLE else View.GONE
                    NoticeAttachmentBinder.bindAttachment(this@TaskActivity, holder.itemView.attachment, task.file)
                    // An endTime of 0 selects the long-term label; any other value is formatted as
                    // a date followed by a deadline suffix.
                    holder.itemView.end_time.text =
                        if (task.endTime == 0L) "长期任务" else "${task.endTime.formatDate(
                            isProcessed = true
                        )}截止"
                    // Shown only for unfinished tasks with overdueDay >= 0, so a negative
                    // overdueDay never shows the label even though the next line would embed it.
                    holder.itemView.task_status.visibility =
                        if (task.personStatus == "unfinished" && task.overdueDay >= 0) View.VISIBLE else View.GONE
                    // An overdueDay of 0 gives the due-today text, 1 to 4 (for example 3) embed
                    // the day count, and 5 or more show one fixed overdue text.
                    holder.itemView.task_status.text =
                        if (task.overdueDay == 0) "今天截止" else (if (task.overdueDay < 5) "逾期${task.overdueDay}天" else "已逾期")

                    // The creator sees a fixed own-task label; everyone else sees the creator's
                    // name, which opens the friend info screen when tapped.
                    holder.itemView.sender.text =
                        if (task.creator.fcid.isMe()) "我发出的" else task.creator.name
                    holder.itemView.sender.setOnClickListener {
                        ARouter.getInstance().navigation(IFriendInfoManager::class.java).toActivity(
                            this@TaskActivity,
                            task.creator.fcid,
                            task.creator.name
                        )
                    }
                    holder.itemView.create_time.text =
                        task.createTime.formatDate(isAutoChange = true, isShowTime = true, isShowYear = true)
                    holder.itemView.unread_count.text = "${task.totalReplyCount}条动态"
                    // The completed icon appears only when every receiver has finished, so 3/3
                    // shows it, 2/3 shows the in-progress icon, and 0/0 also counts as completed.
                    holder.itemView.finished_status.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        if(task.finishedTotal == task.receiverTotal) R.drawable.sdk_task_list_completed else R.drawable.sdk_task_list_executive , 0, 0, 0
                    )
                    holder.itemView.finished_status.text =
                        "${task.finishedTotal}/${task.receiverTotal}人已完成"
                    // The badge is hidden at zero unread replies; ItemClickHandler resets the
                    // count to 0 when the row is opened.
                    holder.itemView.feed_badge.visibility =
                        if (task.unreadReplyCount > 0) View.VISIBLE else View.GONE
                    holder.itemView.feed_badge.setNumber(task.unreadReplyCount)

                },
                null, ItemClickHandler(this, this@TaskActivity, listInvalidator),
                IsTaskPredicate.INSTANCE)
            // Entries that are not Tasks get the static header TextView, a plain holder, a binder
            // that does nothing and no click handler.
            item(
                HeaderViewFactory.INSTANCE, ViewHolderFactory.INSTANCE, EmptyItemBinder.INSTANCE,
                null, null, IsNotTaskPredicate.INSTANCE
            )
        }
        // Each PagedList that viewModel.tasks emits, including the one produced after every
        // invalidation, goes straight to submitList.
        observe(viewModel.tasks, ListSubmitter(adapter))
        recyclerview.adapter = adapter
        // RxBus carries objects of any type, so the stream is filtered and cast before it reaches
        // the consumer. It is observed on the main thread because invalidating touches the
        // adapter. The Disposable is kept in onDestroyDisposer rather than dropped.
        onDestroyDisposer += RxBus.asObservable().filter(RefreshEventFilter())
            .cast(TaskRefreshEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RefreshEventConsumer(listInvalidator))
    }
}
