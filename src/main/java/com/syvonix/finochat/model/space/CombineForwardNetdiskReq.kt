package com.syvonix.finochat.model.space

/** Copies the net-disk files [ids] into userId's disk, for a merged forward. */
data class CombineForwardNetdiskReq(val userId: String, val ids: List<String>)
