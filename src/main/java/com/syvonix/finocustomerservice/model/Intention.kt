package com.syvonix.finocustomerservice.model

/**
 * change is stored as given, and nothing here checks it against targetIntention minus
 * sourceIntention.
 */
data class Intention(
    val change: Int, // 意向梯度升降
    val info: String, // 历史变更信息
    val operationTime: Long, // 变更时间
    val operationType: String, // 变更类型
    val retailId: String, // 零售商ID
    val retailName: String, // 零售商名称
    val sourceIntention: Int, // 变更前意愿等级
    val targetIntention: Int // 变更后意愿等级
)
