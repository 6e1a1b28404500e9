/*
 * Holds one employee's id, account, name, avatar and optional group number.
 */
package com.syvonix.finochat.model.swan

/**
 * When constructed in Kotlin without them, both permission flags default to true and phone to an
 * empty string.
 */
data class Employee(
        val id: String,
        val account: String,
        val name: String,
        val avatar: String,
        val groupNumber: String?,
        val createProductPermission: Boolean = true,
        val timelinePermission: Boolean = true,
        val phone: String = "")
