package com.syvonix.finocustomerservice.model

/**
 * A customer's trade summary beside the retail detail; no caller reads a field of it.
 */
class TradeInfo
