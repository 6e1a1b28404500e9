/*
 * Groups one record of balance and value figures, each kept as a String, so this class does no
 * parsing or arithmetic.
 */
package com.syvonix.finocustomerservice.model

data class AssetsTotal(
        val frozen_balance: String,
        val fund_balance: String,
        val opfund_market_value: String,
        val asset_balance: String,
        val interest: String,
        val current_balance: String,
        val enable_balance: String,
        val market_value: String,
        val fine_integral: String,
        val foregift_balance: String
)
