package com.syvonix.finowork.todo

import android.annotation.SuppressLint
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvonix.finochat.router.RouterMap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseListAdapter
import com.syvonix.finochat.components.recyclerview.DiffItemCallback
import com.syvonix.finochat.components.recyclerview.dividerItemDecoration
import com.syvonix.finochat.components.text.formatDate
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onLoading
import com.syvonix.finochat.components.view.emptyLayout
import com.syvonix.finochat.components.view.enlargeTouchArea
import com.syvonix.finochat.components.view.showStatus
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.utils.Log
import com.syvonix.finowork.R
import com.syvonix.finowork.api.todoApi
import com.syvonix.finowork.model.DeleteTodoReq
import com.syvonix.finowork.model.Todo
import com.syvonix.finowork.model.TodoRefreshEvent
import com.syvonix.utility.utils.attrColor
import io.reactivex.Completable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_todo_list.*
import kotlinx.android.synthetic.main.item_todo.view.*
import me.bakumon.statuslayoutmanager.library.StatusLayoutManager
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

@Route(path = RouterMap.WORK_TODO_LIST_ACTIVITY)
class TodoListActivity : BaseActivity() {

    companion object {
        private const val TAG = "TodoListActivity"
    }

    private val unfinishedTodos = MutableLiveData<List<Todo>>()
    private val finishedTodos = MutableLiveData<List<Todo>>()
    /**
     * Holds "remindTime" or "createTime"; it is read only inside fetchTodo's comparator, so
     * changing it has no effect until the next fetch.
     */
    private val sortKey = MutableLiveData<String>().apply {
        value = "remindTime"
    }
    /**
     * Starts false, which the !! in the toggle click listener relies on.
     */
    private val finishedVisible = MutableLiveData<Boolean>().apply {
        value = false
    }

    private fun updateTodoStatus(todo: Todo, finish: Boolean): Completable {
        // 3 marks a finished todo; otherwise 2 once the remind time has passed, else 1
        todo.ownership.status = when {
            finish -> 3
            todo.ownership.finish_time > 0 && System.currentTimeMillis() > todo.ownership.finish_time -> 2
            else -> 1
        }
        return todoApi.updateTodo(todo)
                .asyncIO()
                .doOnComplete { fetchTodo() }
                .doOnError { Log.e(TAG, "finishTodo", it) }
    }

    private fun fetchTodo() {
        todoApi.todoList()
                .asyncIO()
                .onLoading {
                    swipeRefreshLayout.isRefreshing = it
                }
                .subscribe({
                    val byFinish = it.groupBy { it.ownership.status != 3 }
                    val comparator = compareByDescending<Todo>({ sortKey.value == "remindTime" && it.ownership.finish_time > 0 })
                            .thenBy { if (sortKey.value == "remindTime") it.ownership.finish_time else 0 }

                    unfinishedTodos.value = byFinish[true]?.sortedWith(comparator.thenByDescending { it.ownership.create_time })
                            ?: emptyList()
                    finishedTodos.value = byFinish[false]
                            ?.sortedByDescending { it.ownership.create_time }
                            ?: emptyList()
                }, {
                    // On error both lists are cleared, so each list shows its empty layout rather
                    // than stale rows.
                    Log.e(TAG, "fetchTodo", it)
                    unfinishedTodos.value = emptyList()
                    finishedTodos.value = emptyList()
                })
                .also { onDestroyDisposer += it }
    }

