/*
 * A @Keep data class holding an optional bot id for a navigation menu.
 */
package com.syvonix.finochat.repository.matrix

import androidx.annotation.Keep

@Keep
data class NavigationsMenu(
    val botId: String?
)
