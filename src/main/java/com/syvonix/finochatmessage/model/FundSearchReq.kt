/*
 * Carries a search keyword and type; size defaults to 4 when omitted.
 */
package com.syvonix.finochatmessage.model

data class FundSearchReq (
        val keyword:String,
        val type:String,
        val size: Int = 4
)
