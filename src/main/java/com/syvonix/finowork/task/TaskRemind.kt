package com.syvonix.finowork.task

/**
 * How long before a task's deadline its reminder comes, by TaskRemindActivity's choice: 1 at the
 * deadline, 2 one hour, 3 two hours, 4 one day before; any other value (no reminder) 0.
 */
fun Int?.remindIntervalMillis(): Long = when (this) {
    2 -> 3600000L
    3 -> 7200000L
    4 -> 86400000L
    else -> 0L
}
