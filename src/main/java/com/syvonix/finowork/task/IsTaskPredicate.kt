/*
 * Matches list entries whose value is a Task, which sends them to the task row layout and its
 * click handler.
 */
package com.syvonix.finowork.task

import com.syvonix.finochat.components.recyclerview.TypeData
import com.syvonix.finowork.model.Task

internal class IsTaskPredicate : (TypeData) -> Boolean {
    companion object {
        val INSTANCE = IsTaskPredicate()
    }

    override operator fun invoke(it: TypeData) = isTask(it)

    fun isTask(it: TypeData): Boolean {
        return it.value is Task
    }
}
