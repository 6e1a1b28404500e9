/*
 * Value-equal record where every field except the showGroup flag may be null.
 */
package com.syvonix.finocustomerserviceapi

data class Staff(
    val name: String?,
    val roles: List<String>?,
    val employmentTime: String?,
    val departments: String?,
    val company: String?,
    val showGroup: Boolean
)
