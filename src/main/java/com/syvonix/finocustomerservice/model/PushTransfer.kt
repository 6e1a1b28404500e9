/*
 * Pairs old and new room ids with transferOrderId, plus this push's event-type key.
 */
package com.syvonix.finocustomerservice.model

data class PushTransfer(
    val oldRoomId: String,
    val newRoomId: String,
    val transferOrderId: String) {
    companion object {
        const val EVENT_TYPE_PUSH_TRANSFER = "m.swan.push_retail.transfer"
    }
}
