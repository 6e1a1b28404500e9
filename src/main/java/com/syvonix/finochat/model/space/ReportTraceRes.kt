/*
 * One page of trace records with page, length and total counts.
 */
package com.syvonix.finochat.model.space

data class ReportTraceRes(
        val data: List<TraceRecord>?,
        val length: Int,
        val page: Int,
        val total: Int
)
