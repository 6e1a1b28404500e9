package com.syvonix.finochat.model.space

/** Whether a file's operations are monitored. */
data class EnableTraceRes(val traceable: Boolean)