    private fun deleteTodo(todoId: String) {
        // doOnComplete sits before subscribe, so the reload starts before the success toast is
        // shown.
        todoApi.deleteTodo(DeleteTodoReq(listOf(todoId)))
                .asyncIO()
                .doOnComplete { fetchTodo() }
                .subscribe({
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                }, {
                    Log.e(TAG, "deleteTodo", it)
                    Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show()
                })
                .also { onDestroyDisposer += it }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_todo_list)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        new_todo.setOnClickListener {
            startActivity<TodoActivity>()
        }
        swipeRefreshLayout.setColorSchemeColors(attrColor(R.attr.TP_color_normal))
        swipeRefreshLayout.setOnRefreshListener {
            fetchTodo()
        }
        // Both lists sit inside nestedScrollView, so their own nested scrolling is off and the
        // outer view scrolls everything.
        rv_todo_unfinished.isNestedScrollingEnabled = false
        rv_todo_finished.isNestedScrollingEnabled = false
        // Pins the finished-list toggle bar at the top once scrolled past. For example, with the
        // bar's top at 600 px and scrollY 750, it is shifted down 150 px; below 600 the shift is
        // 0. It gets 2 dp elevation only while pinned.
        nestedScrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            toggle_todo_layout.translationY = Math.max(0, scrollY - toggle_todo_layout.top).toFloat()
            ViewCompat.setElevation(toggle_todo_layout, (if (scrollY - toggle_todo_layout.top > 0) dip(2) else 0).toFloat())
        }

        observe(unfinishedTodos) {
            // The title count follows the unfinished list size, including 0 after an error.
            todo_title.text = "待办(${it.size})"
        }

        observe(sortKey) {
            sort_by.text = when (it) {
                "remindTime" -> "提醒时间"
                else -> "创建时间"
            }
        }

        sort_by.setOnClickListener {
            // Flips between the two sort keys and refetches, since sorting happens only when data
            // is loaded.
            sortKey.value = if (sortKey.value == "remindTime") "createTime" else "remindTime"
            fetchTodo()
        }

        // Wraps the unfinished list so its empty layout can replace it when there are no rows.
        val unfinishedStatusLayout = StatusLayoutManager.Builder(rv_todo_unfinished)
                .setEmptyLayout(emptyLayout(this, R.drawable.backlog_list_backlog_empty, "暂无待办事项", R.layout.layout_todo_empty))
                .setDefaultLayoutsBackgroundColor(-1)
                .build()
        rv_todo_unfinished.apply {
            addItemDecoration(dividerItemDecoration(context))
            adapter = BaseListAdapter<Todo>(DiffItemCallback())
                    .apply {
                        item(R.layout.item_todo, { TodoViewHolder(it) }, { holder, data, _ ->
                            holder.bindTodo(data, false)
                        }, onClick = { holder, data, position ->
                            holder.onItemClick(data, position)
                        })
                        // Each new list is diffed into the adapter and the empty layout is shown
                        // only for an empty list.
                        observe(unfinishedTodos) {
                            submitList(it)
                            unfinishedStatusLayout.showStatus(it.isEmpty())
                        }
                    }
        }

        val finishedStatusLayout = StatusLayoutManager.Builder(rv_todo_finished)
                .setEmptyLayout(emptyLayout(this, R.drawable.backlog_list_finish_empty, "暂无完成事项", R.layout.layout_todo_empty))
                .setDefaultLayoutsBackgroundColor(-1)
                .build()
        rv_todo_finished.apply {
            addItemDecoration(dividerItemDecoration(context))
            adapter = BaseListAdapter<Todo>(DiffItemCallback())
                    .apply {
                        // Finished rows are bound with finish true, which checks the box and greys
                        // the text.
                        item(R.layout.item_todo, { TodoViewHolder(it) }, { holder, data, _ ->
                            holder.bindTodo(data, true)
                        }, onClick = { holder, data, position ->
                            holder.onItemClick(data, position)
                        })
                        observe(finishedTodos) {
                            submitList(it)
                            finishedStatusLayout.showStatus(it.isEmpty())
                        }
                    }
        }

        // One flag drives the label, the arrow rotation, the bar colour and whether the finished
        // section is shown.
        observe(finishedVisible) {
            hide_finished.setText(if (it) R.string.hide_finished else R.string.show_finished)
            iv_arrow.animate().rotation((if (it) 180f else 0f)).start()
            toggle_todo_layout.setBackgroundColor(Color.parseColor(if (it) "#FAFAFA" else "#FFFFFF"))
            l_todo_finished.visibility = if (it) View.VISIBLE else View.GONE
        }

        toggle_todo_layout.setOnClickListener {
            finishedVisible.value = !finishedVisible.value!!
        }

        RxBus.asObservable()
                .filter { event -> event is TodoRefreshEvent }
                .cast(TodoRefreshEvent::class.java)
                .asyncIO()
                .subscribe {
                    fetchTodo()
                }
                .also { onDestroyDisposer += it }

        // Initial load, after all observers are attached so the first result reaches the views.
        fetchTodo()
    }

    inner class TodoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun onItemClick(todo: Todo, position: Int) {
            startActivity<TodoActivity>("todoId" to todo.memo_id!!)
        }

        @SuppressLint("SetTextI18n")
        fun bindTodo(todo: Todo, finish: Boolean) {
            // Guards the checkbox listener so that checked changes made by this code do not send a
            // status update.
            var ignoreChecked = false
            itemView.cb_select.enlargeTouchArea()
            // The listener is attached before the checked state is set below, so without the flag,
            // binding a recycled row would send an update.
            itemView.cb_select.setOnCheckedChangeListener { buttonView, isChecked ->
                if (ignoreChecked) return@setOnCheckedChangeListener
                updateTodoStatus(todo, isChecked)
                        .subscribe({
                            toast("更新成功")
                        }) {
                            // On failure the box is put back to its previous state, with the flag
                            // set so the revert is not sent as a new update.
                            toast("更新失败")
                            ignoreChecked = true
                            itemView.cb_select.isChecked = !isChecked
                            ignoreChecked = false
                        }
            }
            ignoreChecked = true
            itemView.cb_select.isChecked = finish
            ignoreChecked = false
            itemView.content.text = todo.content.body
            itemView.notice_time.visibility = if (todo.ownership.finish_time > 0) View.VISIBLE else View.GONE
            itemView.notice_time.text = "提醒时间: " + todo.ownership.finish_time.formatDate(date = true, time = true)
            itemView.content.setTextColor(Color.parseColor(if (finish) "#9b9b9b" else "#333333"))
            itemView.notice_time.setTextColor(Color.parseColor(if (finish) "#9b9b9b" else "#f5a623"))
            itemView.setOnLongClickListener {
                PopupMenu(this@TodoListActivity, it, Gravity.END).also { menu ->
                    menu.menu.add("删除")
                    menu.setOnMenuItemClickListener {
                        deleteTodo(todo.memo_id!!)
                        true
                    }
                }.show()
                true
            }
        }
    }
}
