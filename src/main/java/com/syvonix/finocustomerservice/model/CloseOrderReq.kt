/*
 * Like the cancel request but adds a staff id, permits a null orderId, and defaults pattern to
 * dispatch mode.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory

data class CloseOrderReq(
        val orderId: String?,
        val retailId: String,
        val roomId: String,
        val staffId: String,
        val pattern: String = ServiceFactory.getInstance().getOptions().swan.dispatchMode
)
