package com.syvonix.finochat.widget

/**
 * Holds one function entry's type, icon, name and id, with id defaulting to 0.
 */
data class FuncItem(
        var type: FuncType,
        var icon: Int,
        var name: String,
        var id: Int = 0
)
