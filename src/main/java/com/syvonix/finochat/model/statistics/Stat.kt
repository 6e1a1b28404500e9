/*
 * Immutable statistic record that pairs three string identifiers with a map of non-null parameter
 * values.
 */
package com.syvonix.finochat.model.statistics

data class Stat(
    val stats_type: String,
    val stats_name: String,
    val busi_date: String,
    val params: Map<String, Any>
)
