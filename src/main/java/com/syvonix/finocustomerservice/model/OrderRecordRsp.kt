/*
 * Holds a list of WorkOrder records plus four integer counts.
 */
package com.syvonix.finocustomerservice.model

data class OrderRecordRsp(
        val records: List<WorkOrder>,
        val total: Int,
        val current: Int,
        val size: Int,
        val sum: Int
)
