/*
 * Holds one staff ranking entry with points, order counts, satisfaction and settlement figures
 * between startTime and endTime, as a Parcelable value.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StaffIntegral(
    val rank: Int,
    val startTime: Long,
    val endTime: Long,
    val staffId: String,
    val staffName: String,
    val totalPoints: Double,
    val totalOrders: Int,
    val currentPoints: Double,
    val currentOrders: Int,
    val satisficing: Double,
    val settlementTotal: Double,
    val point: Double
) : Parcelable
