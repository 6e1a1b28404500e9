/*
 * Plain, non-parcelable value pairing a user id and name with an availability flag.
 */
package com.syvonix.finocustomerservice.model

data class StaffOnline(
    val userId: String,
    val name: String,
    val available: Boolean
)
