/*
 * Request scoring an order; pattern defaults to ServiceFactory's configured dispatch mode, read
 * each time one is built.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory

data class EvaluateReq(
    val orderId: String,
    val retailId: String,
    val roomId: String,
    val staffId: String,
    val score: Int,
    val note: String = "",
    val pattern: String = ServiceFactory.getInstance().options.swan.dispatchMode
)
