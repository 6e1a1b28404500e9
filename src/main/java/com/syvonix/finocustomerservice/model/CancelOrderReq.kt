/*
 * Carries the ids for cancelling an order; pattern defaults to the configured dispatch mode at
 * construction.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory

data class CancelOrderReq(
        val orderId: String,
        val retailId: String,
        val roomId: String,
        val pattern: String = ServiceFactory.getInstance().getOptions().swan.dispatchMode
)
