/*
 * Reloads the task list whenever a TaskRefreshEvent arrives and ignores the event's contents.
 */
package com.syvonix.finowork.task

import com.syvonix.finowork.model.TaskRefreshEvent

import io.reactivex.functions.Consumer

internal class RefreshEventConsumer(private val listInvalidator: ListInvalidator) : Consumer<TaskRefreshEvent> {

    override fun accept(it: TaskRefreshEvent) {
        listInvalidator.invoke()
    }
}
