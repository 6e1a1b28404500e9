/*
 * Immutable event record; event_id and referrer are optional, and params holds values that cannot
 * be null.
 */
package com.syvonix.finochat.model.statistics

data class Event(
    val event_id: String?,
    val event_type: String,
    val event_name: String,
    val timestamp: Long,
    val referrer: String?,
    val params: Map<String, Any>
)
