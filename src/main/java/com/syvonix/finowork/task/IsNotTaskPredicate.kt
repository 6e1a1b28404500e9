/*
 * Matches list entries whose value is not a Task and so selects the header row type; it is the
 * exact negation of IsTaskPredicate.
 */
package com.syvonix.finowork.task

import com.syvonix.finochat.components.recyclerview.TypeData
import com.syvonix.finowork.model.Task

internal class IsNotTaskPredicate : (TypeData) -> Boolean {
    companion object{
        val INSTANCE = IsNotTaskPredicate()
    }
    override operator fun invoke(typeData: TypeData) = isNotTask(typeData)

    fun isNotTask(it: TypeData): Boolean {
        return it.value !is Task
    }
}
