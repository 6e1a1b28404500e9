/*
 * Reply to a knowledge creation request, carrying only the new order's ID.
 */
package com.syvonix.finocustomerservice.model

data class CreateKnowledgeRsp(
    val orderId: String // 知识库订单ID
)
