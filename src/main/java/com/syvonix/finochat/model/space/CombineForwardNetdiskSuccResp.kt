package com.syvonix.finochat.model.space

/** The ids of the copies CombineForwardNetdiskReq made, in its order. */
data class CombineForwardNetdiskSuccResp(val newNetdiskIDs: List<String>)
