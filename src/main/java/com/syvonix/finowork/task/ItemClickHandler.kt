/*
 * Handles a tap on a task row by opening TaskDetailActivity with the task's id, then marking the
 * task read in place and redrawing only that row.
 */
package com.syvonix.finowork.task

import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.components.recyclerview.BasePagedListAdapter
import com.syvonix.finochat.components.recyclerview.TypeData
import com.syvonix.finowork.model.Task

import org.jetbrains.anko.startActivity

internal class ItemClickHandler(
    private val adapter: BasePagedListAdapter<*>,
    private val activity: TaskActivity,
    listInvalidator: ListInvalidator
) : (RecyclerView.ViewHolder, TypeData, Int) -> Unit {

    override fun invoke(holder: RecyclerView.ViewHolder, typeData: TypeData, position: Int) =
        onItemClick(holder, typeData, position)

    fun onItemClick(holder: RecyclerView.ViewHolder, typeData: TypeData, position: Int) {
        // The cast throws for a value that is not a Task; TaskActivity registers this handler only
        // together with IsTaskPredicate.
        val task = typeData.value as Task
        activity.startActivity<TaskDetailActivity>(
            "taskId" to task.taskId
        )
        val t = typeData.value as Task
        // Changing the held Task and calling notifyItemChanged rebinds the row, which hides the
        // unread badge and the unread background without reloading the list.
        t.unreadReplyCount = 0
        val type = typeData.value as Task
        type.readStatus = "read"
        adapter.notifyItemChanged(position)
    }
}
