/*
 * Request that moves an order from one shop and group to another; every field is nullable, and
 * Gson leaves out null fields unless serializeNulls is turned on.
 */
package com.syvonix.finochat.model.account

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys fix the JSON names, so renaming a Kotlin property does not change the
 * wire format.
 */
data class TransposingOrderRetailRequest(
        //问题来源
     @SerializedName("pattern") val pattern: String?,
        //转出店铺id
     @SerializedName("oldRetailId") val oldRetailId: String?,
        //转出群id
     @SerializedName("oldRoomId") val oldRoomId: String?,
        //转出订单id
     @SerializedName("oldOrderId") val oldOrderId: String?,
        //转入店铺id
     @SerializedName("newRetailId") val newRetailId: String?,
        //转入员工fcid
     @SerializedName("staffId") val staffId: String?,
        //问题描述
     @SerializedName("question") val question: String?,
        //是否通知用户
     @SerializedName("notify") val notify: Int?
)
