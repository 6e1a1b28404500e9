/*
 * Groups five required strings that are sent together to reset a password.
 */
package com.syvonix.finochat.model.account

data class ResetPasswordReq(
    val appType: String,
    val organization: String,
    val mobile: String,
    val verification: String,
    val password: String
)
