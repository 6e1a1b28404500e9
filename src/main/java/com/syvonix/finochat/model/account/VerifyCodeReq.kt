package com.syvonix.finochat.model.account

/** An SMS code to check for a mobile number. */
data class VerifyCodeReq(
    val mobile: String,
    val code: String
)
