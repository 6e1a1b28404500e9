/*
 * Holds a single flag telling whether a password exists.
 */
package com.syvonix.finochat.model.account

data class PasswordExistRep(
        val exist: Boolean
)
