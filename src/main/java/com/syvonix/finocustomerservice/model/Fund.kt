/*
 * Parcelable fund record with two metrics, each stored as a type string plus a Double index,
 * alongside currency and sell type; nullable strings allow any of these fields to be absent.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Fund(
    val fundIncomingType: String?,
    val fundIncomingIndex: Double,
    val fundValType: String?,
    val fundValIndex: Double,
    val currency: String?,
    val sellType: String?
) : Parcelable{

    companion object {
        /**
         * These maps give each type key a Chinese display label; calling get on a key that is not
         * listed returns null.
         */
        val fundIncomingTypeMap = mapOf("dailyChange" to "日涨跌幅",
                "comm3M" to "近3月涨幅",
                "income1M" to "近一月收益",
                "income6M" to "近半年收益",
                "income1Y" to "近一年收益",
                "incomeSinceThisYear" to "今年以来收益",
                "income3Y" to "近三年收益",
                "income5Y" to "近五年收益",
                "incomeSinceCreation" to "成立以来收益",
                "expRateSevenDay" to "七日年化")
        val fundValTypeMap = mapOf("navVal" to "单位净值",
                "cumulativeNetWorth" to "累计净值",
                "incPerTenThousand" to "万份收益")
    }
}
