package com.syvonix.finocustomerservice.model

/**
 * The customer's open order, if any.
 */
data class UnHandledOrderRsp(val orderId: String?)
