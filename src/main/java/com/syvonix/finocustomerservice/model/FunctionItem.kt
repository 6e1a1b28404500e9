package com.syvonix.finocustomerservice.model

/**
 * Mutable badgeCount feeds equals/hashCode, so don't mutate items used as hash keys.
 */
data class FunctionItem(
        val id: String,
        val name: String,
        val icon: Int,
        var badgeCount: Int = 0
)
