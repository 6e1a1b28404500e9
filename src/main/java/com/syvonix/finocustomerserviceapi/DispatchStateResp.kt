/*
 * Immutable record of ten non-null fields; as a data class it gets value-based equals, hashCode,
 * copy and toString.
 */
package com.syvonix.finocustomerserviceapi

data class DispatchStateResp(
    val createTime: Long,
    val question: String,
    val staffId: String,
    val staffName: String,
    val retailName: String,
    val roomId: String,
    val orderStatus: Int,
    val from: String,
    val dispatchState: String,
    val acceptRoomId: String
)
