/*
 * Holds a WorkOrder list with separate delivery and rush integer counts.
 */
package com.syvonix.finocustomerservice.model

data class OrderSummaryRsp(
        val orders: List<WorkOrder>,
        val delivery: Int,
        val rush: Int
)
