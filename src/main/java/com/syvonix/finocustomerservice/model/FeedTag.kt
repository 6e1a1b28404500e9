/*
 * Pairs a tag id with its name, and both must be non-null.
 */
package com.syvonix.finocustomerservice.model

data class FeedTag(
    val id: String,
    val name: String,
)
