package com.syvonix.finochat.model.space

/** The net disk's used and total bytes. */
data class Capacity(val used: Long, val total: Long)
