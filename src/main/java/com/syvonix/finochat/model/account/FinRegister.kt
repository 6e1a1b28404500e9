/*
 * Registration fields where only account may be null and the other three are required.
 */
package com.syvonix.finochat.model.account

data class FinRegister(
    val account: String?,
    val phone: String,
    val password: String,
    val verifyCode: String
)
