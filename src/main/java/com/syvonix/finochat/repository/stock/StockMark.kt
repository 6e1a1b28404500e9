package com.syvonix.finochat.repository.stock

import com.syvonix.finochat.model.db.Stock

/**
 * Holds a possibly null stock and the span of its mark in the scanned text: start inclusive, end
 * exclusive.
 */
data class StockMark(val stock: Stock?, val start: Int, val end: Int)
