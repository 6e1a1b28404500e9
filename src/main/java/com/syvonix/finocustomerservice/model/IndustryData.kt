/*
 * Pairs a text with its FeedMedia cover; neither may be null.
 */
package com.syvonix.finocustomerservice.model

data class IndustryData(
    val text: String,
    val cover: FeedMedia
)
