package com.syvonix.finocustomerservice.model

/**
 * Hands an order on to the chosen staff and groups.
 */
data class TurnOrderReq(
    val orderId: String,
    val roomId: String,
    val retailId: String,
    val staffId: String,
    val staffs: List<String>,
    val groups: List<String>,
    val remark: String? = null
)
