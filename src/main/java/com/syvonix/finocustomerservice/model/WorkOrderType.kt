/*
 * Parcelable work order type record; only the id and name are required, while the other fields
 * default to zero or active.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class WorkOrderType (
        val orderTypeId: Int,
        val orderTypeName: String,
        val expiry: Long = 0,
        val activation: Boolean = true,
        val createTime: Long = 0,
        val updateTime: Long = 0): Parcelable {
    companion object {
        /**
         * Shared entry that takes its id from OrderType.ALL, with the other fields left at their
         * defaults.
         */
        val ORDER_TYPE_ALL = WorkOrderType(OrderType.ALL.value, "全部")
    }
}
