/*
 * Bundles a staff id, an order id and note text as strings.
 */
package com.syvonix.finocustomerservice.model

data class OrderNoteReq(
        val staffId: String,
        val orderId: String,
        val note: String
)
