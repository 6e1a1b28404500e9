/*
 * Pairs a user id with a password hash string, and neither field may be null.
 */
package com.syvonix.finochat.model

data class UserPassword(
        val userId: String,
        val userPwdHash: String
)
