package com.syvonix.finocustomerservice.model

/**
 * Property names, including the capitalised OrderId, form the generated getters and the copy()
 * parameter names, so renaming one changes them.
 */
data class IntegralDetail(
    val calculated: Boolean, // 是否已计算
    val closeTime: Long, // 最终核算时间
    val createTime: Long, // 获得积分时间
    val OrderId: String, // 订单ID
    val point: Double, // 积分
    val orderTypeName: String // 订单类型名称
)
