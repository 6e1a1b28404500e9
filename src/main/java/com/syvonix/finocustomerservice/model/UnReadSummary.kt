package com.syvonix.finocustomerservice.model

/**
 * The work bench's unread counts.
 */
data class UnReadSummary(val workorder: OrderSummaryRsp, val fan: UnRead, val sales: UnRead)

data class UnRead(val unread: Int)
