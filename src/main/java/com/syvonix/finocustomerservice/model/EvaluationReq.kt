/*
 * Evaluation request for a room message; dispatchMode and appType, when omitted, are read from
 * ServiceFactory options at each construction.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory

data class EvaluationReq(
    val orderId: String?,
    val roomId: String, // 房间号
    val staffId: String?,
    val value: String?, // 评价值
    val msgId: String?, // 被评价的消息ID
    val dispatchMode: String = ServiceFactory.getInstance().options.swan.dispatchMode, // 分发模式
    val appType: String = ServiceFactory.getInstance().options.appType // 应用类型
)
