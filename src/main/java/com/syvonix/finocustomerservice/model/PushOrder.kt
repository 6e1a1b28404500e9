/*
 * Pushed order record with room, user, type, group, question, nullable city, unHandled count and
 * event-type key.
 */
package com.syvonix.finocustomerservice.model

data class PushOrder(
    val orderId: String,
    val roomId: String,
    val userId: String,
    val orderType: Int,
    val orderGroup: Int,
    val question: String,
    val city: String?,
    val unHandled: Int) {
    companion object {
        const val EVENT_TYPE_PUSH_STAFF = "m.swan.push_staff.rush"
    }
}
