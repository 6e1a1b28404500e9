/*
 * Pairs a rich-text string with a FeedMedia cover, and @Keep stops code shrinking from removing
 * it.
 */
package com.syvonix.finocustomerservice.model

import androidx.annotation.Keep

@Keep
data class RichData(
    val richText: String,
    val cover: FeedMedia
)
