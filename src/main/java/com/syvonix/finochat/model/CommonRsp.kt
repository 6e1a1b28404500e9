package com.syvonix.finochat.model

/**
 * Common return model
 */
data class CommonRsp(
        val errcode: String,
        val error: String,
        val service: String
)
