package com.syvonix.finochat.model.space

/** Turns a file's operation monitoring on or off. */
data class EnableTraceReq(val traceable: Boolean)
