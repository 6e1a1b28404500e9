/*
 * Pairs a nullable retail profile with its nullable trade information.
 */
package com.syvonix.finocustomerservice.model

data class RetailDetailRsp(
    val retail: Retail?,
    val tradeInfo: TradeInfo?
)
