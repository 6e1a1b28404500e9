/*
 * Holds one page of FeedContent with its page number, last-page flag and totals.
 */
package com.syvonix.finocustomerservice.model

data class Feeds(
    val content: List<FeedContent>,
    val number: Int,
    val last: Boolean,
    val totalPages: Int,
    val totalElements: Int,
)
